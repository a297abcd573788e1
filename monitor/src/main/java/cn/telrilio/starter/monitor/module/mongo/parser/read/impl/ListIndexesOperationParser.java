/*
 * Builds command text for listing the indexes of one collection from the namespace held by the
 * operation.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.read.impl;

import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.ListIndexesOperation;
import com.mongodb.operation.ReadOperation;

import org.springframework.stereotype.Component;

/**
 * {@link ListIndexesOperation#getCommand()}
 */
@Component
public class ListIndexesOperationParser implements ReadOperationParser<ListIndexesOperation> {
    @Override
    public String parse(ListIndexesOperation readOperation) {
        MongoNamespace namespace = FieldUtils.get(readOperation, "namespace");
        // The namespace is fetched reflectively from the field named namespace, and its full name,
        // database and collection joined by a dot, is the single argument after the label.
        return CommandUtils.singleCommand("listIndexes", namespace.getFullName());
    }

    @Override
    public boolean support(ReadOperation readOperation) {
        return readOperation instanceof ListIndexesOperation;
    }
}
