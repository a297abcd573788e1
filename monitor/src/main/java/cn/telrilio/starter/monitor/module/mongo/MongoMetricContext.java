/*
 * Receives the calls injected into the Mongo executor: before() stamps the start time in a
 * per-thread slot, collect() turns the operation and its outcome into one sample for
 * MongoMetricHolder, and after() clears the slot. The three must run in that order on the same
 * thread so the elapsed time covers just that call.
 */
package cn.telrilio.starter.monitor.module.mongo;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.monitor.module.mongo.parser.MongoParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mongo监控指标收集
 */
public class MongoMetricContext {

    private static final Logger log = LoggerFactory.getLogger(MongoMetricContext.class);

    private static final ThreadLocal<Long> TIME_THREAD_LOCAL = new ThreadLocal<>();

    public static void before() {
        TIME_THREAD_LOCAL.set(System.currentTimeMillis());
    }

    public static void collect(Object operation, Object result, Throwable throwable) {
        // Metrics stay on unless ishow.metric.mongo.enable is false; the check is made on each
        // call.
        Boolean hasOpen = App.getProperty("ishow.metric.mongo.enable", Boolean.class, true);
        if (!hasOpen) {
            return;
        }
        try {
            MongoParser parser = App.getBean(MongoParser.class);
            // 解析执行的命令
            String command = parser.parseExecuteCommand(operation);
            // key表示result是否是写入结果，value表示影响或者返回的行数
            Pair<Boolean, Long> pair = parser.parseResult(result);
            // 执行时长
            Long startTime = TIME_THREAD_LOCAL.get();
            // 影响的行数
            long effectedRowCount = 0;
            // 返回的记录数
            long fetchRowCount = 0;
            // 执行状态
            boolean success = true;
            // A write result fills only the affected count and a read result only the fetch count,
            // e.g. (true, 3) gives affected 3 and fetched 0.
            if (pair.getKey()) {
                effectedRowCount = pair.getValue();
            } else {
                fetchRowCount = pair.getValue();
            }
            if (throwable != null) {
                success = false;
            }
            MongoMetricHolder.getInstance().updateMetric(command, success, System.currentTimeMillis() - startTime, effectedRowCount, fetchRowCount);
        } catch (Exception e) {
            // Failures are logged and swallowed so collection never changes the outcome of the
            // wrapped Mongo call.
            log.error("Fail to collect mongo metric to memory!! error detail:", e);
        }
    }

    public static void after() {
        TIME_THREAD_LOCAL.remove();
    }
}
