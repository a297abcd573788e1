/*
 * Contract for sinks that each receive one built metric record.
 */
package cn.telrilio.starter.monitor.reporter;

import cn.telrilio.starter.monitor.model.MetricBo;

/**
 * 指标上报接口
 *
 */
public interface MetricReporter {

    void report(MetricBo metric);
}
