/*
 * A KafkaTemplate for monitor data whose producer factory is built during construction from
 * MonitorKafkaProperties. Keys and values use StringSerializer, with lz4 compression and a
 * 65536-byte batch size. Retries and acks are taken from the properties as strings. The shorter
 * constructor delegates with autoFlush false, and a non-blank bootstrapServers in the properties
 * overrides the constructor argument.
 */
package cn.telrilio.starter.monitor.module.kafka;

import static org.apache.kafka.clients.producer.ProducerConfig.ACKS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.BATCH_SIZE_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.BOOTSTRAP_SERVERS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.COMPRESSION_TYPE_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.RETRIES_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.logging.log4j.util.Strings;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

/**
 * <p>
 * 监控数据上报使用的kafka模板，生产者配置由此创建
 * </p>
 *
 */
public class MonitorKafkaTemplate extends KafkaTemplate<Object, Object> {

    /**
     * Compression codec name given to the producer via COMPRESSION_TYPE_CONFIG.
     */
    private static final String PRODUCER_CONFIG_COMPRESSION_TYPE_CONFIG_LZ4 = "lz4";

    /**
     * Create an instance with autoFlush false.
     *
     * @param bootstrapServers
     * @param kafkaProperties
     */
    public MonitorKafkaTemplate(String bootstrapServers, MonitorKafkaProperties kafkaProperties) {
        // autoFlush false means sends are not flushed one by one, so records can be batched and
        // compressed together.
        this(bootstrapServers, false, kafkaProperties);
    }


    /**
     * Create an instance with the given autoFlush setting.
     *
     * @param bootstrapServers
     * @param autoFlush        true to flush after each send.
     * @param kafkaProperties
     * @see org.apache.kafka.clients.producer.Producer#flush() flush()
     */
    public MonitorKafkaTemplate(String bootstrapServers, boolean autoFlush, MonitorKafkaProperties kafkaProperties) {
        // The factory is built by a static method because the super constructor call must come
        // before any instance code.
        super(producerFactory(bootstrapServers, kafkaProperties), autoFlush);
    }


    protected static ProducerFactory<Object, Object> producerFactory(String bootstrapServers, MonitorKafkaProperties kafkaProperties) {
        return new DefaultKafkaProducerFactory<>(producerConfigs(bootstrapServers, kafkaProperties));
    }

    /**
     * Builds a new map on every call, so each template gets its own producer settings.
     */
    protected static Map<String, Object> producerConfigs(String bootstrapServers, MonitorKafkaProperties kafkaProperties) {
        Map<String, Object> props = new HashMap<>(10);
        // Properties win when not blank; null or blank falls back to the argument. E.g. properties
        // "a:9092" and argument "b:9092" give "a:9092".
        if (!Strings.isBlank(kafkaProperties.getBootstrapServers())) {
            props.put(BOOTSTRAP_SERVERS_CONFIG, kafkaProperties.getBootstrapServers());
        } else {
            props.put(BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        }
        // With the default "0" for both retries and acks, the producer neither retries failed
        // sends nor waits for a broker acknowledgement.
        props.put(RETRIES_CONFIG, kafkaProperties.getRetries());
        props.put(ACKS_CONFIG, kafkaProperties.getAcks());
        props.put(KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class);
        props.put(VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class);
        props.put(COMPRESSION_TYPE_CONFIG, PRODUCER_CONFIG_COMPRESSION_TYPE_CONFIG_LZ4);
        // 65536 bytes is a 64 KiB batch per partition before a send.
        props.put(BATCH_SIZE_CONFIG, 65536);
        return props;
    }
}
