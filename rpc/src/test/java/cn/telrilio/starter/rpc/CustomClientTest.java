/*
 * Checks how CustomClient merges per-call options held in RpcContext with the Request.Options
 * Feign passes to execute. A delegate lambda records the options it receives. The test expects a
 * context connect timeout of -1 to yield Feign's 10 s, and the context's 600 ms read timeout to
 * replace Feign's 60 s.
 */
package cn.telrilio.starter.rpc;

import static org.assertj.core.api.Assertions.assertThat;

import cn.telrilio.starter.rpc.base.CustomClient;
import cn.telrilio.starter.rpc.context.RpcContext;

import feign.Request;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class CustomClientTest {

    @Test
    void anUnsetTimeoutFallsBackToFeignsOwnInMillis() throws Exception {
        AtomicReference<Request.Options> used = new AtomicReference<>();
        RpcContext context = new RpcContext();
        CustomClient client = new CustomClient((request, options) -> {
            used.set(options);
            // The test inspects only the recorded options, so no response is needed.
            return null;
        }, context);
        Request request = Request.create(Request.HttpMethod.GET, "http://svc/x", Collections.emptyMap(), null, StandardCharsets.UTF_8, null);
        context.preProcess();
        try {
            // A connect timeout of -1 marks it unset here, while 600 ms is the read timeout
            // expected to win.
            context.addRequestOptions(new Request.Options(-1, TimeUnit.MILLISECONDS, 600, TimeUnit.MILLISECONDS, true));
            client.execute(request, new Request.Options(10, TimeUnit.SECONDS, 60, TimeUnit.SECONDS, true));
        } finally {
            // Running postProcess in finally keeps the preProcess/postProcess pair balanced even
            // if execute throws.
            context.postProcess();
        }
        // Feign's 10 SECONDS becomes 10000 ms because the context's connect value is -1.
        assertThat(used.get().connectTimeoutMillis()).isEqualTo(10000);
        assertThat(used.get().readTimeoutMillis()).isEqualTo(600);
    }
}
