/*
 * Handles two driver cursor classes, matched by class name instead of by type, and reports each as
 * a non-write carrying the cursor's count field.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.result.impl;

import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.result.ResultParser;

import org.springframework.stereotype.Component;

/**
 * see: {@link com.mongodb.operation.MapReduceWithInlineResultsOperation#execute(AsyncReadBinding, SingleResultCallback)}
 * see: {@link com.mongodb.operation.MapReduceInlineResultsCursor} (MapReduce)
 * see: {@link com.mongodb.operation.QueryBatchCursor} (AggregateOperation)
 */
@Component
public class SpecialClassResultParser extends ResultParser<String> {

    private static final String QUERY_BATCH_CURSOR = "com.mongodb.operation.QueryBatchCursor";
    private static final String RESULTS_CURSOR = "com.mongodb.operation.MapReduceInlineResultsCursor";

    @Override
    public Pair<Boolean, Long> parse(Object result) {
        // The count is read reflectively as an Integer and widened to long; a null field value
        // would fail when unboxed by the cast.
        Integer count = FieldUtils.get(result, "count");
        return new Pair<>(false, (long) count);
    }

    @Override
    public boolean support(Object result) {
        if (result == null) {
            return false;
        }
        String className = result.getClass().getName();

        // Exact class-name matches replace the inherited assignability check, so subclasses are
        // not accepted and the String type argument plays no part in selection.
        return QUERY_BATCH_CURSOR.equals(className) || RESULTS_CURSOR.equals(className);
    }
}
