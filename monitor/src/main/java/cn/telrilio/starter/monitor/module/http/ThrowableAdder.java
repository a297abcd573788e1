/*
 * Records each exception that reaches Spring MVC exception resolution into HttpRequestContext,
 * which is where HttpMetricFilter reads the error code and message. Returning null lets the next
 * resolver still handle and render the exception. Integer.MIN_VALUE order makes this resolver see
 * exceptions before the others.
 */
package cn.telrilio.starter.monitor.module.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * 将全局异常处理器捕获的异常添加在上下文中
 *
 */
public class ThrowableAdder implements HandlerExceptionResolver, Ordered {
    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        HttpRequestContext.addThrowable(ex);
        return null;
    }

    @Override
    public int getOrder() {
        return Integer.MIN_VALUE;
    }
}
