/*
 * Sends bad and failing requests to /demo and checks that each answer's code and msg name the
 * failure.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

class ErrorAnswerTest extends RunningExample {

    private static String msg(JsonNode answer) {
        // Reduces an answer to "code msg"; for example, code -1 with msg 请求体格式错误 becomes "-1
        // 请求体格式错误".
        return answer.get("code").asInt() + " " + answer.get("msg").asText();
    }

    @Test
    void constraintsAreAnsweredPerField() {
        // Both fields fail here: phone has only 3 digits and BLUE is not a Color. The message
        // lists each field's error joined by "|", in an order these assertions leave open.
        assertThat(msg(send(HttpMethod.POST, "/demo/form", "{\"phone\":\"123\",\"colors\":[\"RED\",\"BLUE\"]}")))
                .startsWith("-1 属性:").contains("属性:phone,手机号格式错误").contains("|").contains("属性:colors,颜色不支持");
        // A missing phone fails because the pattern is required, while a single colour name passes
        // the enum rule.
        assertThat(msg(send(HttpMethod.POST, "/demo/form", "{\"colors\":\"GREEN\"}"))).isEqualTo("-1 属性:phone,手机号格式错误");
        assertThat(send(HttpMethod.POST, "/demo/form", "{\"phone\":\"13800000000\",\"colors\":[\"RED\"]}").get("code").asInt()).isZero();
        // Query-parameter binding yields the same per-field message as a JSON body.
        assertThat(msg(get("/demo/query?phone=1&colors=RED"))).isEqualTo("-1 属性:phone,手机号格式错误");
    }

    @Test
    void eachExceptionGetsItsHandlersAnswer() {
        ResponseEntity<JsonNode> biz = REST.getForEntity(BASE + "/demo/biz", JsonNode.class);
        assertThat(msg(biz.getBody())).isEqualTo("1001 余额不足");
        assertThat(biz.getHeaders().getFirst("result-code")).isEqualTo("1001");
        // A body that is not valid JSON gets its own message rather than a field error.
        assertThat(msg(send(HttpMethod.POST, "/demo/form", "{"))).isEqualTo("-1 请求体格式错误");
        assertThat(msg(send(HttpMethod.POST, "/demo/biz", "{}"))).isEqualTo("-1 不支持POST请求方式");
        assertThat(msg(get("/demo/header"))).isEqualTo("-1 缺少请求头token");
        assertThat(msg(get("/demo/param"))).isEqualTo("-1 请求缺少必要参数:n");
        assertThat(msg(get("/demo/param?n=x"))).isEqualTo("-1 请求参数格式错误");
        assertThat(msg(get("/demo/error"))).isEqualTo("-1 网络异常");
    }
}
