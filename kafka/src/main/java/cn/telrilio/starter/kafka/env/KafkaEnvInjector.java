/*
 * Puts Kafka default properties into the environment through
 * PropertySourceUtils.putToDefaultSource, from hooks of AbstractProfileEnvironmentPostProcessor.
 * Each profile hook sets a broker address under both the spring.kafka and ishow.monitor.kafka
 * keys, and one hook sets consumer and producer settings for all profiles. KafkaConsumerConfigBean
 * and ObjectKafkaTemplate read these back through KafkaProperties.
 */
package cn.telrilio.starter.kafka.env;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

public class KafkaEnvInjector extends AbstractProfileEnvironmentPostProcessor {

    @Override
    public void onLocal(ConfigurableEnvironment env, SpringApplication application) {
        PropertySourceUtils.putToDefaultSource(env, "spring.kafka.bootstrapServers", "localhost:9092");
        PropertySourceUtils.putToDefaultSource(env, "ishow.monitor.kafka.bootstrapServers", "localhost:9092");
    }

    @Override
    public void onStg(ConfigurableEnvironment env, SpringApplication application) {
        PropertySourceUtils.putToDefaultSource(env, "spring.kafka.bootstrapServers", "192.168.2.129:9092");
        PropertySourceUtils.putToDefaultSource(env, "ishow.monitor.kafka.bootstrapServers", "192.168.2.129:9092");
    }

    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
        // The placeholder resolves to the application name, so each application consumes in its
        // own group by default.
        PropertySourceUtils.putToDefaultSource(env, "spring.kafka.consumer.groupId", "${spring.application.name}");
        PropertySourceUtils.putToDefaultSource(env, "spring.kafka.consumer.autoOffsetReset", "latest");
        PropertySourceUtils.putToDefaultSource(env, "spring.kafka.producer.retries", "0");
        // acks -1 makes the leader wait for all in-sync replicas; with retries 0, a failed send is
        // not retried.
        PropertySourceUtils.putToDefaultSource(env, "spring.kafka.producer.acks", "-1");
    }
}
