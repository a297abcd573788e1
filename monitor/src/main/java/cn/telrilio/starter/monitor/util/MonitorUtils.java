/*
 * Builds a metric record stamped with the service name and the current time, then sends it as JSON
 * to a Kafka topic named after the metric.
 */
package cn.telrilio.starter.monitor.util;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.common.util.JsonUtils;
import cn.telrilio.starter.monitor.model.MetricBo;
import cn.telrilio.starter.monitor.module.kafka.MonitorKafkaTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指标数据快速上报
 */
public class MonitorUtils {

    private static final Logger log = LoggerFactory.getLogger(MonitorUtils.class);

    /**
     * 指标上报
     */
    public static void report(String metric, Object value) {

        final String service = App.getServiceName();
        // The timestamp is taken at the moment report is called, not supplied by the caller.
        final MetricBo build = MetricBo.builder().metric(metric).service(service).timestamp(System.currentTimeMillis()).value(value).build();
        // Each metric name gets its own topic, so report("MONGO", ...) sends to
        // t-monitor-metric-MONGO.
        final String topic = "t-monitor-metric-" + metric;
        // The MonitorKafkaTemplate bean is looked up from App on every call.
        App.getBean(MonitorKafkaTemplate.class).send(topic, JsonUtils.serialize(build));
        log.debug("Send  metric to kafka success, topic:{} msg:{}", topic, build);
    }
}
