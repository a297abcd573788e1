/*
 * Sets Feign compression, Hystrix isolation, Ribbon retry and global RPC timeout defaults for
 * every active profile, writing each value through PropertySourceUtils.putToDefaultSource.
 */
package cn.telrilio.starter.rpc.base;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

public class RpcConfigInjector extends AbstractProfileEnvironmentPostProcessor {

    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
        // feign配置
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.request.enabled", true);
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.request.mime-types", "application/json");
        // Only request bodies of at least 10 bytes are compressed, and only for the JSON type set
        // above.
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.request.min-request-size", 10);
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.response.useGzipDecoder", true);
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.response.enabled", true);

        // hystrix: 使用信号量隔离,默认并发100
        PropertySourceUtils.putToDefaultSource(env, "feign.hystrix.enabled", true);
        // Semaphore isolation runs each command on the caller's thread and admits at most 100
        // concurrent calls per command.
        PropertySourceUtils.putToDefaultSource(env, "hystrix.command.default.execution.isolation.strategy", "SEMAPHORE");
        PropertySourceUtils.putToDefaultSource(env, "hystrix.command.default.execution.isolation.semaphore.maxConcurrentRequests", 100);
        // With the Hystrix timeout off, a call's duration is bounded only by the connection and
        // read timeouts set below.
        PropertySourceUtils.putToDefaultSource(env, "hystrix.command.default.execution.timeout.enabled", false);

        // 负载重试: 关闭 ribbon 自动重试
        PropertySourceUtils.putToDefaultSource(env, "ribbon.MaxAutoRetries", 0);
        // Both counts at zero mean a failed call is retried neither on the same server nor on
        // another one.
        PropertySourceUtils.putToDefaultSource(env, "ribbon.MaxAutoRetriesNextServer", 0);

        // Connect within 3000 ms (3 s) and read within 5000 ms (5 s).
        PropertySourceUtils.putToDefaultSource(env, "ishow.rpc.global.connection-timeout-mills", 3000);
        PropertySourceUtils.putToDefaultSource(env, "ishow.rpc.global.read-timeout-mills", 5000);
    }
}
