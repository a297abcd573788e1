/*
 * Boots a Spring context with auto-configuration and checks four base classes working together.
 * These are an annotation advisor that wraps only annotated methods, event publishing on the
 * caller's thread and on a pool, tracer spans named from a service and a method, and a scheduled
 * job that stops once its context closes. Every finished span's name and method tag is captured
 * through a SpanHandler into the static FINISHED list. The tracer test then reads that list in
 * order.
 */
package cn.telrilio.starter.common;

import static org.assertj.core.api.Assertions.assertThat;

import cn.telrilio.starter.common.base.AbstractAnnotationAdvisor;
import cn.telrilio.starter.common.base.AbstractScheduledJob;
import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.common.event.AbstractEventPublisher;
import cn.telrilio.starter.common.util.spring.TracerUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import brave.ScopedSpan;
import brave.Tracer;
import brave.handler.MutableSpan;
import brave.handler.SpanHandler;
import brave.propagation.TraceContext;
import brave.sampler.Sampler;
import org.aopalliance.intercept.MethodInvocation;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.context.support.GenericApplicationContext;

@SpringBootTest(classes = BasesInContextTest.Config.class)
class BasesInContextTest {

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface Shout {
    }

    static class ShoutAdvisor extends AbstractAnnotationAdvisor<Shout> {
        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {
            // Upper-cases whatever the intercepted method returns, so a changed result proves the
            // advice ran.
            return String.valueOf(invocation.proceed()).toUpperCase();
        }
    }

    static class Greeter {
        @Shout
        public String loud() {
            return "hi";
        }

        public String quiet() {
            return "hi";
        }
    }

    static class Ping extends AbstractEventPublisher<String> {
        Ping(String source) {
            super(source);
        }
    }

    static class Listener {
        /**
         * CopyOnWriteArrayList, because the async event is added from another thread while the
         * test thread polls the size.
         */
        final List<String> received = new CopyOnWriteArrayList<>();

        @EventListener
        public void on(Ping ping) {
            // Stores source@threadName so the test can tell which thread delivered each event.
            received.add(ping.getSource() + "@" + Thread.currentThread().getName());
        }
    }

    static class Tick extends AbstractScheduledJob {
        final AtomicInteger runs = new AtomicInteger();

        @Override
        public void runJob() {
            runs.incrementAndGet();
        }

        @Override
        public String jobName() {
            return "tick";
        }

        @Override
        public long duration() {
            // 10 ms serves as both the initial delay and the period, so several runs fit into the
            // test's 100 ms sleep.
            return 10;
        }
    }

    @Configuration
    @EnableAutoConfiguration
    static class Config {
        @Bean
        ShoutAdvisor shoutAdvisor() {
            return new ShoutAdvisor();
        }

        @Bean
        Greeter greeter() {
            return new Greeter();
        }

        @Bean
        Listener listener() {
            return new Listener();
        }

        @Bean
        Sampler sampleEveryTrace() {
            return Sampler.ALWAYS_SAMPLE;
        }

        @Bean
        SpanHandler spanNames() {
            return new SpanHandler() {
                @Override
                public boolean end(TraceContext context, MutableSpan span, Cause cause) {
                    // A span without a "method" tag concatenates to "null", as in the expected
                    // "outer null".
                    FINISHED.add(span.name() + " " + span.tag("method"));
                    return true;
                }
            };
        }
    }

    /**
     * Static so the handler inside the static Config can reach it; the tracer test checks it with
     * contains and endsWith rather than exact content.
     */
    static final List<String> FINISHED = new CopyOnWriteArrayList<>();

    @Autowired
    private Greeter greeter;

    @Autowired
    private Listener listener;

    @Test
    void annotationAdvisorInterceptsOnlyAnnotatedMethods() {
        assertThat(greeter.loud()).isEqualTo("HI");
        assertThat(greeter.quiet()).isEqualTo("hi");
    }

    @Test
    void eventsReachListenersSyncAndAsync() throws InterruptedException {
        new Ping("sync").publish();
        new Ping("async").pulishAsync();
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
        // Polls every 20 ms for up to 5 s, since the async event arrives on another thread.
        while (listener.received.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The sync event is expected on the test thread, named main here, and the async one on a
        // thread named event-publisher-N.
        assertThat(listener.received).anyMatch(s -> s.startsWith("sync@main"))
                .anyMatch(s -> s.startsWith("async@event-publisher-"));
    }

    @Test
    void tracerWrapsTheCallInANamedSpan() {
        Tracer tracer = App.getBean(Tracer.class);
        // Expects the supplier to run inside a fresh span, so currentSpan is non-null and carries
        // a trace id.
        String traceId = TracerUtils.invokeWrapTracer("OrderService", "create",
                () -> tracer.currentSpan().context().traceIdString());
        assertThat(traceId).isNotEmpty();
        // Expected span name is the service in kebab case, then #, then the method, and the method
        // tag holds the method: "OrderService"/"create" gives "order-service#create create".
        assertThat(FINISHED).contains("order-service#create create");
        // No request id is expected to remain once the wrapped call has returned.
        assertThat(TracerUtils.getReqId()).isNull();
        ScopedSpan outer = tracer.startScopedSpan("outer");
        // With an outer scoped span open, the wrapped call should join its trace rather than start
        // a new one; the trace ids are compared below.
        String innerTraceId = TracerUtils.invokeWrapTracer("OrderService", "pay",
                () -> tracer.currentSpan().context().traceIdString());
        // The inner span finishes first, so the outer span is not yet in the list.
        assertThat(FINISHED).contains("order-service#pay pay").doesNotContain("outer null");
        outer.finish();
        assertThat(innerTraceId).isEqualTo(outer.context().traceIdString());
        // The outer span is the last one handed to the handler.
        assertThat(FINISHED).endsWith("outer null");
    }

    @Test
    void scheduledJobRunsUntilItsContextCloses() throws Exception {
        Tick tick = new Tick();
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            // Registers the already built instance so the test keeps a handle on its counter,
            // while the context calls destroy on close.
            context.registerBean(Tick.class, () -> tick);
            context.refresh();
            // Called by hand because a plain GenericApplicationContext does not invoke
            // CommandLineRunners; SpringApplication is what does.
            tick.run();
            Thread.sleep(100);
        }
        // Closing the context ran destroy, which shut the scheduler down; the extra 50 ms lets a
        // run in progress finish before counting.
        Thread.sleep(50);
        int runs = tick.runs.get();
        assertThat(runs).isPositive();
        Thread.sleep(100);
        // The count must stay frozen, proving the periodic task stopped with shutdown.
        assertThat(tick.runs.get()).isEqualTo(runs);
    }
}
