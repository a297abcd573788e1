/*
 * Aggregates Mongo samples per distinct command text in memory until the upload job drains them.
 * updateMetric keys each sample by the MD5 of the command, creating an entry on first sight and
 * folding later samples into it, while getAndReset swaps in a fresh map and converts the old
 * entries to MongoBo objects. The map is the only shared state, written by query threads and
 * swapped by the reporting thread.
 */
package cn.telrilio.starter.monitor.module.mongo;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.common.util.java.MD5Utils;
import cn.telrilio.starter.monitor.module.mongo.model.MongoBo;
import cn.telrilio.starter.monitor.module.mongo.model.SafeMongoMetric;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.CollectionUtils;

public class MongoMetricHolder {

    /**
     * Volatile so query threads see the replacement map installed by getAndReset; keys are command
     * MD5 digests.
     */
    private volatile ConcurrentHashMap<String, SafeMongoMetric> metricCache = new ConcurrentHashMap<>();

    private static final MongoMetricHolder INSTANCE = new MongoMetricHolder();

    private MongoMetricHolder() {
    }

    public static MongoMetricHolder getInstance() {
        return INSTANCE;
    }

    /**
     * 更新指标信息
     *
     * @param command          具体语句
     * @param success          语句是否执行成功
     * @param duration         执行时间
     * @param effectedRowCount 影响的行数
     * @param fetchRowCount    拉取的行数
     */
    public void updateMetric(String command, boolean success, long duration, long effectedRowCount, long fetchRowCount) {
        String md5 = MD5Utils.encrypt(command);
        SafeMongoMetric metric = metricCache.get(md5);
        if (metric != null) {
            updateMetric(success, duration, effectedRowCount, fetchRowCount, metric);
            return;
        }

        // 新插入语句信息
        metric = createMetric(command, success, duration, effectedRowCount, fetchRowCount);
        // 写入map中
        metric = metricCache.putIfAbsent(md5, metric);
        // putIfAbsent returns null when this thread's entry went in, and that entry already
        // counted the sample, so the null-guarded update does nothing; if another thread inserted
        // first, its entry is returned and this sample is added to it.
        updateMetric(success, duration, effectedRowCount, fetchRowCount, metric);
    }

    private SafeMongoMetric createMetric(String command, boolean success, long duration, long effectedRowCount, long fetchRowCount) {
        SafeMongoMetric metric = new SafeMongoMetric();
        metric.setCommand(command);
        metric.increaseExecuteCount();
        metric.increaseFetchRowCount(fetchRowCount);
        metric.increaseEffectedRowCount(effectedRowCount);
        metric.increaseTotalTime(duration);
        if (!success) {
            metric.increaseErrorCount();
        }
        // 最大最小执行时间相等
        metric.setMaxTimespan(duration);
        metric.setMinTimespan(duration);
        return metric;
    }

    /**
     * Folds one sample into an existing entry; e.g. an entry created from a 5 ms success that then
     * takes a 9 ms failure ends with execute count 2, error count 1, total 14, max 9 and min 5.
     */
    private void updateMetric(boolean success, long duration, long effectedRowCount, long fetchRowCount,
                              SafeMongoMetric metric) {
        if (metric != null) {
            metric.increaseExecuteCount();
            metric.increaseFetchRowCount(fetchRowCount);
            metric.increaseEffectedRowCount(effectedRowCount);
            metric.increaseTotalTime(duration);
            if (!success) {
                metric.increaseErrorCount();
            }
            // 更新最大最小执行时间
            metric.updateMaxTimespan(duration);
            metric.updateMinTimespan(duration);
        }
    }

    public List<MongoBo> getAndReset() {
        Map<String, SafeMongoMetric> temp = metricCache;
        // Each call starts a new reporting window: the old map is detached and returned as DTOs,
        // so counts cover one interval rather than accumulating.
        metricCache = new ConcurrentHashMap<>(100);
        Collection<SafeMongoMetric> metricList = temp.values();
        if (CollectionUtils.isEmpty(metricList)) {
            return Collections.emptyList();
        }
        List<MongoBo> list = new LinkedList<>();
        for (SafeMongoMetric metric : metricList) {
            list.add(convertToDto(metric));
        }
        return list;
    }

    /**
     * Collapses each counter to a plain total with sum() and stamps the service name from App.
     */
    private MongoBo convertToDto(SafeMongoMetric metric) {
        MongoBo mongoBo = new MongoBo();
        mongoBo.setCommand(metric.getCommand());
        mongoBo.setExecuteCount(metric.getExecuteCount().sum());
        mongoBo.setErrorCount(metric.getErrorCount().sum());
        mongoBo.setEffectedRowCount(metric.getEffectedRowCount().sum());
        mongoBo.setFetchRowCount(metric.getFetchRowCount().sum());
        mongoBo.setMaxTimespan(metric.getMaxTimespan());
        mongoBo.setMinTimespan(metric.getMinTimespan());
        mongoBo.setService(App.getServiceName());
        mongoBo.setTotalTime(metric.getTotalTime().sum());
        return mongoBo;
    }
}
