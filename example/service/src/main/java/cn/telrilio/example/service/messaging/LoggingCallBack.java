/*
 * Implements KafkaProducerCallBack. Each send's topic, partition, duration and success are logged,
 * and a "topic partition success" line is kept in outcomes, a list that is safe to add to from any
 * thread.
 */
package cn.telrilio.example.service.messaging;

import cn.telrilio.starter.kafka.callback.KafkaProducerCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LoggingCallBack implements KafkaProducerCallBack {

    private static final Logger log = LoggerFactory.getLogger(LoggingCallBack.class);

    public final List<String> outcomes = new CopyOnWriteArrayList<>();

    @Override
    public void callBack(String topic, Integer partition, Long duration, Boolean success) {
        log.info("Sent to topic:{} partition:{} in {} ms, success:{}", topic, partition, duration, success);
        // The duration is logged but not stored.
        outcomes.add(topic + " " + partition + " " + success);
    }
}
