/*
 * Renders a drop-database operation as a one-key JSON summary for monitoring, e.g. a database
 * named "shop" gives {"dropDatabase":"shop"}.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.operation.DropDatabaseOperation;

import org.springframework.stereotype.Component;

@Component
public class DropDatabaseOperationParser extends WriteOperationParser<DropDatabaseOperation> {

    /**
     * Reading the field reflectively ties this parser to the field name "databaseName" in the
     * driver's operation class.
     */
    @Override
    public String parse(DropDatabaseOperation writeOperation) {
        // The database name is read from a field by name and passed through unchanged.
        String databaseName = FieldUtils.get(writeOperation, "databaseName");
        return CommandUtils.singleCommand("dropDatabase", databaseName);
    }
}
