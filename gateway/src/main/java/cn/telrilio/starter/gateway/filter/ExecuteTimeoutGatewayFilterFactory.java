/*
 * Builds ExecuteTimeoutGatewayFilter instances from route configuration. The gateway binds route
 * arguments into Config, and the shortcut order maps the single shortcut argument to
 * readTimeMills, so a route entry of ExecuteTimeout=3000 yields a 3000 ms limit.
 */
package cn.telrilio.starter.gateway.filter;

import java.util.Arrays;
import java.util.List;

import lombok.Data;
import org.springframework.cloud.gateway.filter.GatewayFilter;
import org.springframework.cloud.gateway.filter.factory.AbstractGatewayFilterFactory;

public class ExecuteTimeoutGatewayFilterFactory extends AbstractGatewayFilterFactory<ExecuteTimeoutGatewayFilterFactory.Config> {

    public ExecuteTimeoutGatewayFilterFactory() {
        // The Config class is handed to the base so it can instantiate and bind route arguments.
        super(ExecuteTimeoutGatewayFilterFactory.Config.class);
    }

    @Override
    public List<String> shortcutFieldOrder() {
        return Arrays.asList("readTimeMills");
    }


    @Override
    public GatewayFilter apply(Config config) {
        // readTimeMills is unboxed into the long constructor parameter, so a null value throws
        // NullPointerException here.
        return new ExecuteTimeoutGatewayFilter(config.getReadTimeMills());
    }


    @Data
    public static class Config {
        private Long readTimeMills;
    }
}
