/*
 * Summarises a generic write command as JSON labelled writeCommand, holding the database name and
 * the command document with its values masked.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.operation.CommandWriteOperation;

import org.bson.BsonDocument;
import org.springframework.stereotype.Component;

@Component
public class CommandWriteOperationParser extends WriteOperationParser<CommandWriteOperation> {

    @Override
    public String parse(CommandWriteOperation writeOperation) {
        // The command and the database name are read by field name through FieldUtils, not through
        // getters.
        BsonDocument cmd = FieldUtils.get(writeOperation, "command");
        String databaseName = FieldUtils.get(writeOperation, "databaseName");
        // The database name fills the collection slot of valCommand.
        return CommandUtils.valCommand("writeCommand", databaseName, cmd);
    }

}
