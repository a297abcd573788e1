/*
 * Registers a CommonModuleReporter, which logs this module's name and version at startup, and a
 * ConfigChangedListener when Spring Cloud's refresh support is present.
 */
package cn.telrilio.starter.common;

import cn.telrilio.starter.common.base.CommonModuleReporter;
import cn.telrilio.starter.common.watcher.ConfigChangedListener;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.autoconfigure.RefreshAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class AppAutoConfiguration {

    /**
     * Nested so that only the listener depends on RefreshAutoConfiguration being on the classpath;
     * without that class this part is skipped and the reporter is still registered.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(RefreshAutoConfiguration.class)
    public static class CloudConfiguration {

        @Bean
        public ConfigChangedListener cloudConfigChangeListener() {
            return new ConfigChangedListener();
        }
    }

    @Bean
    public CommonModuleReporter commonModuleReporter() {
        return new CommonModuleReporter();
    }


}
