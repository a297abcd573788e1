/*
 * Checks that GrayWebFluxFilter and GrayGatewayFilter mark only their own call as gray. downstream
 * acts as the rest of the chain: it records the gray flag from GrayContextHolder together with the
 * x-gray-tag request header, then completes after a 20 ms delay on a timer thread. Each test runs
 * one gray call and then one plain call, and expects the second record to show the flag cleared
 * and no tag.
 */
package cn.telrilio.starter.gray;

import static org.assertj.core.api.Assertions.assertThat;

import cn.telrilio.starter.gray.base.GrayContextHolder;
import cn.telrilio.starter.gray.base.GrayPropertiesManager;
import cn.telrilio.starter.gray.gateway.GrayGatewayFilter;
import cn.telrilio.starter.gray.webflux.GrayWebFluxFilter;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.gateway.support.ServerWebExchangeUtils;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.server.MockServerWebExchange;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * The downstream part of each call finishes on another thread, as a proxied call does; the thread
 * that handled a gray call must not stay gray for the next one.
 */
class GrayFiltersTest {

    private final List<String> seen = new CopyOnWriteArrayList<>();

    private Mono<Void> downstream(ServerWebExchange exchange) {
        // The header reads as null when absent. In the gateway test no request carries x-gray-tag,
        // so a recorded "gray" means the filter added the header itself.
        seen.add(GrayContextHolder.getGrayAttribute() + " " + exchange.getRequest().getHeaders().getFirst("x-gray-tag"));
        // Mono.delay completes on a Reactor timer thread, so any code the filter runs after the
        // chain happens away from the thread that started the call.
        return Mono.delay(Duration.ofMillis(20)).then();
    }

    @Test
    void webFluxTagMarksOnlyItsOwnCall() {
        GrayWebFluxFilter filter = new GrayWebFluxFilter();
        // block() waits for the delayed completion, so the plain call starts only after the gray
        // call has fully ended.
        filter.filter(MockServerWebExchange.from(MockServerHttpRequest.get("/").header("x-gray-tag", "gray")), this::downstream).block();
        filter.filter(MockServerWebExchange.from(MockServerHttpRequest.get("/")), this::downstream).block();
        assertThat(seen).containsExactly("true gray", "false null");
    }

    @Test
    void gatewayRuleMarksOnlyItsOwnCall() {
        GrayPropertiesManager manager = new GrayPropertiesManager();
        // The test expects that, for service svc, a request with header x-version set to v2 or v3
        // is gray while v1 is not.
        manager.setEnvironment(new MockEnvironment().withProperty("ishow.gray.svc.x-version", "v2,v3"));
        GrayGatewayFilter filter = new GrayGatewayFilter();
        // There is no Spring context in this test, so the manager is put into the filter's private
        // field by reflection.
        ReflectionTestUtils.setField(filter, "grayPropertiesManager", manager);
        for (String version : new String[]{"v2", "v1"}) {
            MockServerWebExchange exchange = MockServerWebExchange.from(MockServerHttpRequest.get("/").header("x-version", version));
            exchange.getAttributes().put(ServerWebExchangeUtils.GATEWAY_REQUEST_URL_ATTR, URI.create("lb://svc/x"));
            filter.filter(exchange, this::downstream).block();
        }
        assertThat(seen).containsExactly("true gray", "false null");
    }
}
