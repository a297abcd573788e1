/*
 * Scheduled job that, once a minute, takes Druid's per-SQL statistics and reports each entry to
 * the reporter chain as a SqlMetricBo under the SQL metric type. hasOpen ties the job to whether
 * the post-processor attached the stat filter to a data source. The statistics are reset right
 * after each read, so every report covers only the statements counted since the previous run.
 */
package cn.telrilio.starter.monitor.module.druid;

import cn.telrilio.starter.common.base.AbstractScheduledJob;
import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.monitor.constant.MonitorConst;
import cn.telrilio.starter.monitor.reporter.MetricReporterChain;

import com.alibaba.druid.stat.DruidStatManagerFacade;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

public class SqlMetricUploader extends AbstractScheduledJob {

    private static final Logger log = LoggerFactory.getLogger(SqlMetricUploader.class);

    /**
     * 类型
     */
    private static final String DB_TYPE = "DbType";
    /**
     * 执行次数
     */
    private static final String EXECUTE_COUNT = "ExecuteCount";
    /**
     * 执行SQL
     */
    private static final String SQL = "SQL";
    /**
     * 错误次数
     */
    private static final String ERROR_COUNT = "ErrorCount";
    /**
     * 影响的行数
     */
    private static final String EFFECTED_ROW_COUNT = "EffectedRowCount";
    /**
     * 返回的行数
     */
    private static final String FETCH_ROW_COUNT = "FetchRowCount";
    /**
     * 最大耗时
     */
    private static final String MAX_TIMESPAN = "MaxTimespan";
    /**
     * 总耗时
     */
    private static final String TOTAL_TIME = "TotalTime";
    /**
     * 最大并发
     */
    private static final String CONCURRENT_MAX = "ConcurrentMax";

    @Autowired
    private MetricReporterChain reporterChain;

    @Override
    public void runJob() {
        List<Map<String, Object>> sqlStatDataList = DruidStatManagerFacade.getInstance().getSqlStatDataList(null);
        // Resetting right after the read makes each run report per-interval counts: a statement
        // executed 10 times in the first minute and 3 times in the next is reported as 10 and then
        // 3.
        DruidStatManagerFacade.getInstance().resetSqlStat();
        // An empty or null list reports nothing for this interval.
        if (!CollectionUtils.isEmpty(sqlStatDataList)) {
            for (Map<String, Object> stringObjectMap : sqlStatDataList) {
                SqlMetricBo sqlMetricBo = mapToDTO(stringObjectMap);
                reporterChain.report(MonitorConst.METRIC_SQL, sqlMetricBo);
            }
        }
    }

    @Override
    public boolean hasOpen() {
        // Stays false until at least one DruidDataSource has been given the stat filter.
        return DataSourceBeanPostProcessor.open();
    }

    @Override
    public String jobName() {
        return "sql指标采集";
    }

    @Override
    public long duration() {
        // One minute, i.e. 60,000 ms between runs.
        return TimeUnit.MINUTES.toMillis(1);
    }

    private SqlMetricBo mapToDTO(Map<String, Object> map) {
        SqlMetricBo.SqlMetricBoBuilder builder = SqlMetricBo.builder();
        // String.valueOf turns a missing key into the text "null" rather than a null field.
        builder.dbType(String.valueOf(map.get(DB_TYPE)));
        builder.sql(String.valueOf(map.get(SQL)));
        // A null value leaves the field null; a present value is cast directly, so it must be a
        // Long or the cast throws ClassCastException.
        if (!ObjectUtils.isEmpty(map.get(EXECUTE_COUNT))) {
            builder.executeCount((Long) map.get(EXECUTE_COUNT));
        }
        if (!ObjectUtils.isEmpty(map.get(ERROR_COUNT))) {
            builder.errorCount((Long) map.get(ERROR_COUNT));
        }
        if (!ObjectUtils.isEmpty(map.get(EFFECTED_ROW_COUNT))) {
            builder.effectedRowCount((Long) map.get(EFFECTED_ROW_COUNT));
        }
        if (!ObjectUtils.isEmpty(map.get(FETCH_ROW_COUNT))) {
            builder.fetchRowCount((Long) map.get(FETCH_ROW_COUNT));
        }
        if (!ObjectUtils.isEmpty(map.get(MAX_TIMESPAN))) {
            builder.maxTimespan((Long) map.get(MAX_TIMESPAN));
        }
        if (!ObjectUtils.isEmpty(map.get(TOTAL_TIME))) {
            builder.totalTime((Long) map.get(TOTAL_TIME));
        }
        if (!ObjectUtils.isEmpty(map.get(CONCURRENT_MAX))) {
            builder.concurrentMax((Long) map.get(CONCURRENT_MAX));
        }
        // The service name comes from the application context, not from Druid's map.
        builder.service(App.getServiceName());
        return builder.build();
    }

}
