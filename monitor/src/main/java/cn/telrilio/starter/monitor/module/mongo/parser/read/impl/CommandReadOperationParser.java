/*
 * Renders a generic read command as text: parse pulls the command document and database name from
 * fields of the operation and hands them to the shared builder under the label readCommand, while
 * support matches by instanceof.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.read.impl;

import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.operation.CommandReadOperation;
import com.mongodb.operation.ReadOperation;

import org.bson.BsonDocument;
import org.springframework.stereotype.Component;

/**
 * command 命令执行
 */
@Component
public class CommandReadOperationParser implements ReadOperationParser<CommandReadOperation> {

    @Override
    public String parse(CommandReadOperation readOperation) {
        // Both values are read reflectively by field name rather than through accessors, so the
        // field names must match the driver class.
        BsonDocument cmd = FieldUtils.get(readOperation, "command");
        String databaseName = FieldUtils.get(readOperation, "databaseName");
        return CommandUtils.basicCommand("readCommand", databaseName, cmd);
    }

    @Override
    public boolean support(ReadOperation readOperation) {
        return readOperation instanceof CommandReadOperation;
    }
}
