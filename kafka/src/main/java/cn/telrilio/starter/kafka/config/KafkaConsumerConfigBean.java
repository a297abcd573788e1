/*
 * Supplies the default listener container factory for Spring Kafka listener endpoints, built from
 * KafkaProperties and the starter's record interceptor. Spring calls configureKafkaListeners
 * during endpoint registration, after the autowired fields are set. The chain then runs in order:
 * the container factory is built, and it builds a consumer factory from a five-entry config map.
 */
package cn.telrilio.starter.kafka.config;

import static org.apache.kafka.clients.consumer.ConsumerConfig.AUTO_OFFSET_RESET_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.GROUP_ID_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG;

import cn.telrilio.starter.kafka.base.KafkaRecordInterceptor;
import cn.telrilio.starter.kafka.serializer.KafkaObjDeserializer;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.kafka.annotation.KafkaListenerConfigurer;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.config.KafkaListenerEndpointRegistrar;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;

/**
 * kafka 全局配置
 */
public class KafkaConsumerConfigBean implements KafkaListenerConfigurer {

    @Autowired
    private KafkaRecordInterceptor interceptor;

    @Autowired
    private KafkaProperties properties;

    @Override
    public void configureKafkaListeners(KafkaListenerEndpointRegistrar registrar) {
        // Listener endpoints that do not name their own container factory use this one.
        registrar.setContainerFactory(kafkaListenerContainerFactory());
    }


    private ConcurrentKafkaListenerContainerFactory<Object, Object> kafkaListenerContainerFactory() {
        ConcurrentKafkaListenerContainerFactory<Object, Object> factory = new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(consumerFactory());
        // Containers start even when a subscribed topic does not exist on the broker.
        factory.setMissingTopicsFatal(false);
        // Each consumed record passes through KafkaRecordInterceptor before the listener sees it,
        // so listener code finds the MDC trace fields already set.
        factory.setRecordInterceptor(interceptor);
        return factory;
    }

    private ConsumerFactory<Object, Object> consumerFactory() {
        return new DefaultKafkaConsumerFactory<>(consumerConfigs());
    }

    /**
     * Only these five entries reach the consumer; other spring.kafka.consumer settings are not
     * read here. Keys and values both decode through KafkaObjDeserializer into strings or
     * KafkaNull.
     */
    private Map<String, Object> consumerConfigs() {
        Map<String, Object> config = new HashMap<>();
        config.put(BOOTSTRAP_SERVERS_CONFIG, properties.getBootstrapServers());
        config.put(GROUP_ID_CONFIG, properties.getConsumer().getGroupId());
        config.put(AUTO_OFFSET_RESET_CONFIG, properties.getConsumer().getAutoOffsetReset());
        config.put(KEY_DESERIALIZER_CLASS_CONFIG, KafkaObjDeserializer.class);
        config.put(VALUE_DESERIALIZER_CLASS_CONFIG, KafkaObjDeserializer.class);
        return config;
    }
}
