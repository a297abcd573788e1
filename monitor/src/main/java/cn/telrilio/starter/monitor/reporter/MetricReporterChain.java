/*
 * Fans one metric name and value out to every reporter, building a single MetricBo stamped with
 * the service name and the current time in milliseconds.
 */
package cn.telrilio.starter.monitor.reporter;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.monitor.model.MetricBo;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class MetricReporterChain {

    private final List<MetricReporter> reporterList;

    public void report(String metric, Object value) {
        // A null or empty list returns before building anything.
        if (CollectionUtils.isEmpty(reporterList)) {
            return;
        }
        String service = App.getServiceName();
        MetricBo metricBo = MetricBo.builder()
                .metric(metric)
                .service(service)
                .timestamp(System.currentTimeMillis())
                .value(value)
                .build();
        // All reporters get the same object, in list order; an exception from one skips those
        // after it.
        for (MetricReporter reporter : reporterList) {
            reporter.report(metricBo);
        }
    }

    public MetricReporterChain(final List<MetricReporter> reporterList) {
        this.reporterList = reporterList;
    }
}
