/*
 * Wraps a Feign client so that each call can use timeouts from the current thread's RpcContext
 * instead of the client's configured options; execute passes the options that selectOptions picks
 * to the delegate.
 */
package cn.telrilio.starter.rpc.base;

import cn.telrilio.starter.rpc.context.RpcContext;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CustomClient implements Client {
    private final Client delegate;
    private final RpcContext context;

    public CustomClient(Client delegate, RpcContext context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public Response execute(final Request request, final Request.Options options) throws IOException {
        return this.delegate.execute(request, this.selectOptions(options));
    }


    /**
     * With no context options, the caller's options pass through unchanged; if either context
     * timeout is -1, that field falls back to the caller's value, e.g. context (-1, 5000) with
     * caller (2000, 60000) gives connect 2000 ms, read 5000 ms, following redirects.
     */
    private Request.Options selectOptions(final Request.Options options) {
        Request.Options primaryOptions = context.getRequestOptions();
        if (primaryOptions == null) {
            return options;
        }
        if (primaryOptions.connectTimeout() == -1L || primaryOptions.readTimeout() == -1L) {
            return new Request.Options(
                    primaryOptions.connectTimeout() != -1L ? primaryOptions.connectTimeout() : options.connectTimeoutMillis(),
                    TimeUnit.MILLISECONDS,
                    primaryOptions.readTimeout() != -1L ? primaryOptions.readTimeout() : options.readTimeoutMillis(),
                    TimeUnit.MILLISECONDS,
                    true
            );
        }

        return primaryOptions;
    }
}
