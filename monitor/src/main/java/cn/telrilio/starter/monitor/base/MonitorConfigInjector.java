/*
 * Runs for every profile before the context is built and seeds default Actuator settings for web
 * applications. It exposes the health, info, metrics and prometheus endpoints on a separate
 * management port, and tags every metric with the application name.
 */
package cn.telrilio.starter.monitor.base;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.core.env.ConfigurableEnvironment;

public class MonitorConfigInjector extends AbstractProfileEnvironmentPostProcessor {
    @Override
    public void onAllProfiles(ConfigurableEnvironment environment, SpringApplication application) {

        // Non-web applications have no server port to derive a management port from, so nothing is
        // set.
        if (application.getWebApplicationType().equals(WebApplicationType.NONE)) {
            return;
        }
        // Falls back to 8080 when server.port is absent; the management port becomes one higher,
        // so 8080 gives 8081 and 9000 gives 9001.
        int port = environment.getProperty("server.port", Integer.class, 8080);
        PropertySourceUtils.putToDefaultSource(environment, "management.endpoints.web.exposure.include", "health,info,metrics,prometheus");
        PropertySourceUtils.putToDefaultSource(environment, "management.endpoint.prometheus.enabled", true);
        // The placeholder text is stored as is and resolved by the environment later, so both tags
        // end up holding spring.application.name.
        PropertySourceUtils.putToDefaultSource(environment, "management.metrics.tags.application", "${spring.application.name}");
        PropertySourceUtils.putToDefaultSource(environment, "management.metrics.tags.group", "${spring.application.name}");
        PropertySourceUtils.putToDefaultSource(environment, "management.server.servlet.context-path", "/");
        PropertySourceUtils.putToDefaultSource(environment, "management.server.port", port + 1);
        PropertySourceUtils.putToDefaultSource(environment, "ishow.log4j2.level.cn.ishow.starter.monitor.module.tomcat.HealthController", "warn");

    }
}
