/*
 * Collects per-statement SQL statistics from Druid's global stat manager and reports each one as a
 * DruidBo under the "SQL" key. runJob takes a snapshot of the stat rows, resets the counters, then
 * converts each row with mapToDTO and hands it to MonitorUtils.report.
 * DataSourceBeanPostProcessor.open decides whether the job is enabled, and duration gives the
 * scheduling base class a one-minute period.
 */
package cn.telrilio.starter.monitor.module.druid;

import cn.telrilio.starter.common.basic.AbstractScheduledJob;
import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.monitor.util.MonitorUtils;

import com.alibaba.druid.stat.DruidStatManagerFacade;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Slf4j
public class DruidExecuteCollector extends AbstractScheduledJob {


    /**
     * Key names looked up in each row map from getSqlStatDataList; SQL also serves as the report
     * key.
     */
    private static final String DB_TYPE = "DbType";
    private static final String EXECUTE_COUNT = "ExecuteCount";
    private static final String SQL = "SQL";

    private static final String ERROR_COUNT = "ErrorCount";
    private static final String EFFECTED_ROW_COUNT = "EffectedRowCount";
    private static final String FETCH_ROW_COUNT = "FetchRowCount";
    private static final String MAX_TIMESPAN = "MaxTimespan";
    private static final String TOTAL_TIME = "TotalTime";
    private static final String CONCURRENT_MAX = "ConcurrentMax";


    @Override
    public void runJob() {
        List<Map<String, Object>> sqlStatDataList = DruidStatManagerFacade.getInstance().getSqlStatDataList(null);

        // Resetting right after the read means each run reports only what was counted since the
        // previous reset, not running totals.
        DruidStatManagerFacade.getInstance().resetSqlStat();

        if (CollectionUtils.isEmpty(sqlStatDataList)) {
            return;
        }

        for (Map<String, Object> sqlStatData : sqlStatDataList) {
            DruidBo druidBo = mapToDTO(sqlStatData);
            MonitorUtils.report(SQL, druidBo);
        }
    }

    @Override
    public boolean open() {
        return DataSourceBeanPostProcessor.open();
    }

    @Override
    public String jobName() {
        return "Druid-collect-job";
    }

    @Override
    public long duration() {
        return TimeUnit.MINUTES.toMillis(1);
    }


    /**
     * A missing dbType or SQL becomes the string "null" through String.valueOf. Each numeric field
     * is set only when its value is non-null and non-empty, so absent counters stay null rather
     * than zero. Present values must be Long, or the cast throws ClassCastException.
     */
    private DruidBo mapToDTO(Map<String, Object> sqlStatData) {
        DruidBo.DruidBoBuilder builder = DruidBo.builder();
        builder.dbType(String.valueOf(sqlStatData.get(DB_TYPE)));
        builder.sql(String.valueOf(sqlStatData.get(SQL)));
        if (!ObjectUtils.isEmpty(sqlStatData.get(EXECUTE_COUNT))) {
            builder.executeCount((Long) sqlStatData.get(EXECUTE_COUNT));
        }

        if (!ObjectUtils.isEmpty(sqlStatData.get(ERROR_COUNT))) {
            builder.errorCount((Long) sqlStatData.get(ERROR_COUNT));
        }

        if (!ObjectUtils.isEmpty(sqlStatData.get(EFFECTED_ROW_COUNT))) {
            builder.effectedRowCount((Long) sqlStatData.get(EFFECTED_ROW_COUNT));
        }

        if (!ObjectUtils.isEmpty(sqlStatData.get(FETCH_ROW_COUNT))) {
            builder.fetchRowCount((Long) sqlStatData.get(FETCH_ROW_COUNT));
        }

        if (!ObjectUtils.isEmpty(sqlStatData.get(MAX_TIMESPAN))) {
            builder.maxTimespan((Long) sqlStatData.get(MAX_TIMESPAN));
        }

        if (!ObjectUtils.isEmpty(sqlStatData.get(TOTAL_TIME))) {
            builder.totalTime((Long) sqlStatData.get(TOTAL_TIME));
        }

        if (!ObjectUtils.isEmpty(sqlStatData.get(CONCURRENT_MAX))) {
            builder.concurrentMax((Long) sqlStatData.get(CONCURRENT_MAX));
        }

        // The service name comes from App, not from the stat row, so every report from this
        // process carries the same service.
        builder.service(App.getServiceName());
        return builder.build();
    }


}
