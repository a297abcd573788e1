/*
 * Intercepts matched controller methods and resolves the invoked Method to its registered url in
 * HttpRequestContext before proceeding; the return value or exception passes through unchanged.
 */
package cn.telrilio.starter.monitor.module.http.aop;

import cn.telrilio.starter.monitor.module.http.HttpRequestContext;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * <p>
 * 将controller切入，存储本次请求对应的method到上下文中
 *
 */
public class HttpRequestAdvice implements MethodInterceptor {
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        HttpRequestContext.resolveUrlByMethod(invocation.getMethod());
        return invocation.proceed();
    }

}
