package cn.telrilio.example.service;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the example once per test JVM through its own main method, as a user starts it, against
 * the stubs, MariaDB and Redis on this machine; the shared config is published to the Nacos
 * stand-in first.
 */
public abstract class RunningExample {

    public static final String NAMESPACE = "9b18b95d-7ba7-4d88-80bf-bf982d5c1cff";

    public static final String NACOS = "http://127.0.0.1:8848/nacos/v1/cs/configs";

    public static final String SHARED = "ishow-starter-common.properties";

    protected static final String BASE = "http://127.0.0.1:18080";

    protected static final RestTemplate REST = new RestTemplate();

    static {
        publishShared("demo.owner=shared\ndemo.shared=yes\n");
        ExampleServiceApplication.main(new String[]{"--spring.profiles.active=local", "--server.port=18080"});
    }

    protected static void publishShared(String content) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("dataId", SHARED);
        form.add("group", "DEFAULT_GROUP");
        form.add("tenant", NAMESPACE);
        form.add("content", content);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        REST.postForObject(NACOS, new HttpEntity<>(form, headers), String.class);
    }

    protected static JsonNode get(String path) {
        return REST.getForObject(BASE + path, JsonNode.class);
    }

    protected static JsonNode send(HttpMethod method, String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return REST.exchange(BASE + path, method, new HttpEntity<>(json, headers), JsonNode.class).getBody();
    }
}
