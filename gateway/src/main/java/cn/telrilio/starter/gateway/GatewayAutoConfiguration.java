/*
 * Spring configuration that registers the gateway's beans: a reactive error handler, a per-route
 * timeout filter factory, a module reporter and a header-logging global filter. The error handler
 * is created with new rather than injected, so it is wired by hand with view resolvers and the
 * codec configurer's message writers and readers before it is returned.
 */
package cn.telrilio.starter.gateway;

import cn.telrilio.starter.gateway.base.GatewayModuleReporter;
import cn.telrilio.starter.gateway.filter.ExecuteTimeoutGatewayFilterFactory;
import cn.telrilio.starter.gateway.filter.PrintHeaderGlobalFilter;
import cn.telrilio.starter.gateway.handler.GlobalGatewayExceptionHandler;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.web.reactive.error.ErrorWebExceptionHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.web.reactive.result.view.ViewResolver;

@Configuration(proxyBeanMethods = false)
public class GatewayAutoConfiguration {

    /**
     * HIGHEST_PRECEDENCE puts this handler ahead of any other ErrorWebExceptionHandler, including
     * Spring Boot's default one.
     */
    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public ErrorWebExceptionHandler globalErrorWebExceptionHandler(
            ObjectProvider<List<ViewResolver>> viewResolversProvider,
            ServerCodecConfigurer serverCodecConfigurer) {
        GlobalGatewayExceptionHandler exceptionHandler = new GlobalGatewayExceptionHandler();
        // With no ViewResolver beans, an empty list is set instead of null.
        exceptionHandler.setViewResolvers(viewResolversProvider.getIfAvailable(Collections::emptyList));
        // Writers let the handler serialize its error body; readers are set alongside them.
        exceptionHandler.setMessageWriters(serverCodecConfigurer.getWriters());
        exceptionHandler.setMessageReaders(serverCodecConfigurer.getReaders());
        return exceptionHandler;
    }

    @Bean
    public ExecuteTimeoutGatewayFilterFactory timeoutGatewayFilterFactory() {
        return new ExecuteTimeoutGatewayFilterFactory();
    }

    @Bean
    public GatewayModuleReporter gatewayModuleReporter() {
        return new GatewayModuleReporter();
    }

    @Bean
    public PrintHeaderGlobalFilter printRequestGlobalFilter() {
        return new PrintHeaderGlobalFilter();
    }
}
