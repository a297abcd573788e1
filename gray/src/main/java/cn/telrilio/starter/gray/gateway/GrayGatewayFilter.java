/*
 * Global gateway filter that checks whether the configured header rules match the routed service.
 * On a match, it adds the gray header to the forwarded request and sets the thread-local flag
 * while the rest of the chain is subscribed, so the load-balancer rule, reading the same flag, can
 * pick a gray-tagged instance. Non-matching exchanges pass through unchanged.
 */
package cn.telrilio.starter.gray.gateway;

import static cn.telrilio.starter.gray.constant.GrayConst.GRAY_ATTRIBUTE_HEADER;
import static cn.telrilio.starter.gray.constant.GrayConst.GRAY_ATTRIBUTE_VALUE;

import cn.telrilio.starter.gray.base.GrayContextHolder;
import cn.telrilio.starter.gray.base.GrayPropertiesManager;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.cloud.gateway.support.ServerWebExchangeUtils;
import org.springframework.core.Ordered;
import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.util.CollectionUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class GrayGatewayFilter implements GlobalFilter, Ordered {

    @Autowired
    private GrayPropertiesManager grayPropertiesManager;


    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        if (isGray(exchange)) {
            // The header always gets the fixed gray value, whichever configured header triggered
            // the match, so downstream hops see one uniform marker.
            ServerHttpRequest request = exchange.getRequest()
                    .mutate()
                    .header(GRAY_ATTRIBUTE_HEADER, GRAY_ATTRIBUTE_VALUE)
                    .build();

            ServerWebExchange build = exchange.mutate().request(request).build();
            // The flag is set while the rest of the chain is subscribed, where the load balancer
            // picks an instance, and cleared on that same thread, so it does not carry over to
            // later requests on this thread.
            return Mono.from(subscriber -> {
                GrayContextHolder.setGrayAttribute(true);
                try {
                    chain.filter(build).subscribe(subscriber);
                } finally {
                    GrayContextHolder.resetGrayAttribute();
                }
            });
        }
        return chain.filter(exchange);
    }

    private boolean isGray(ServerWebExchange exchange) {
        HttpHeaders headers = exchange.getRequest().getHeaders();
        if (CollectionUtils.isEmpty(headers)) {
            return false;
        }
        URI uri = exchange.getAttribute(ServerWebExchangeUtils.GATEWAY_REQUEST_URL_ATTR);
        String serviceId = uri.getHost();
        return grayPropertiesManager.isGray(serviceId, headers);
    }

    /**
     * Runs after filters with order values below 10001; the routed URL attribute read in isGray
     * must already be present at that point.
     */
    @Override
    public int getOrder() {
        return 10001;
    }
}
