/*
 * Runs as a scheduled job that takes the list from MongoMetricHolder's getAndReset and reports
 * each entry through MonitorUtils under the metric name MONGO. The job's duration is one minute.
 */
package cn.telrilio.starter.monitor.module.mongo;

import cn.telrilio.starter.common.base.AbstractScheduledJob;
import cn.telrilio.starter.monitor.module.mongo.model.MongoBo;
import cn.telrilio.starter.monitor.util.MonitorUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.util.CollectionUtils;

/**
 * metric collect
 */
public class MongoExecuteCollector extends AbstractScheduledJob {

    @Override
    public void runJob() {
        List<MongoBo> metricList = MongoMetricHolder.getInstance().getAndReset();
        // A null or empty list sends nothing, so an interval with no entries produces no messages.
        if (!CollectionUtils.isEmpty(metricList)) {
            for (MongoBo metric : metricList) {
                MonitorUtils.report("MONGO", metric);
            }
        }
    }

    @Override
    public String jobName() {
        return "Mongo-collect-job";
    }

    @Override
    public long duration() {
        // One minute converted to milliseconds, which is 60000.
        return TimeUnit.MINUTES.toMillis(1);
    }
}
