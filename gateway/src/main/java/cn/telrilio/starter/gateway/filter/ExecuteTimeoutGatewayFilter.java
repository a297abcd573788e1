/*
 * Per-route filter that fails the request when the rest of the chain, including the downstream
 * call, does not complete within a fixed number of milliseconds.
 */
package cn.telrilio.starter.gateway.filter;

import java.time.Duration;

import org.springframework.cloud.gateway.filter.GatewayFilter;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class ExecuteTimeoutGatewayFilter implements GatewayFilter {

    private final Long timeout;

    public ExecuteTimeoutGatewayFilter(long timeout) {
        this.timeout = timeout;
    }


    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        // Mono.timeout emits a TimeoutException if completion does not arrive in time; for example
        // a timeout of 3000 allows three seconds.
        return chain.filter(exchange).timeout(Duration.ofMillis(timeout));
    }
}
