/*
 * Once the application has started, registers Micrometer gauges that read live values from the
 * embedded Tomcat connector, each tagged with the application name. It reaches the connector's
 * endpoint through a reflective field read on the protocol handler. It registers seven endpoint
 * gauges only when that object is an AbstractEndpoint. A queue-size gauge is registered only when
 * the handler's executor is Tomcat's ThreadPoolExecutor; otherwise a warning is logged.
 */
package cn.telrilio.starter.monitor.module.tomcat;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

import cn.telrilio.starter.common.util.java.FieldUtils;
import org.apache.coyote.ProtocolHandler;
import org.apache.tomcat.util.net.AbstractEndpoint;
import org.apache.tomcat.util.threads.ThreadPoolExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.boot.web.embedded.tomcat.TomcatWebServer;

public class TomcatMetricPrometheus implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(TomcatMetricPrometheus.class);
    @Autowired
    private MeterRegistry meterRegistry;
    @Autowired
    private WebServerApplicationContext applicationContext;

    @Value("${spring.application.name}")
    private String application;


    @Override
    public void run(String... args) throws Exception {
        // The cast assumes an embedded TomcatWebServer; any other server type throws
        // ClassCastException here and aborts run before any gauge exists.
        ProtocolHandler protocolHandler = ((TomcatWebServer) applicationContext.getWebServer()).getTomcat().getConnector().getProtocolHandler();
        // The field is read reflectively through FieldUtils; a null or non-AbstractEndpoint result
        // makes the check below skip all seven endpoint gauges.
        Object endpoint = FieldUtils.get(protocolHandler, "endpoint");
        if (endpoint instanceof AbstractEndpoint) {
            AbstractEndpoint<?,?> abstractEndpoint = (AbstractEndpoint<?, ?>) endpoint;
            // Each gauge keeps the endpoint and calls the getter again at every scrape, so it
            // tracks live values rather than a snapshot taken now.
            meterRegistry.gauge("tomcat_current_thread_count", Tags.of("application", application), abstractEndpoint, AbstractEndpoint::getCurrentThreadCount);
            meterRegistry.gauge("tomcat_busy_thread_count", Tags.of("application", application), abstractEndpoint, AbstractEndpoint::getCurrentThreadsBusy);
            meterRegistry.gauge("tomcat_current_connection_count", Tags.of("application", application), abstractEndpoint, AbstractEndpoint::getConnectionCount);
            // This gauge and the next two report configured limits rather than current load.
            meterRegistry.gauge("tomcat_config_max_thread_count", Tags.of("application", application), abstractEndpoint, AbstractEndpoint::getMaxThreads);
            meterRegistry.gauge("tomcat_config_max_connection_count", Tags.of("application", application), abstractEndpoint, AbstractEndpoint::getMaxConnections);
            meterRegistry.gauge("tomcat_config_accept_count", Tags.of("application", application), abstractEndpoint, AbstractEndpoint::getAcceptCount);
            meterRegistry.gauge("tomcat_acceptor_thread_count", Tags.of("application", application), abstractEndpoint, AbstractEndpoint::getAcceptorThreadCount);
        }
        Executor executor = protocolHandler.getExecutor();
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executor;
            BlockingQueue<Runnable> queue = threadPoolExecutor.getQueue();
            // Sampled at each scrape, this counts tasks queued while waiting for a worker thread.
            meterRegistry.gauge("tomcat_block_queue_count", Tags.of("application", application), queue, Collection::size);
            log.info("Register tomcat thread pool metric success");
        } else {
            // Reached when the executor is null or of another type; the endpoint gauges above may
            // still have been registered.
            log.warn("Register tomcat thread pool metric fail");
        }
    }
}
