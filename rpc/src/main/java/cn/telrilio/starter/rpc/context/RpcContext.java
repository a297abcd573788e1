/*
 * Holds per-thread call settings, namely timeouts and response decoding, which CustomClient and
 * CustomDecoder read during a call. preProcess must run first on the thread, because the adders
 * and setters dereference the current Config; the getters return null when there is none.
 * postProcess removes the entry so a pooled thread does not carry settings into its next call.
 */
package cn.telrilio.starter.rpc.context;

import cn.telrilio.starter.rpc.annotation.Decode;
import cn.telrilio.starter.rpc.model.DecodeBo;

import feign.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcContext {
    private static final Logger log = LoggerFactory.getLogger(RpcContext.class);
    private static final ThreadLocal<Config> CONFIG_CONTEXT = new ThreadLocal<>();

    public void preProcess() {
        CONFIG_CONTEXT.set(new Config());
    }

    public void addRequestOptions(Request.Options options) {
        CONFIG_CONTEXT.get().options = options;
    }

    public DecodeBo getDecode() {
        return CONFIG_CONTEXT.get() != null ? CONFIG_CONTEXT.get().decode : null;
    }

    public Request.Options getRequestOptions() {
        return CONFIG_CONTEXT.get() != null ? CONFIG_CONTEXT.get().options : null;
    }

    public void postProcess() {
        CONFIG_CONTEXT.remove();
    }

    public void setDecode(Decode decode) {
        CONFIG_CONTEXT.get().decode = DecodeBo.parse(decode);
    }

    public void setDecode(DecodeBo decode) {
        CONFIG_CONTEXT.get().decode = decode;
    }

    private static class Config {
        private Request.Options options;
        private DecodeBo decode;
    }
}
