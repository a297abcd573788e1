/*
 * Maps a Long result to a non-write flag and a count clipped to 0 or 1.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.result.impl;

import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.monitor.module.mongo.parser.result.ResultParser;

import org.springframework.stereotype.Component;

/**
 * see: {@link com.mongodb.operation.CountOperation}
 * see: {@link com.mongodb.operation.DistinctOperation}
 */
@Component
public class NumberResultParser extends ResultParser<Long> {
    @Override
    public Pair<Boolean, Long> parse(Object result) {
        Long count = (Long) result;
        // Any positive value becomes 1, so a count of 42 gives (false, 1); zero or a negative
        // value gives (false, 0).
        if (count > 0) {
            return new Pair<>(false, 1L);
        }
        return new Pair<>(false, 0L);
    }
}
