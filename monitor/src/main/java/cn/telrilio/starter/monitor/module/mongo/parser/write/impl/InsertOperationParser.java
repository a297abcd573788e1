/*
 * Summarises an insert operation as JSON holding the full namespace and the first inserted
 * document with its values masked.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.bulk.InsertRequest;
import com.mongodb.operation.InsertOperation;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class InsertOperationParser extends WriteOperationParser<InsertOperation> {

    @Override
    public String parse(InsertOperation insertOperation) {
        List<InsertRequest> insertRequests = insertOperation.getInsertRequests();
        MongoNamespace namespace = insertOperation.getNamespace();
        int size = insertRequests.size();
        // Only the first document is shown. More than one request changes the label to
        // batchInsert, e.g. {"batchInsert":"db.users","value":{"name":"?"}}. An empty request list
        // makes get(0) throw.
        if (size > 1) {
            return CommandUtils.valCommand("batchInsert", namespace.getFullName(), insertRequests.get(0).getDocument());
        } else {
            return CommandUtils.valCommand("insert", namespace.getFullName(), insertRequests.get(0).getDocument());
        }
    }
}
