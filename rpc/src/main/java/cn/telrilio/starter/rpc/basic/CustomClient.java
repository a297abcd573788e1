/*
 * Wraps another Feign Client and, on each call, replaces the caller's request options with
 * timeouts held in the shared RpcContext before handing the request to the delegate, which does
 * the actual HTTP work.
 */
package cn.telrilio.starter.rpc.basic;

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
    public Response execute(Request request, Request.Options options) throws IOException {
        return this.delegate.execute(request, this.selectOptions(options));
    }

    /**
     * 优先使用上下文中的超时配置，未设置（-1）的项回退到默认配置
     */
    private Request.Options selectOptions(Request.Options options) {
        Request.Options primaryOptions = context.getRequestOptions();
        if (primaryOptions == null) {
            return options;
        }
        // Example: context connect -1 and read 2000, default connect 3000, gives new Options of
        // 3000 ms connect and 2000 ms read, with redirects followed whatever either input said.
        if (primaryOptions.connectTimeout() == -1L || primaryOptions.readTimeout() == -1L) {
            return new Request.Options(primaryOptions.connectTimeout() != -1L ? primaryOptions.connectTimeout() : options.connectTimeoutMillis(), TimeUnit.MILLISECONDS, primaryOptions.readTimeout() != -1L ? primaryOptions.readTimeout() : options.readTimeoutMillis(), TimeUnit.MILLISECONDS, true);
        }
        return primaryOptions;
    }
}
