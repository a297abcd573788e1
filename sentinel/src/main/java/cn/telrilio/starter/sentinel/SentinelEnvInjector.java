/*
 * Supplies Sentinel settings for local runs: when the base post-processor calls onLocal, three
 * values go into the environment through PropertySourceUtils.putToDefaultSource.
 */
package cn.telrilio.starter.sentinel;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Puts default Sentinel settings into the environment for the local profile.
 */
public class SentinelEnvInjector extends AbstractProfileEnvironmentPostProcessor {
    @Override
    public void onLocal(ConfigurableEnvironment env, SpringApplication application) {
        // Eager mode makes Sentinel initialize at startup rather than on first use.
        PropertySourceUtils.putToDefaultSource(env, "spring.cloud.sentinel.eager", true);
        // The dashboard address is host:port, here port 8082 on this machine.
        PropertySourceUtils.putToDefaultSource(env, "spring.cloud.sentinel.transport.dashboard", "localhost:8082");
        // A 500 ms heartbeat reports to the dashboard twice a second.
        PropertySourceUtils.putToDefaultSource(env, "spring.cloud.sentinel.transport.heartbeat-interval-ms", 500);
    }
}
