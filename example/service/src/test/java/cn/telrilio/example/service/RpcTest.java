/*
 * Exercises the example's Feign clients through the running example: the /call endpoints are
 * checked for how the result envelope is unwrapped, which read timeout applies, and which headers
 * reach the callee. SlowClient is declared here with @Options on its type, so the test can also
 * call a client directly without any /call endpoint in between.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.telrilio.example.service.rpc.DemoClient;
import cn.telrilio.example.service.rpc.Item;
import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.rpc.annotation.Options;

import feign.codec.DecodeException;
import java.net.SocketTimeoutException;
import org.junit.jupiter.api.Test;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

class RpcTest extends RunningExample {

    @FeignClient(name = "example-service", contextId = "optionsOnClass", path = "/remote")
    @Options(readTimeoutMills = 600)
    interface SlowClient {
        @GetMapping("/slow")
        Item slow(@RequestParam("millis") long millis);
    }

    @Test
    void clientIsFoundAndTheEnvelopeDecoded() {
        assertThat(App.getBean(DemoClient.class)).isNotNull();
        assertThat(get("/call/item?name=x").get("name").asText()).isEqualTo("x");
        // A list of items is decoded from the envelope's data field, and each item carries the
        // port 18080 of the instance that answered.
        assertThat(get("/call/items").toString()).isEqualTo("[{\"name\":\"a\",\"port\":18080},{\"name\":\"b\",\"port\":18080}]");
        assertThat(get("/call/whole?name=y").toString()).isEqualTo("{\"code\":0,\"msg\":\"ok\",\"data\":{\"name\":\"y\",\"port\":18080}}");
        // A business failure keeps its own code 2001 and message rather than being turned into a
        // generic error.
        assertThat(get("/call/fail").toString()).isEqualTo("{\"code\":2001,\"msg\":\"库存不足\",\"data\":null}");
        // Calling an endpoint that does not exist is expected to end in a DecodeException carrying
        // the 404 status in its message.
        assertThatThrownBy(() -> App.getBean(DemoClient.class).missing())
                .isInstanceOf(DecodeException.class).hasMessage("http status 404 invalid!");
    }

    @Test
    void readTimeoutComesFromPropertyThenOptionsThenGlobal() {
        // Each pair of calls brackets the timeout chosen by one source: global between 1000 and
        // 2000 ms, options between 300 and 1000 ms, property between 100 and 450 ms. A call that
        // times out is answered with code -1.
        assertThat(get("/call/slow?by=global&millis=1000").has("name")).isTrue();
        assertThat(get("/call/slow?by=global&millis=2000").get("code").asInt()).isEqualTo(-1);
        assertThat(get("/call/slow?by=options&millis=300").has("name")).isTrue();
        assertThat(get("/call/slow?by=options&millis=1000").get("code").asInt()).isEqualTo(-1);
        assertThat(get("/call/slow?by=property&millis=100").has("name")).isTrue();
        assertThat(get("/call/slow?by=property&millis=450").get("code").asInt()).isEqualTo(-1);
        // Called directly, the 600 ms from @Options lets a 100 ms call through and cuts a 1000 ms
        // call, with a socket timeout as the root cause.
        SlowClient optionsOnClass = App.getBean(SlowClient.class);
        assertThat(optionsOnClass.slow(100).getName()).isEqualTo("slow");
        assertThatThrownBy(() -> optionsOnClass.slow(1000)).hasRootCauseInstanceOf(SocketTimeoutException.class);
    }

    @Test
    void callerNameAndUserIdArePassedOn() {
        // The callee is expected to echo the caller's service name, this userId, a null value and
        // its own port.
        HttpHeaders headers = new HttpHeaders();
        headers.set("userId", "u-42");
        String answer = REST.exchange(BASE + "/call/headers", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        assertThat(answer).isEqualTo("example-service u-42 null 18080");
    }
}
