/*
 * Consumes t-demo records as strings, null payloads included. Each one is logged and kept in
 * received together with the traceId and userId that MDC holds during the listener call.
 */
package cn.telrilio.example.service.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

@Component
public class KafkaDemoListener {

    private static final Logger log = LoggerFactory.getLogger(KafkaDemoListener.class);

    /**
     * What was received, as "value traceId userId".
     */
    public final List<String> received = new CopyOnWriteArrayList<>();

    @KafkaListener(topics = KafkaDemoController.TOPIC)
    public void onMessage(@Payload(required = false) String value) {
        // A KafkaNull record arrives as null and shows up as "null"; a missing MDC key also shows
        // as "null", for example "hello abc null".
        String line = value + " " + MDC.get("traceId") + " " + MDC.get("userId");
        log.info("Received {}", line);
        received.add(line);
    }
}
