/*
 * Scheduled job that drains MongoMetricHolder and passes each per-command snapshot to the reporter
 * chain under the type MONGO. Since each run empties the holder, every report covers only the
 * samples since the previous run, and duration() gives a period of 60000 ms.
 */
package cn.telrilio.starter.monitor.module.mongo;

import cn.telrilio.starter.common.base.AbstractScheduledJob;
import cn.telrilio.starter.monitor.module.mongo.model.MongoBo;
import cn.telrilio.starter.monitor.reporter.MetricReporterChain;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class MongoMetricUploader extends AbstractScheduledJob {

    @Autowired
    private MetricReporterChain reporterChain;

    @Override
    public void runJob() {
        List<MongoBo> metricList = MongoMetricHolder.getInstance().getAndReset();
        if (!CollectionUtils.isEmpty(metricList)) {
            for (MongoBo metric : metricList) {
                reporterChain.report("MONGO", metric);
            }
        }
    }

    @Override
    public String jobName() {
        return "mongo指标采集";
    }

    @Override
    public long duration() {
        // 1m上报一次指标
        return TimeUnit.MINUTES.toMillis(1);
    }
}
