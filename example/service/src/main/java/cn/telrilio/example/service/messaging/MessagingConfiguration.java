/*
 * Declares two beans. One is the Kafka topic with a 1024-byte record limit, which
 * KafkaDemoController uses for its oversized sends. The other is the RocketMQ producer, built from
 * the rocketmq.producer.group and rocketmq.name-server properties.
 */
package cn.telrilio.example.service.messaging;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.config.TopicConfig;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.config.TopicBuilder;

@Configuration
public class MessagingConfiguration {

    @Bean
    public NewTopic smallTopic() {
        // One partition and one replica; Spring Kafka's admin creates the topic from this NewTopic
        // bean at startup if it does not exist.
        return TopicBuilder.name(KafkaDemoController.SMALL_TOPIC).partitions(1).replicas(1)
                .config(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, "1024").build();
    }

    /**
     * Spring calls start after the bean is built and shutdown when the context closes, so
     * MqDemoController receives a producer that is already started.
     */
    @Bean(initMethod = "start", destroyMethod = "shutdown")
    public DefaultMQProducer mqProducer(@Value("${rocketmq.producer.group}") String group,
                                        @Value("${rocketmq.name-server}") String nameServer) {
        DefaultMQProducer producer = new DefaultMQProducer(group);
        producer.setNamesrvAddr(nameServer);
        return producer;
    }
}
