/*
 * Registers the monitoring beans as Spring Boot auto-configuration, gated as a whole by the master
 * metric switch and split into nested groups. Each group applies only when its library class is on
 * the classpath and its own switch is not set to false; every switch defaults to on because
 * matchIfMissing is true. Collected metrics flow into the reporter chain, which gathers every
 * MetricReporter bean, including the Kafka-backed one when that group is active. The Druid group
 * pairs a post-processor that attaches the stat filter with a scheduled uploader that reports
 * through the chain, while the web, Mongo and Tomcat groups add their own collectors.
 */
package cn.telrilio.starter.monitor;

import cn.telrilio.starter.monitor.base.MonitorModuleReporter;
import cn.telrilio.starter.monitor.module.druid.DataSourceBeanPostProcessor;
import cn.telrilio.starter.monitor.module.druid.SqlMetricUploader;
import cn.telrilio.starter.monitor.module.http.HttpMetricFilter;
import cn.telrilio.starter.monitor.module.http.RequestMappingResolver;
import cn.telrilio.starter.monitor.module.http.ThrowableAdder;
import cn.telrilio.starter.monitor.module.http.aop.HttpRequestAdvice;
import cn.telrilio.starter.monitor.module.http.aop.HttpRequestAdvisor;
import cn.telrilio.starter.monitor.module.kafka.MonitorKafkaProperties;
import cn.telrilio.starter.monitor.module.kafka.MonitorKafkaTemplate;
import cn.telrilio.starter.monitor.module.mongo.MongoMetricUploader;
import cn.telrilio.starter.monitor.module.tomcat.HealthController;
import cn.telrilio.starter.monitor.module.tomcat.TomcatMetricPrometheus;
import cn.telrilio.starter.monitor.reporter.MetricReporter;
import cn.telrilio.starter.monitor.reporter.MetricReporterChain;
import cn.telrilio.starter.monitor.reporter.impl.MetricKafkaReporter;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.web.servlet.DispatcherServlet;

import static cn.telrilio.starter.monitor.constant.MonitorConst.DRUID_METRIC_ENABLE;
import static cn.telrilio.starter.monitor.constant.MonitorConst.KAFKA_METRIC_ENABLE;
import static cn.telrilio.starter.monitor.constant.MonitorConst.METRIC_ENABLE;
import static cn.telrilio.starter.monitor.constant.MonitorConst.MONGO_METRIC_ENABLE;
import static cn.telrilio.starter.monitor.constant.MonitorConst.TOMCAT_METRIC_ENABLE;
import static cn.telrilio.starter.monitor.constant.MonitorConst.WEB_METRIC_ENABLE;

/**
 * 自动装配
 *
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(value = METRIC_ENABLE, matchIfMissing = true)
public class MonitorConfiguration {

    /**
     * Applies only to Spring MVC applications, because it requires DispatcherServlet on the
     * classpath as well as the web switch.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(value = DispatcherServlet.class)
    @ConditionalOnProperty(value = WEB_METRIC_ENABLE, matchIfMissing = true)
    public static class WebAutoConfiguration {

        @Bean
        public ThrowableAdder throwableAppender() {
            return new ThrowableAdder();
        }

        @Bean
        public HttpMetricFilter apiMetricInterceptor() {
            return new HttpMetricFilter();
        }

        @Bean
        public RequestMappingResolver requestUrlCollector() {
            return new RequestMappingResolver();
        }

        @Bean
        public HttpRequestAdvice httpRequestAdvice() {
            return new HttpRequestAdvice();
        }

        /**
         * The advice arrives as a parameter rather than through a call to httpRequestAdvice(),
         * because with proxyBeanMethods set to false a direct call would build a second instance
         * outside the container.
         */
        @Bean
        public HttpRequestAdvisor httpRequestAdvisor(HttpRequestAdvice httpRequestAdvice) {
            HttpRequestAdvisor httpRequestAdvisor = new HttpRequestAdvisor();
            httpRequestAdvisor.setAdvice(httpRequestAdvice);
            return httpRequestAdvisor;
        }
    }

    /**
     * EnableConfigurationProperties registers MonitorKafkaProperties as a bean, which is what lets
     * monitorKafkaTemplate autowire it.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(value = KafkaTemplate.class)
    @EnableConfigurationProperties(value = MonitorKafkaProperties.class)
    @ConditionalOnProperty(value = KAFKA_METRIC_ENABLE, matchIfMissing = true)
    public static class KafkaAutoConfiguration {

        /**
         * The bootstrap-servers placeholder has no default, so while this group is active the
         * context cannot start unless spring.kafka.bootstrap-servers is set.
         */
        @Bean
        public MonitorKafkaTemplate monitorKafkaTemplate(@Value("${spring.kafka.bootstrap-servers}") String bootstrapServers, @Autowired MonitorKafkaProperties kafkaProperties) {
            return new MonitorKafkaTemplate(bootstrapServers, kafkaProperties);
        }

        /**
         * Declared with the MetricReporter type so that it is part of the list injected into
         * metricReporterChain.
         */
        @Bean
        public MetricReporter kafkaMetricReporter() {
            return new MetricKafkaReporter();
        }
    }

    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(value = {DruidDataSource.class})
    @ConditionalOnProperty(value = DRUID_METRIC_ENABLE, matchIfMissing = true)
    public static class DruidConfiguration {

        @Bean
        public DataSourceBeanPostProcessor druidDataSourceBeanPostProcessor() {
            return new DataSourceBeanPostProcessor();
        }

        // The uploader's hasOpen depends on the post-processor above having attached the stat
        // filter to at least one data source.
        @Bean
        public SqlMetricUploader druidExecuteCollector() {
            return new SqlMetricUploader();
        }

    }

    /**
     * The reporter list is optional, so the chain is created even when no MetricReporter bean
     * exists, for example with the Kafka group switched off.
     */
    @Bean
    public MetricReporterChain metricReporterChain(@Autowired(required = false) List<MetricReporter> metricReporters) {
        return new MetricReporterChain(metricReporters);
    }

    /**
     * The parser package is scanned only when this group is active, so its components exist only
     * alongside MongoTemplate.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(value = {MongoTemplate.class})
    @ComponentScan(basePackages = {
            "cn.telrilio.starter.monitor.module.mongo.parser"
    })
    @ConditionalOnProperty(value = MONGO_METRIC_ENABLE, matchIfMissing = true)
    public static class MongoAutoConfiguration {

        @Bean
        MongoMetricUploader mongoMetricUploader() {
            return new MongoMetricUploader();
        }
    }

    /**
     * Requires a servlet web application on embedded Tomcat; the application context is not a
     * bean, so the web application type is what is checked.
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(value = Tomcat.class)
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
    @ConditionalOnProperty(value = TOMCAT_METRIC_ENABLE, matchIfMissing = true)
    public static class TomcatConfiguration {
        @Bean
        public TomcatMetricPrometheus tomcatMetricPrometheus() {
            return new TomcatMetricPrometheus();
        }

        /**
         * The bean type is taken from the return type, so an application that defines its own
         * HealthController bean replaces this one.
         */
        @Bean
        @ConditionalOnMissingBean
        public HealthController healthController() {
            return new HealthController();
        }
    }

    /**
     * Registered whenever the master switch is on, independent of which module groups apply.
     */
    @Bean
    public MonitorModuleReporter monitorModuleReporter() {
        return new MonitorModuleReporter();
    }

}
