/*
 * Builds the text for a count operation from its filter and the full name of its namespace;
 * support selects it with an instanceof check.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.read.impl;

import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.CountOperation;
import com.mongodb.operation.ReadOperation;

import org.bson.BsonDocument;
import org.springframework.stereotype.Component;

/**
 * see: {@link com.mongodb.operation.CountOperation}
 */
@Component
public class CountOperationParser implements ReadOperationParser<CountOperation> {
    @Override
    public String parse(CountOperation countOperation) {
        BsonDocument filter = countOperation.getFilter();
        // The filter has a getter, but the namespace is read reflectively from the field named
        // namespace; if that lookup yields null, getFullName throws a NullPointerException.
        MongoNamespace mongoNamespace = FieldUtils.get(countOperation, "namespace");
        return CommandUtils.basicCommand("count", mongoNamespace.getFullName(), filter);
    }

    @Override
    public boolean support(ReadOperation readOperation) {
        return readOperation instanceof CountOperation;
    }


}
