/*
 * Sets Feign client defaults for gzip compression, Hystrix with semaphore isolation, no Ribbon
 * retries and global RPC timeouts. Each key is written into the environment's default property
 * source through PropertySourceUtils.putToDefaultSource, all inside the single onAllProfiles
 * override.
 */
package cn.telrilio.starter.rpc.base;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 基于Netfilx Hystix + Feign, 所做的特殊设置，容错方案，增加信号放开设置
 */
public class FeignPropertiesInjector extends AbstractProfileEnvironmentPostProcessor {

    /**
     * Applies the same fixed values whatever profile is active.
     */
    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {

        PropertySourceUtils.putToDefaultSource(env, "feign.compression.request.enabled", true);
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.request.mime-types", "application/json");
        // Requests smaller than 10 bytes are sent uncompressed.
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.request.min-request-size", 10);
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.response.useGzipDecoder", true);
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.response.enabled", true);

        // Hystrix
        PropertySourceUtils.putToDefaultSource(env, "feign.hystrix.enabled", true);
        // Semaphore isolation runs each command on the calling thread instead of a Hystrix thread
        // pool.
        PropertySourceUtils.putToDefaultSource(env, "hystrix.command.default.execution.isolation.strategy", "SEMAPHORE");
        // A command allows at most 100 concurrent calls; Hystrix rejects any call beyond that.
        PropertySourceUtils.putToDefaultSource(env, "hystrix.command.default.execution.isolation.semaphore.maxConcurrentRequests", 100);
        PropertySourceUtils.putToDefaultSource(env, "hystrix.command.default.execution.timeout.enabled", false);

        // Ribbon
        PropertySourceUtils.putToDefaultSource(env, "ribbon.MaxAutoRetries", 0);
        // Both zero, so a failed call is retried neither on the same server nor on another.
        PropertySourceUtils.putToDefaultSource(env, "ribbon.MaxAutoRetriesNextServer", 0);

        // 超时参数
        PropertySourceUtils.putToDefaultSource(env, "ishow.rpc.global.connection-timeout-mills", 3000);
        PropertySourceUtils.putToDefaultSource(env, "ishow.rpc.global.read-timeout-mills", 5000);


    }
}
