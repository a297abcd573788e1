/*
 * Turns a driver aggregate operation into command text for monitoring: support picks it by type,
 * and parse reads the namespace reflectively from the wrapped operation and pairs its full name
 * with the pipeline.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.read.impl;

import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.AggregateOperation;
import com.mongodb.operation.ReadOperation;

import org.springframework.stereotype.Component;

/**
 * see: {@link com.mongodb.operation.AggregateOperation}
 */
@Component
public class AggregateOperationParser implements ReadOperationParser<AggregateOperation> {
    @Override
    public String parse(AggregateOperation aggregateOperation) {
        // The namespace is read not through a getter but by the nested field path
        // wrapped.namespace, so this line depends on the driver keeping that field layout.
        MongoNamespace namespace = FieldUtils.get(aggregateOperation, "wrapped.namespace");
        return CommandUtils.aggregateCommand(namespace.getFullName(), aggregateOperation.getPipeline());
    }

    @Override
    public boolean support(ReadOperation readOperation) {
        return readOperation instanceof AggregateOperation;
    }
}
