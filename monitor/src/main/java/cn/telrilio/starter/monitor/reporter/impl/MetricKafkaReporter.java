/*
 * Publishes each metric as JSON to a Kafka topic named after the metric, using a
 * MonitorKafkaTemplate fetched from the application context on every call.
 */
package cn.telrilio.starter.monitor.reporter.impl;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.common.util.JsonUtils;
import cn.telrilio.starter.monitor.model.MetricBo;
import cn.telrilio.starter.monitor.module.kafka.MonitorKafkaTemplate;
import cn.telrilio.starter.monitor.reporter.MetricReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MetricKafkaReporter implements MetricReporter {
    private static final Logger log = LoggerFactory.getLogger(MetricKafkaReporter.class);
    @Autowired
    private MonitorKafkaTemplate template;

    @Override
    public void report(MetricBo metric) {
        // For example, metric cpu goes to topic t-monitor-metric-cpu.
        String topic = "t-monitor-metric-" + metric.getMetric();
        App.getBean(MonitorKafkaTemplate.class).send(topic, JsonUtils.serialize(metric));
        log.debug("Send  metric to kafka success, topic:{} msg:{}", topic, metric);
    }
}
