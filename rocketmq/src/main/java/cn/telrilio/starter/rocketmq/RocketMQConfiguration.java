/*
 * Registers the beans that attach trace ids to outgoing RocketMQ messages: the interceptor, the
 * advisor that applies it to producer send methods, and a module reporter.
 */
package cn.telrilio.starter.rocketmq;

import cn.telrilio.starter.rocketmq.base.RocketMQModuleReporter;
import cn.telrilio.starter.rocketmq.aop.RocketMQAdvice;
import cn.telrilio.starter.rocketmq.aop.RocketMQAdvisor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * RocketMQConfiguration.java
 * description: MQ配置
 *
 */
@Configuration(proxyBeanMethods = false)
public class RocketMQConfiguration {

    @Bean
    public RocketMQAdvice rocketMQAdvice() {
        return new RocketMQAdvice();
    }

    /**
     * Bean methods are not proxied here, so the advice reaches the advisor as an injected
     * parameter rather than through a call to rocketMQAdvice().
     */
    @Bean
    public RocketMQAdvisor rocketMQAdvisor(RocketMQAdvice advice) {
        RocketMQAdvisor advisor = new RocketMQAdvisor();
        advisor.setAdvice(advice);
        return advisor;
    }

    @Bean
    public RocketMQModuleReporter rocketMQModuleReporter() {
        return new RocketMQModuleReporter();
    }
}
