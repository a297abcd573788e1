/*
 * Keeps the metric state of the request handled on the current thread, plus a shared map from each
 * handler Method to its pattern@METHOD. On one thread the expected order is: before creates a
 * fresh RequestBo stamped with the start time; resolveUrlByMethod and addThrowable fill it in;
 * getMetric reads it; finish removes it. Without an earlier before, the fill methods do nothing
 * and getMetric returns null. Without finish, a pooled thread keeps the old RequestBo until the
 * next before replaces it.
 */
package cn.telrilio.starter.monitor.module.http;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;

/**
 * The metric of the request being handled on this thread, and the mapping of each handler method
 * to its {@code pattern@METHOD}.
 */
public abstract class HttpRequestContext {

    /**
     * A concurrent map, because methods are registered and looked up from different threads.
     */
    private static final Map<Method, String> METHOD_URL_MAPPING = new ConcurrentHashMap<>();

    private static final ThreadLocal<RequestBo> CONTEXT = new ThreadLocal<>();

    public static void registerMethodToUrlMapping(Method method, String url) {
        METHOD_URL_MAPPING.put(method, url);
    }

    public static void before() {
        RequestBo requestBo = new RequestBo();
        requestBo.setStartTime(System.currentTimeMillis());
        CONTEXT.set(requestBo);
    }

    public static RequestBo getMetric() {
        return CONTEXT.get();
    }

    public static void resolveUrlByMethod(Method method) {
        RequestBo requestBo = CONTEXT.get();
        if (requestBo != null) {
            // An unregistered method sets url to null.
            requestBo.setUrl(METHOD_URL_MAPPING.get(method));
        }
    }

    public static void addThrowable(Throwable throwable) {
        RequestBo requestBo = CONTEXT.get();
        if (requestBo != null) {
            // Only the last throwable is kept, so a second call replaces the first.
            requestBo.setThrowable(throwable);
        }
    }

    public static void finish() {
        CONTEXT.remove();
    }

    @Data
    public static class RequestBo {

        private long startTime;

        private String url;

        private Throwable throwable;
    }
}
