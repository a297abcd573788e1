/*
 * Registers distinct operations as supported read operations while producing no command text for
 * them.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.read.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;

import com.mongodb.operation.DistinctOperation;
import com.mongodb.operation.ReadOperation;

import org.springframework.stereotype.Component;

/**
 * see: {@link com.mongodb.operation.DistinctOperation}
 */
@Component
public class DistinctOperationParser implements ReadOperationParser<DistinctOperation> {
    /**
     * Every distinct operation yields null here, so any caller of parse has to handle a null
     * string.
     */
    @Override
    public String parse(DistinctOperation readOperation) {
        // distinct 操作不生成命令文本
        return null;
    }

    @Override
    public boolean support(ReadOperation readOperation) {
        return readOperation instanceof DistinctOperation;
    }
}
