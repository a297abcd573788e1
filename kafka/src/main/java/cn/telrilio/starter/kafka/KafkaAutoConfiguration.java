/*
 * Registers this starter's Kafka beans: listener container setup, a producer result logger, an
 * object-aware template, a consumer record interceptor and a module reporter. The template
 * receives the logger and Spring Boot's KafkaProperties as method parameters. The consumer setup
 * gets the interceptor and the properties by field injection.
 */
package cn.telrilio.starter.kafka;

import cn.telrilio.starter.kafka.base.KafkaModuleReporter;
import cn.telrilio.starter.kafka.base.KafkaRecordInterceptor;
import cn.telrilio.starter.kafka.config.KafkaConsumerConfigBean;
import cn.telrilio.starter.kafka.config.KafkaProducerListenerBean;
import cn.telrilio.starter.kafka.template.ObjectKafkaTemplate;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Bean methods are not proxied, which works because none of them calls another; every dependency
 * arrives as a parameter.
 */
@Configuration(proxyBeanMethods = false)
public class KafkaAutoConfiguration {

    @Bean
    public KafkaConsumerConfigBean kafkaConsumerConfig() {
        return new KafkaConsumerConfigBean();
    }

    @Bean
    public KafkaProducerListenerBean kafkaProducerListener() {
        return new KafkaProducerListenerBean();
    }

    /**
     * An application bean of this type replaces this one, and in that case this method's listener
     * wiring does not apply.
     */
    @Bean
    @ConditionalOnMissingBean(ObjectKafkaTemplate.class)
    public ObjectKafkaTemplate kafkaTemplate(KafkaProducerListenerBean listenerBean,
                                             KafkaProperties kafkaProperties) {
        return new ObjectKafkaTemplate(listenerBean, kafkaProperties);
    }

    /**
     * A replacement interceptor bean still reaches listeners, since KafkaConsumerConfigBean
     * autowires whichever bean of this type exists.
     */
    @Bean
    @ConditionalOnMissingBean(KafkaRecordInterceptor.class)
    public KafkaRecordInterceptor kafkaRecordInterceptor() {
        return new KafkaRecordInterceptor();
    }

    @Bean
    public KafkaModuleReporter kafkaModuleRepoter() {
        return new KafkaModuleReporter();
    }
}
