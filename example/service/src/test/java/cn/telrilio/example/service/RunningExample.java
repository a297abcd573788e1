package cn.telrilio.example.service;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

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

    /**
     * The tenant the shared config is published under, which must be the namespace the app reads
     * from.
     */
    public static final String NAMESPACE = "9b18b95d-7ba7-4d88-80bf-bf982d5c1cff";

    public static final String NACOS = "http://127.0.0.1:8848/nacos/v1/cs/configs";

    public static final String SHARED = "ishow-starter-common.properties";

    /**
     * StartTest reads these values back: demo.shared should come through as yes, while demo.owner
     * is expected to be overridden by the app's own value.
     */
    protected static final String SHARED_CONTENT = "demo.owner=shared\ndemo.shared=yes\nishow.mybatis.select.max-size=5\n";

    protected static final String BASE = "http://127.0.0.1:18080";

    /**
     * A default RestTemplate throws on 4xx and 5xx answers, so any helper call that gets an error
     * status fails the test with an exception.
     */
    protected static final RestTemplate REST = new RestTemplate();

    static {
        publishShared(SHARED_CONTENT);
        // ribbon.ServerListRefreshInterval is in milliseconds, so Ribbon refreshes its server list
        // every second instead of at its slower default.
        ExampleServiceApplication.main(new String[]{"--spring.profiles.active=local", "--server.port=18080",
                "--ribbon.ServerListRefreshInterval=1000"});
    }

    /**
     * Posts dataId, group, tenant and content as a URL-encoded form. Posting again under the same
     * dataId replaces the earlier content, and the answer body is ignored.
     */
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

    /**
     * The values on the topics from the start, read until one matches or the time is up.
     */
    protected static List<String> consumeUntil(String topics, Predicate<String> wanted, long millis) {
        Properties config = new Properties();
        config.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092");
        // A new group id on each call has no committed offsets, so the earliest reset reads every
        // topic from its first record, including records left by earlier runs.
        config.put(ConsumerConfig.GROUP_ID_CONFIG, "test-" + System.nanoTime());
        config.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        List<String> values = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            // The topics are split on commas without trimming, so "a, b" would subscribe to the
            // topic " b".
            consumer.subscribe(Arrays.asList(topics.split(",")));
            long deadline = System.currentTimeMillis() + millis;
            // The loop stops once any value collected so far matches, or once the deadline passes.
            // Each poll can wait up to 500 ms, so a call can run about that long past the
            // deadline. All values read are returned, matching or not.
            while (System.currentTimeMillis() < deadline && values.stream().noneMatch(wanted)) {
                consumer.poll(Duration.ofMillis(500)).forEach(record -> values.add(record.value()));
            }
        }
        return values;
    }

    protected static JsonNode get(String path) {
        return REST.getForObject(BASE + path, JsonNode.class);
    }

    /**
     * Sends the JSON string as the body with a JSON content type, for any HTTP method.
     */
    protected static JsonNode send(HttpMethod method, String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return REST.exchange(BASE + path, method, new HttpEntity<>(json, headers), JsonNode.class).getBody();
    }
}
