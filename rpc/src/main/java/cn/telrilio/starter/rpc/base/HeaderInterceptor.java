/*
 * Adds this service's name and the userId header, as read through WebUtils, to every outgoing
 * Feign request, passing the caller's identity along.
 */
package cn.telrilio.starter.rpc.base;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.common.util.spring.WebUtils;

import feign.RequestInterceptor;
import feign.RequestTemplate;

public class HeaderInterceptor implements RequestInterceptor {
    @Override
    public void apply(RequestTemplate template) {
        template.header("X-Upstream-Service", App.getServiceName());
        template.header("userId", WebUtils.getHeader("userId"));
    }
}
