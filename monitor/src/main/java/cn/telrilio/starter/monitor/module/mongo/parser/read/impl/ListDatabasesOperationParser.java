/*
 * Emits a fixed command text for list-databases operations, taking nothing from the operation
 * itself.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.read.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.operation.ListDatabasesOperation;
import com.mongodb.operation.ReadOperation;

import org.springframework.stereotype.Component;

/**
 * see:{@link com.mongodb.operation.ListDatabasesOperation#getCommand(ConnectionDescription)}
 */
@Component
public class ListDatabasesOperationParser implements ReadOperationParser<ListDatabasesOperation> {
    @Override
    public String parse(ListDatabasesOperation readOperation) {
        // An empty string is passed as the target because listing databases is not scoped to one
        // database, so every call yields the same text.
        return CommandUtils.singleCommand("listDatabases", "");
    }

    @Override
    public boolean support(ReadOperation readOperation) {
        return readOperation instanceof ListDatabasesOperation;
    }
}
