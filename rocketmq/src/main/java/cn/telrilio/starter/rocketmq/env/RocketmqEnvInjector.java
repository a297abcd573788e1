/*
 * Supplies default RocketMQ client settings through the profile-aware post-processor's onLocal
 * hook: a local name server address and a producer group.
 */
package cn.telrilio.starter.rocketmq.env;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * RocketmqEnvInjector.java
 * description: rocketmq环境配置
 *
 */
public class RocketmqEnvInjector extends AbstractProfileEnvironmentPostProcessor {

    @Override
    public void onLocal(ConfigurableEnvironment environment, SpringApplication application) {
        //rocketmq默认配置
        PropertySourceUtils.putToDefaultSource(environment, "rocketmq.name-server", "127.0.0.1:9876");
        // The group is a placeholder, so it resolves to the value of spring.application.name,
        // giving each application its own producer group.
        PropertySourceUtils.putToDefaultSource(environment, "rocketmq.producer.group", "${spring.application.name}");
    }

}
