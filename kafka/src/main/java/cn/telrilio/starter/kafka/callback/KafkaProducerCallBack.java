/*
 * Told of each ObjectKafkaTemplate send: topic, partition (-1 on failure), milliseconds taken and
 * success.
 */
package cn.telrilio.starter.kafka.callback;

/**
 * kafka 生产消息的回调
 */
public interface KafkaProducerCallBack {

    void callBack(String topic, Integer partition, Long duration, Boolean success);
}
