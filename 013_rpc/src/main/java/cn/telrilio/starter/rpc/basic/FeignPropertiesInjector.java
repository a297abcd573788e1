package cn.telrilio.starter.rpc.basic;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

public class FeignPropertiesInjector extends AbstractProfileEnvironmentPostProcessor {

    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
        // feign请求和响应的压缩
        PropertySourceUtils.addToDefaultSource(env, "feign.compression.request.enabled", true);
        // Only JSON bodies of at least 10 bytes are gzipped.
        PropertySourceUtils.addToDefaultSource(env, "feign.compression.request.mime-types", "application/json");
        PropertySourceUtils.addToDefaultSource(env, "feign.compression.request.min-request-size", 10);
        PropertySourceUtils.addToDefaultSource(env, "feign.compression.response.useGzipDecoder", true);
        PropertySourceUtils.addToDefaultSource(env, "feign.compression.response.enabled", true);
        // feign启用hystrix
        PropertySourceUtils.addToDefaultSource(env, "feign.hystrix.enabled", true);
        // hystrix的隔离策略，使用信号量
        PropertySourceUtils.addToDefaultSource(env, "hystrix.command.default.execution.isolation.strategy", "SEMAPHORE");
        // 信号量隔离的最大并发请求数
        PropertySourceUtils.addToDefaultSource(env, "hystrix.command.default.execution.isolation.semaphore.maxConcurrentRequests", 100);
        // 禁用hystrix的超时
        PropertySourceUtils.addToDefaultSource(env, "hystrix.command.default.execution.timeout.enabled", false);
        // 禁用ribbon的重试
        PropertySourceUtils.addToDefaultSource(env, "ribbon.MaxAutoRetries", 0);
        PropertySourceUtils.addToDefaultSource(env, "ribbon.MaxAutoRetriesNextServer", 0);
        // rpc请求全局超时时间
        PropertySourceUtils.addToDefaultSource(env, "ishow.rpc.global.connection-timeout-mills", 3000);
        PropertySourceUtils.addToDefaultSource(env, "ishow.rpc.global.read-timeout-mills", 5000);
    }
}
