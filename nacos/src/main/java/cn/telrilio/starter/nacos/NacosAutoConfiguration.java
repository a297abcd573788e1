/*
 * Registers one NacosModuleReporter bean; with proxyBeanMethods false, direct calls to the bean
 * method are not intercepted.
 */
package cn.telrilio.starter.nacos;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class NacosAutoConfiguration {

    @Bean
    public NacosModuleReporter nacosModuleReporter() {
        return new NacosModuleReporter();
    }

}
