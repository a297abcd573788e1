/*
 * Producer-side half of trace propagation: before each record is sent, it copies the sending
 * thread's MDC traceId and userId into record headers as UTF-8 bytes, and KafkaRecordInterceptor
 * reads them on the consumer side. Kafka creates it from the class name listed in
 * ObjectKafkaTemplate's producer config.
 */
package cn.telrilio.starter.kafka.base;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.kafka.clients.producer.ProducerInterceptor;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.MDC;
import org.springframework.util.StringUtils;

public class KafkaProducerInterceptor implements ProducerInterceptor<Object, Object> {

    @Override
    public ProducerRecord<Object, Object> onSend(ProducerRecord<Object, Object> producerRecord) {
        String traceId = MDC.get("traceId");
        // A null or empty value adds no header, so the consumer then starts a new trace.
        if (!StringUtils.isEmpty(traceId)) {
            producerRecord.headers()
                    .add("traceId", traceId.getBytes(StandardCharsets.UTF_8));
        }
        String userId = MDC.get("userId");
        if (!StringUtils.isEmpty(userId)) {
            producerRecord.headers()
                    .add("userId", userId.getBytes(StandardCharsets.UTF_8));
        }
        return producerRecord;
    }

    @Override
    public void onAcknowledgement(RecordMetadata recordMetadata, Exception e) {

    }

    @Override
    public void close() {

    }

    @Override
    public void configure(Map<String, ?> map) {

    }
}
