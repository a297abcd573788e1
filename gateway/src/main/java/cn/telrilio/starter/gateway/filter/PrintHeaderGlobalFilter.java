/*
 * Global filter that logs each request at DEBUG: on entry the URI, client host and all headers,
 * and when the response body is written the HTTP status, the result-code header and elapsed
 * milliseconds. It wraps the response in a decorator whose writeWith logs before delegating, then
 * passes a mutated exchange carrying that decorator down the chain. Order Integer.MIN_VALUE places
 * it first among ordered global filters.
 */
package cn.telrilio.starter.gateway.filter;

import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.reactivestreams.Publisher;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.http.server.reactive.ServerHttpResponseDecorator;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * 进出网关参数打印
 * 需要配置日志打印级别为 DEBUG
 */
@Slf4j
public class PrintHeaderGlobalFilter implements GlobalFilter, Ordered {

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest request = exchange.getRequest();
        // Taken before the chain runs, so the elapsed time covers downstream processing.
        long startTime = System.currentTimeMillis();
        // debug 执行
        if (log.isDebugEnabled()) {
            log.debug("Start handle url:{} client_ip:{}, header:{}",
                    request.getURI(),
                    request.getRemoteAddress() != null ? request.getRemoteAddress().getHostString() : null,
                    header(request));
        }
        ServerHttpResponse originalResponse = exchange.getResponse();
        ServerHttpResponseDecorator decoratedResponse = new ServerHttpResponseDecorator(originalResponse) {
            @Override
            @SuppressWarnings("NullableProblems")
            public Mono<Void> writeWith(Publisher<? extends DataBuffer> body) {
                // debug 执行
                if (log.isDebugEnabled()) {
                    String resultCode = exchange.getResponse().getHeaders().getFirst("result-code");
                    String httpStatus = exchange.getResponse().getStatusCode().toString();
                    log.debug("Finish handler url:{} http_status:{} result_code:{} useTime:{} ms",
                            request.getURI(), httpStatus, resultCode, System.currentTimeMillis() - startTime);
                }
                // The finish line is logged only when a body is written through this method.
                return super.writeWith(body);
            }

        };
        // Mutating the exchange makes later filters and the routing step write through the
        // decorator.
        return chain.filter(exchange.mutate().response(decoratedResponse).build());

    }

    private String header(ServerHttpRequest request) {
        StringBuilder sb = new StringBuilder();
        Set<String> keySet = request.getHeaders().keySet();
        for (String key : keySet) {
            sb.append(key).append("=").append(request.getHeaders().get(key)).append(",");
        }
        return sb.toString();
    }

    @Override
    public int getOrder() {
        return Integer.MIN_VALUE;
    }
}
