package cn.telrilio.example.service.messaging;

import cn.telrilio.starter.kafka.template.ObjectKafkaTemplate;

import java.util.Collections;
import java.util.UUID;

import org.slf4j.MDC;
import org.springframework.kafka.support.KafkaNull;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/kafka")
public class KafkaDemoController {

    public static final String TOPIC = "t-demo";

    /**
     * Its broker takes records of 1 KB at most, so a larger one fails after it was sent.
     */
    public static final String SMALL_TOPIC = "t-demo-small";

    private final ObjectKafkaTemplate kafkaTemplate;

    public KafkaDemoController(ObjectKafkaTemplate kafkaTemplate) {
        this.kafkaTemplate = kafkaTemplate;
    }

    /**
     * Sends an object (kind=object), the text itself (kind=string), KafkaNull (kind=null), or a
     * record the broker refuses (kind=large), with the caller's userId in MDC when given.
     */
    @PostMapping("/send")
    public String send(@RequestParam String kind, @RequestParam String text,
                       @RequestHeader(value = "userId", required = false) String userId) throws Exception {
        Object value;
        String topic = TOPIC;
        if ("object".equals(kind)) {
            value = Collections.singletonMap("text", text);
        } else if ("null".equals(kind)) {
            value = KafkaNull.INSTANCE;
        } else if ("large".equals(kind)) {
            StringBuilder large = new StringBuilder();
            while (large.length() < 4096) {
                large.append(UUID.randomUUID());
            }
            value = large.toString();
            topic = SMALL_TOPIC;
        } else {
            value = text;
        }
        if (userId != null) {
            MDC.put("userId", userId);
        }
        try {
            return String.valueOf(kafkaTemplate.send(topic, value).get().getRecordMetadata().offset());
        } finally {
            MDC.remove("userId");
        }
    }
}
