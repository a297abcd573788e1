/*
 * Drives the Kafka and RocketMQ endpoints with requests carrying a B3 trace, then reads the topic
 * and the lists kept by the listener and callback beans. It checks three things. The trace id and
 * userId must travel with each message into the listener's lines. A message sent outside any
 * request must get a trace of its own. Send callbacks must report each outcome.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.telrilio.example.service.messaging.KafkaDemoListener;
import cn.telrilio.example.service.messaging.LoggingCallBack;
import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.kafka.template.ObjectKafkaTemplate;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

class MessagingTest extends RunningExample {

    /**
     * Sent as both the trace id and the span id, so messages sent during these requests should
     * carry this value.
     */
    private static final String TRACE_ID = "463ac35c9f6413ad";

    /**
     * Calls the example inside the given trace, as an upstream service would.
     */
    private static String post(String path, String userId) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-B3-TraceId", TRACE_ID);
        headers.set("X-B3-SpanId", TRACE_ID);
        if (userId != null) {
            headers.set("userId", userId);
        }
        return REST.exchange(BASE + path, HttpMethod.POST, new HttpEntity<>(headers), String.class).getBody();
    }

    /**
     * Polls the shared list every 100 ms for up to 20 seconds. On timeout it returns quietly, and
     * the assertion after it fails.
     */
    private static void await(List<String> lines, Predicate<String> wanted) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < deadline && lines.stream().noneMatch(wanted)) {
            Thread.sleep(100);
        }
    }

    @Test
    void templateSendsJsonTextAndKafkaNullWithTraceAndTellsCallBacks() throws InterruptedException {
        String text = "k1-" + System.nanoTime();
        post("/kafka/send?kind=object&text=" + text, "u-7");
        post("/kafka/send?kind=string&text=" + text, null);
        post("/kafka/send?kind=null&text=x", null);
        post("/kafka/send?kind=large&text=x", null);
        // Reads t-demo until the record for the null kind appears; that kind is sent after the
        // object and string kinds.
        List<String> records = consumeUntil("t-demo", v -> v.equals("KafkaNull"), 20000);
        // The object kind arrives as JSON holding the text, and the string kind as the bare text.
        assertThat(records).contains("{\"text\":\"" + text + "\"}", text, "KafkaNull");
        List<String> outcomes = App.getBean(LoggingCallBack.class).outcomes;
        await(outcomes, o -> o.startsWith("t-demo-small"));
        // Expects the lines recorded by LoggingCallBack: a success on t-demo and a failure on
        // t-demo-small.
        assertThat(outcomes).contains("t-demo 0 true", "t-demo-small -1 false");
    }

    @Test
    void listenerRunsWithTheSendersTraceInMdc() throws InterruptedException {
        String text = "k2-" + System.nanoTime();
        post("/kafka/send?kind=string&text=" + text, "u-9");
        List<String> received = App.getBean(KafkaDemoListener.class).received;
        await(received, line -> line.startsWith(text));
        assertThat(received).contains(text + " " + TRACE_ID + " u-9");
        String untraced = "k2-untraced-" + System.nanoTime();
        // Sent straight from the template, outside any request, so there is no incoming trace to
        // copy.
        App.getBean(ObjectKafkaTemplate.class).send("t-demo", untraced);
        await(received, line -> line.startsWith(untraced));
        // The untraced record must still get a 16-hex-digit trace id of its own, with a null
        // userId.
        assertThat(received).filteredOn(line -> line.startsWith(untraced))
                .hasSize(1).allMatch(line -> line.matches(untraced + " [0-9a-f]{16} null") && !line.contains(TRACE_ID));
    }

    @Test
    void rocketMqMessagesCarryTheTraceIdUnlessTheyHaveOne() {
        String sent = post("/mq/send?text=hello", null);
        // The send endpoint returns an id, and /mq/{id} answers with the trace id stored on that
        // message; without a traceId parameter it is the request's trace.
        assertThat(REST.getForObject(BASE + "/mq/" + sent, String.class)).isEqualTo(TRACE_ID);
        // An explicit traceId on the message is kept rather than replaced by the request's trace.
        String own = post("/mq/send?text=hello&traceId=own-trace", null);
        assertThat(REST.getForObject(BASE + "/mq/" + own, String.class)).isEqualTo("own-trace");
    }
}
