/*
 * Checks the property switches of MonitorConfiguration in a minimal web context. The runner
 * supplies a simple meter registry, a mocked WebServerApplicationContext, a handler mapping and a
 * Kafka bootstrap address. With nothing switched off, each part in PARTS is present exactly once.
 * Each ishow.metric.<name>.enable=false removes only its own part, and ishow.metric.enable=false
 * removes the module reporter along with every part.
 */
package cn.telrilio.starter.monitor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import cn.telrilio.starter.monitor.base.MonitorModuleReporter;
import cn.telrilio.starter.monitor.module.druid.SqlMetricUploader;
import cn.telrilio.starter.monitor.module.http.HttpMetricFilter;
import cn.telrilio.starter.monitor.module.kafka.MonitorKafkaTemplate;
import cn.telrilio.starter.monitor.module.mongo.MongoMetricUploader;
import cn.telrilio.starter.monitor.module.tomcat.TomcatMetricPrometheus;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

class MonitorSwitchTest {

    /**
     * Each key is the property segment for its part, and the LinkedHashMap keeps the parts in
     * insertion order.
     */
    private static final Map<String, Class<?>> PARTS = new LinkedHashMap<>();

    static {
        PARTS.put("web", HttpMetricFilter.class);
        PARTS.put("kafka", MonitorKafkaTemplate.class);
        PARTS.put("druid", SqlMetricUploader.class);
        PARTS.put("mongo", MongoMetricUploader.class);
        PARTS.put("tomcat", TomcatMetricPrometheus.class);
    }

    /**
     * withPropertyValues returns a new runner and leaves this one unchanged, so each switch case
     * below starts from this base with only its own property set.
     */
    private final WebApplicationContextRunner runner = new WebApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(MonitorConfiguration.class))
            .withBean(MeterRegistry.class, SimpleMeterRegistry::new)
            .withBean(WebServerApplicationContext.class, () -> mock(WebServerApplicationContext.class))
            .withBean(RequestMappingHandlerMapping.class)
            .withPropertyValues("spring.kafka.bootstrap-servers=127.0.0.1:9092");

    @Test
    void eachSwitchRemovesItsPartAndTheMainOneAll() {
        runner.run(context -> PARTS.values().forEach(part -> assertThat(context).hasSingleBean(part)));
        // For example, with ishow.metric.kafka.enable=false, MonitorKafkaTemplate must be absent
        // while the other four parts are each still present once.
        PARTS.forEach((name, removed) -> runner.withPropertyValues("ishow.metric." + name + ".enable=false").run(context -> {
            assertThat(context).doesNotHaveBean(removed);
            PARTS.values().stream().filter(part -> part != removed).forEach(part -> assertThat(context).hasSingleBean(part));
        }));
        runner.withPropertyValues("ishow.metric.enable=false").run(context -> {
            Arrays.asList(MonitorModuleReporter.class, HttpMetricFilter.class, MonitorKafkaTemplate.class, SqlMetricUploader.class,
                    MongoMetricUploader.class, TomcatMetricPrometheus.class).forEach(part -> assertThat(context).doesNotHaveBean(part));
        });
    }
}
