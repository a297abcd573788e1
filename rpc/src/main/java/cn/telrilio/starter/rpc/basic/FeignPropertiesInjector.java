/*
 * In onAllProfiles, sets defaults for Feign, Hystrix, Ribbon and the ishow.rpc timeout keys
 * through PropertySourceUtils.putToDefaultSource. With these values, Feign clients gzip JSON
 * requests and accept gzipped responses, and calls run through Hystrix with semaphore isolation
 * and no Hystrix timeout. Ribbon makes no retries.
 */
package cn.telrilio.starter.rpc.basic;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

public class FeignPropertiesInjector extends AbstractProfileEnvironmentPostProcessor {

    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
        // feign请求和响应的压缩
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.request.enabled", true);
        // Only JSON bodies of at least 10 bytes are gzipped.
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.request.mime-types", "application/json");
        // A JSON body shorter than 10 bytes goes out uncompressed even though compression is on.
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.request.min-request-size", 10);
        // Lets Feign decode gzipped response bodies itself, pairing with response compression
        // below.
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.response.useGzipDecoder", true);
        PropertySourceUtils.putToDefaultSource(env, "feign.compression.response.enabled", true);
        // feign启用hystrix
        PropertySourceUtils.putToDefaultSource(env, "feign.hystrix.enabled", true);
        // hystrix的隔离策略，使用信号量
        PropertySourceUtils.putToDefaultSource(env, "hystrix.command.default.execution.isolation.strategy", "SEMAPHORE");
        // 信号量隔离的最大并发请求数
        PropertySourceUtils.putToDefaultSource(env, "hystrix.command.default.execution.isolation.semaphore.maxConcurrentRequests", 100);
        // 禁用hystrix的超时
        PropertySourceUtils.putToDefaultSource(env, "hystrix.command.default.execution.timeout.enabled", false);
        // 禁用ribbon的重试
        PropertySourceUtils.putToDefaultSource(env, "ribbon.MaxAutoRetries", 0);
        // With both retry counts at 0, a failed call is tried once, neither on the same server
        // again nor on another.
        PropertySourceUtils.putToDefaultSource(env, "ribbon.MaxAutoRetriesNextServer", 0);
        // rpc请求全局超时时间
        PropertySourceUtils.putToDefaultSource(env, "ishow.rpc.global.connection-timeout-mills", 3000);
        // These values are in milliseconds: 3000 ms to connect, 5000 ms to read.
        PropertySourceUtils.putToDefaultSource(env, "ishow.rpc.global.read-timeout-mills", 5000);
    }
}
