/*
 * Checks the started example as a whole: App's access to the context, that every starter registers
 * a ModuleReporter, the defaults injected under the local profile, and how the shared Nacos config
 * ranks against the app's own. All tests share the single instance booted by RunningExample.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.context.App;

import java.util.stream.Collectors;

import com.alibaba.druid.pool.DruidDataSource;
import org.junit.jupiter.api.Test;

class StartTest extends RunningExample {

    @Test
    void appGivesContextAndEveryStarterReportsItsModule() {
        assertThat(App.getServiceName()).isEqualTo("example-service");
        // The same pool must be reachable both by type and by the bean name dataSource.
        assertThat(App.getBean(DruidDataSource.class)).isSameAs(App.getBean("dataSource"));
        // The check uses contains, so reporters may come in any order and extra reporters are
        // allowed. Each reporter is rendered as name:version.
        assertThat(App.listBeanForType(ModuleReporter.class).stream().map(r -> r.getName() + ":" + r.getVersion()).collect(Collectors.toList()))
                .contains("starter-common:1.0.0", "starter-gray:1.0.0", "starter-jdbc:1.0.0", "starter-kafka:1.0.0",
                        "starter-mongo:1.0.0", "starter-monitor:1.0.0", "starter-mybatis:1.0.0", "starter-nacos:1.0.0",
                        "starter-redis:1.0.0", "starter-rocketmq:1.0.0", "starter-rpc:1.0.0", "starter-swagger:1.0.0",
                        "starter-error:1.0.0");
    }

    @Test
    void injectedDefaultsAreInForceUnderLocal() {
        DruidDataSource dataSource = App.getBean(DruidDataSource.class);
        assertThat(dataSource.getInitialSize()).isEqualTo(5);
        assertThat(dataSource.getMaxActive()).isEqualTo(20);
        assertThat(dataSource.getUrl()).startsWith("jdbc:mysql://localhost:3306/ishow");
        assertThat(App.getProperty("spring.kafka.consumer.groupId")).isEqualTo("example-service");
        assertThat(App.getProperty("spring.kafka.bootstrapServers")).isEqualTo("localhost:9092");
        assertThat(App.getProperty("mybatis.configuration.map-underscore-to-camel-case")).isEqualTo("true");
        assertThat(App.getProperty("spring.cloud.nacos.config.server-addr")).isEqualTo("127.0.0.1:8848");
        assertThat(App.getProperty("feign.hystrix.enabled")).isEqualTo("true");
        // 3000 is the default that FeignPropertiesInjector puts in the default property source, so
        // nothing in the local config overrides it.
        assertThat(App.getProperty("ishow.rpc.global.connection-timeout-mills")).isEqualTo("3000");
        assertThat(App.getProperty("spring.cloud.sentinel.eager")).isEqualTo("true");
        assertThat(App.getProperty("rocketmq.name-server")).isEqualTo("127.0.0.1:9876");
        // Management runs on its own port, which is why the Prometheus scrape below goes to 18081
        // rather than 18080.
        assertThat(App.getProperty("management.server.port")).isEqualTo("18081");
        assertThat(REST.getForObject("http://127.0.0.1:18081/actuator/prometheus", String.class)).contains("jvm_memory_used_bytes");
    }

    @Test
    void sharedNacosConfigIsLoadedBelowTheAppsOwn() {
        // demo.shared exists only in the shared config, so it shows through. demo.owner is
        // "shared" there, and the expected "app" shows that the app's own source ranks above it.
        assertThat(get("/demo/property?key=demo.shared").get("data").asText()).isEqualTo("yes");
        assertThat(get("/demo/property?key=demo.owner").get("data").asText()).isEqualTo("app");
    }
}
