/*
 * Decodes keys and values as strings and turns the text KafkaNull, written by KafkaObjSerializer,
 * back into KafkaNull.INSTANCE; any other text, JSON included, stays a String.
 */
package cn.telrilio.starter.kafka.serializer;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.kafka.support.KafkaNull;

public class KafkaObjDeserializer implements Deserializer {
    /**
     * One static instance is shared by every KafkaObjDeserializer, so the key and value configure
     * calls act on the same object.
     */
    public static final StringDeserializer DESERIALIZER = new StringDeserializer();

    @Override
    public Object deserialize(String topic, byte[] data) {
        String payload = DESERIALIZER.deserialize(topic, data);
        if (KafkaNull.class.getSimpleName().equals(payload)) {
            return KafkaNull.INSTANCE;
        }
        return payload;
    }

    @Override
    public void configure(Map configs, boolean isKey) {
        DESERIALIZER.configure(configs, isKey);
    }
}
