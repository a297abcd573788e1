/*
 * Holds the metric type names passed to the reporter chain, a topic prefix, and the property keys
 * for the switches checked by the conditions in MonitorConfiguration.
 */
package cn.telrilio.starter.monitor.constant;

/**
 * 监控常量
 *
 */
public class MonitorConst {

    public static final String METRIC_MONITOR_TOPIC_PREFIX = "t-monitor-metric-";

    /**
     * Passed as the first argument to reporterChain.report; the SQL uploader, for example, uses
     * METRIC_SQL.
     */
    public static final String METRIC_API = "API";
    public static final String METRIC_SQL = "SQL";
    public static final String METRIC_MONGO = "MONGO";

    /**
     * 开关
     */
    public static final String METRIC_ENABLE = "ishow.metric.enable";

    public static final String DRUID_METRIC_ENABLE = "ishow.metric.druid.enable";

    public static final String MONGO_METRIC_ENABLE = "ishow.metric.mongo.enable";

    public static final String WEB_METRIC_ENABLE = "ishow.metric.web.enable";

    public static final String TOMCAT_METRIC_ENABLE = "ishow.metric.tomcat.enable";

    public static final String KAFKA_METRIC_ENABLE = "ishow.metric.kafka.enable";
}
