/*
 * Formats a group operation as command text from its filter and the full name of its namespace,
 * both read through getters; support selects it with an instanceof check, and the result goes out
 * under the label group.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.read.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.GroupOperation;
import com.mongodb.operation.ReadOperation;

import org.bson.BsonDocument;
import org.springframework.stereotype.Component;

/**
 * see: {@link com.mongodb.operation.GroupOperation}
 * {@link com.mongodb.Mongo#getDefaultDBEncoder()} 默认编码器:
 * see: {@link com.mongodb.DefaultDBEncoder}
 */
@Component
public class GroupOperationParser implements ReadOperationParser<GroupOperation> {
    @Override
    public String parse(GroupOperation groupOperation) {
        BsonDocument filter = groupOperation.getFilter();
        MongoNamespace namespace = groupOperation.getNamespace();
        // Only the filter is passed to the builder, so no other part of the group operation
        // appears in the produced text.
        return CommandUtils.basicCommand("group", namespace.getFullName(), filter);
    }

    @Override
    public boolean support(ReadOperation readOperation) {
        return readOperation instanceof GroupOperation;
    }
}
