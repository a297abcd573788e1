/*
 * Reduces a bulk write result to a write flag and a single count, picking the first non-zero of
 * the deleted, inserted and modified counts.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.result.impl;

import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.monitor.module.mongo.parser.result.ResultParser;

import com.mongodb.bulk.BulkWriteResult;

import org.springframework.stereotype.Component;

/**
 * see: {@link com.mongodb.operation.MixedBulkWriteOperation}
 */
@Component
public class BulkWriteResultParser extends ResultParser<BulkWriteResult> {

    @Override
    public Pair<Boolean, Long> parse(Object result) {
        BulkWriteResult bulkWriteResult = (BulkWriteResult) result;
        // The checks run in a fixed order and only one count is kept: with 2 deleted and 3
        // inserted the result is (true, 2). If all three are zero, the matched count is reported
        // as a non-write.
        if (bulkWriteResult.getDeletedCount() != 0) {
            return new Pair<>(true, (long) bulkWriteResult.getDeletedCount());
        } else if (bulkWriteResult.getInsertedCount() != 0) {
            return new Pair<>(true, (long) bulkWriteResult.getInsertedCount());
        } else if (bulkWriteResult.getModifiedCount() != 0) {
            return new Pair<>(true, (long) bulkWriteResult.getModifiedCount());
        } else {
            return new Pair<>(false, (long) bulkWriteResult.getMatchedCount());
        }
    }
}
