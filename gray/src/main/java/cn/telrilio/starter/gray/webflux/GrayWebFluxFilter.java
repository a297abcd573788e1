package cn.telrilio.starter.gray.webflux;

import cn.telrilio.starter.gray.base.GrayContextHolder;

import org.springframework.core.Ordered;
import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

public class GrayWebFluxFilter implements WebFilter, Ordered {
	
	
	@Override
	public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
		ServerHttpRequest request = exchange.getRequest();
		HttpHeaders headers = request.getHeaders();
		String header = headers.getFirst("x-gray-tag");
		if ("gray".equals(header)) {
			// The flag is set while the rest of the chain is subscribed and reset on that same
			// thread, so it does not outlast this exchange.
			return Mono.from(subscriber -> {
				GrayContextHolder.setGrayAttribute(true);
				try {
					chain.filter(exchange).subscribe(subscriber);
				} finally {
					GrayContextHolder.resetGrayAttribute();
				}
			});
		}
		return chain.filter(exchange);
	}
	
	@Override
	public int getOrder() {
		// Highest precedence so the flag is set before any other filter sees the exchange.
		return Ordered.HIGHEST_PRECEDENCE;
	}
}
