/*
 * Turns a value returned by the Mongo driver into a pair of a boolean flag and a long count. Bulk
 * write results and Long values are recognised by type, and two cursor types by class name. A null
 * value gives (false, 0), and any other type also gives (false, 0) after logging a warning.
 */
package cn.telrilio.starter.monitor.module.mongo.util;

import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.common.util.java.FieldUtils;

import com.mongodb.bulk.BulkWriteResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ResultTools {

    private static final Logger log = LoggerFactory.getLogger(ResultTools.class);

    /**
     * Cursors are matched by exact class name, so a subclass or any other cursor type falls
     * through to the warning branch.
     */
    private static final String QUERY_BATCH_CURSOR = "com.mongodb.operation.QueryBatchCursor";
    private static final String RESULTS_CURSOR = "com.mongodb.operation.MapReduceInlineResultsCursor";

    /**
     * resolve mongo driver return result
     */
    public static Pair<Boolean, Long> resolve(Object result) {
        if (result == null) {
            return new Pair<>(false, 0L);
        }
        String className = result.getClass().getName();
        if (result instanceof BulkWriteResult) {
            BulkWriteResult bulkWriteResult = (BulkWriteResult) result;
            // Counts are checked in the order deleted, inserted, modified, and the first non-zero
            // one is returned with true; for example, 0 deleted and 3 inserted gives (true, 3)
            // whatever the modified count is.
            if (bulkWriteResult.getDeletedCount() != 0) {
                return new Pair<>(true, (long) bulkWriteResult.getDeletedCount());
            } else if (bulkWriteResult.getInsertedCount() != 0) {
                return new Pair<>(true, (long) bulkWriteResult.getInsertedCount());
            } else if (bulkWriteResult.getModifiedCount() != 0) {
                return new Pair<>(true, (long) bulkWriteResult.getModifiedCount());
            } else {
                // When nothing was deleted, inserted or modified, the matched count is returned
                // with false.
                return new Pair<>(false, (long) bulkWriteResult.getMatchedCount());
            }
        } else if (result instanceof Long) {
            Long count = (Long) result;
            if (count > 0) {
                return new Pair<>(false, 1L);
            } else {
                return new Pair<>(false, 0L);
            }
        } else if (QUERY_BATCH_CURSOR.equals(className) || RESULTS_CURSOR.equals(className)) {
            // The count is read reflectively from the cursor's field named count and widened to
            // long.
            Integer count = FieldUtils.get(result, "count");
            return new Pair<>(false, (long) count);
        } else {
            log.warn("No find match type:{} return zero!!!", result.getClass().getName());
            return new Pair<>(false, 0L);
        }
    }
}
