/*
 * Produces command text for listing collections, naming only the database the operation targets.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.read.impl;

import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.operation.ListCollectionsOperation;
import com.mongodb.operation.ReadOperation;

import org.springframework.stereotype.Component;

/**
 * see: {@link com.mongodb.operation.ListCollectionsOperation#getCommand()}
 */
@Component
public class ListCollectionsOperationParser implements ReadOperationParser<ListCollectionsOperation> {
    @Override
    public String parse(ListCollectionsOperation readOperation) {
        // The database name is read reflectively from the field databaseName and is the only
        // argument besides the label, so the text carries no filter.
        String databaseName = FieldUtils.get(readOperation, "databaseName");
        return CommandUtils.singleCommand("listCollections", databaseName);
    }

    @Override
    public boolean support(ReadOperation readOperation) {
        return readOperation instanceof ListCollectionsOperation;
    }
}
