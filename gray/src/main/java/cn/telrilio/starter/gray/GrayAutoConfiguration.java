/*
 * Registers the gray-routing beans: a properties manager, a prototype load-balancer rule and a
 * module reporter unconditionally, plus one component per web or client stack, each in a nested
 * configuration that activates only when its marker class is on the classpath. The gateway filter
 * decides gray status from configuration and sets the thread flag the rule reads. The Feign and
 * RestTemplate interceptors copy the gray header onto outgoing calls.
 */
package cn.telrilio.starter.gray;

import cn.telrilio.starter.gray.base.GrayModuleReporter;
import cn.telrilio.starter.gray.base.GrayPropertiesManager;
import cn.telrilio.starter.gray.feign.GrayInterceptor;
import cn.telrilio.starter.gray.gateway.GrayGatewayFilter;
import cn.telrilio.starter.gray.rest.RestInterceptor;
import cn.telrilio.starter.gray.rule.GrayRule;
import cn.telrilio.starter.gray.web.GrayWebFilter;
import cn.telrilio.starter.gray.webflux.GrayWebFluxFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.gateway.handler.FilteringWebHandler;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.reactive.DispatcherHandler;
import org.springframework.web.servlet.DispatcherServlet;

@Configuration(proxyBeanMethods = false)
public class GrayAutoConfiguration {

    /**
     * The condition only checks the classpath, not how the application actually runs, so this and
     * the WebFlux configuration can both activate when both libraries are present.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(DispatcherServlet.class)
    public static class GrayWebMvcConfiguration {

        @Bean
        public GrayWebFilter grayWebFilter() {
            return new GrayWebFilter();
        }

    }

    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(DispatcherHandler.class)
    public static class GrayWebFluxConfiguration {

        @Bean
        public GrayWebFluxFilter grayWebFluxFilter() {
            return new GrayWebFluxFilter();
        }

    }


    /**
     * The gateway filter's check reads the routed request URL attribute, which only exists inside
     * a gateway filter chain.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(FilteringWebHandler.class)
    public static class GrayGatewayConfiguration {

        @Bean
        public GrayGatewayFilter grayGatewayFilter() {
            return new GrayGatewayFilter();
        }

    }

    /**
     * Keyed on the Feign annotation class, so any application with OpenFeign on the classpath gets
     * the interceptor bean.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(EnableFeignClients.class)
    public static class GrayFeignConfiguration {

        @Bean
        public GrayInterceptor grayRequestInterceptor() {
            return new GrayInterceptor();
        }
    }

    /**
     * The interceptor only affects RestTemplate instances whose interceptor list includes this
     * bean.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(RestTemplate.class)
    public static class RestTemplateConfiguration {

        @Bean
        public RestInterceptor restTemplateInterceptor() {
            return new RestInterceptor();
        }

    }

    /**
     * Singleton, but it rebinds properties from the Environment on every check rather than caching
     * them.
     */
    @Bean
    public GrayPropertiesManager grayConfigManager() {
        return new GrayPropertiesManager();
    }

    /**
     * A rule keeps the load balancer it serves, so each Ribbon client gets its own instance.
     */
    @Bean
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public GrayRule grayRule() {
        return new GrayRule();
    }

    /**
     * Registered in every context, whatever web or client stack is present.
     */
    @Bean
    public GrayModuleReporter grayModuleReporter() {
        return new GrayModuleReporter();
    }


}
