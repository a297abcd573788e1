/*
 * Checks the generated API document for the example-service group, its Knife4j settings, and that
 * doc.html is served.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

class ApiDocTest extends RunningExample {

    @Test
    void onlyApiControllersAreDocumentedAndKnife4jIsServed() {
        JsonNode docs = get("/v3/api-docs?group=example-service");
        assertThat(docs.get("info").get("title").asText()).isEqualTo("example-service");
        // Every documented path must sit under /demo/, so controllers without @Api, such as the
        // /call and /plain ones, stay out of the document.
        assertThat(docs.get("paths").fieldNames()).toIterable().contains("/demo/biz").allMatch(path -> path.startsWith("/demo/"));
        JsonNode setting = docs.get("extensions").get("x-setting").get(0);
        assertThat(setting.get("enableFooter").asBoolean()).isFalse();
        assertThat(setting.get("swaggerModelName").asText()).isEqualTo("参数实体");
        assertThat(REST.getForObject(BASE + "/doc.html", String.class)).contains("<html");
    }
}
