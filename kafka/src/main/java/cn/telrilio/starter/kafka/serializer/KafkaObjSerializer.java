/*
 * Encodes keys and values as strings: null stays null, KafkaNull becomes its class name, strings
 * pass as they are, and any other object goes through JsonUtils.serialize first.
 */
package cn.telrilio.starter.kafka.serializer;

import cn.telrilio.starter.common.util.JsonUtils;

import java.util.Map;

import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.kafka.support.KafkaNull;

public class KafkaObjSerializer implements Serializer {
    public static final StringSerializer SERIALIZER = new StringSerializer();

    @Override
    public byte[] serialize(String topic, Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof KafkaNull) {
            data = KafkaNull.class.getSimpleName();
        }
        else if (!(data instanceof String)) {
            data = JsonUtils.serialize(data);
        }
        // Every case ends as one String encoded by the shared StringSerializer, UTF-8 unless
        // configured otherwise; a String holding the text KafkaNull is read back as
        // KafkaNull.INSTANCE.
        return SERIALIZER.serialize(topic, (String) data);
    }

    @Override
    public void configure(Map configs, boolean isKey) {
        SERIALIZER.configure(configs, isKey);
    }
}
