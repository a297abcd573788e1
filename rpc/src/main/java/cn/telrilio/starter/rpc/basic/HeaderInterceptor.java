/*
 * Adds two headers to every outgoing Feign request: the calling service's name, and the userId
 * header copied from the current web request through WebUtils.
 */
package cn.telrilio.starter.rpc.basic;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.common.util.spring.WebUtils;

import feign.RequestInterceptor;
import feign.RequestTemplate;

public class HeaderInterceptor implements RequestInterceptor{

    /**
     * 为请求设置请求头
     * @param template /
     */
    @Override
    public void apply(RequestTemplate template) {
        template.header("X-Upstream-Service", App.getServiceName());
        template.header("userId", WebUtils.getHeader("userId"));
    }
}
