/*
 * Runs code inside Brave tracing spans and reads the current trace id. The Tracer is fetched once,
 * lazily, from App's bean lookup and then shared by all calls. invokeWrapTracer makes a span named
 * after the class and method, as a child of the current span if there is one, and puts it in scope
 * while the supplier runs.
 */
package cn.telrilio.starter.common.util.spring;

import brave.Span;
import brave.Tracer;

import cn.telrilio.starter.common.context.App;

import java.util.function.Supplier;

import org.springframework.cloud.sleuth.util.SpanNameUtil;

public abstract class TracerUtils {

    /**
     * volatile makes the double-checked lazy load in initialize publish the Tracer to other
     * threads safely.
     */
    private static volatile Tracer tracer;

    public static String getReqId() {
        initialize();
        Span span = tracer.currentSpan();
        if (span != null) {
            return span.context().traceIdString();
        }
        // null when no span is in scope on this thread.
        return null;
    }

    public static <T> T invokeWrapTracer(String className, String methodName, Supplier<T> supplier) {
        initialize();
        String spanName = SpanNameUtil.toLowerHyphen(className + "#" + methodName);
        Span span = startOrContinueRenamedSpan(tracer, spanName);
        // The span is started and then put in scope, so any spans made inside the supplier become
        // its children.
        try (Tracer.SpanInScope ws = tracer.withSpanInScope(span.start());) {
            span.tag("class", className);
            span.tag("method", methodName);
            return supplier.get();
        } catch (Throwable e) {
            // Some exceptions have no message, so the class's simple name is used as the error tag
            // instead.
            String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            span.tag("error", message);
            throw e;
        } finally {
            // The span is finished on both success and failure, after its scope has closed.
            span.finish();
        }
    }

    private static Span startOrContinueRenamedSpan(Tracer tracer, String spanName) {
        Span currentSpan = tracer.currentSpan();
        if (currentSpan != null) {
            // A current span gets a child span of this name, so it keeps its own name and timing.
            return tracer.newChild(currentSpan.context()).name(spanName);
        }
        return tracer.nextSpan().name(spanName);
    }

    private static void initialize() {
        // Fast path without locking; the check is repeated inside the lock so that only one thread
        // does the lookup.
        if (tracer != null) {
            return;
        }
        synchronized (TracerUtils.class) {
            if (tracer == null) {
                tracer = App.getBean(Tracer.class);
            }
        }
    }

}
