package cn.telrilio.starter.common.util;

import java.lang.reflect.Proxy;

public abstract class AopTargetUtils {

    /**
     * The invocation handler behind a JDK dynamic proxy.
     */
    public static Object getJdkDynamicProxyTargetObject(Object proxy) {
        return Proxy.getInvocationHandler(proxy);
    }
}
