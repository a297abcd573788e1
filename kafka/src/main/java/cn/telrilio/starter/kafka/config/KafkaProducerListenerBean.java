/*
 * Logs the outcome of each send made through ObjectKafkaTemplate, which installs it as its
 * producer listener: successes at debug level with the serialized value size in bytes and the
 * topic, failures at error level.
 */
package cn.telrilio.starter.kafka.config;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.support.ProducerListener;

public class KafkaProducerListenerBean implements ProducerListener<Object, Object> {

    private static final Logger log = LoggerFactory.getLogger(KafkaProducerListenerBean.class);

    @Override
    public void onSuccess(ProducerRecord producerRecord, RecordMetadata recordMetadata) {

        log.debug("Succeed to send {}B message to Kafka topic:{}", recordMetadata.serializedValueSize(),
                recordMetadata.topic());
    }

    @Override
    public void onError(ProducerRecord producerRecord, Exception e) {
        // The exception is the extra argument after the single placeholder, so SLF4J logs its
        // stack trace.
        log.error("Failed to send to kafka  msg:{},error detail:", producerRecord.toString(), e);
    }

}
