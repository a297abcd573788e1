/*
 * Summarises a delete operation as JSON holding its full namespace and the masked filter of its
 * first request.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.bulk.DeleteRequest;
import com.mongodb.operation.DeleteOperation;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DeleteOperationParser extends WriteOperationParser<DeleteOperation> {

    @Override
    public String parse(DeleteOperation deleteOperation) {
        MongoNamespace namespace = deleteOperation.getNamespace();
        List<DeleteRequest> deleteRequests = deleteOperation.getDeleteRequests();
        int size = deleteRequests.size();
        // More than one request switches the label to batchDelete but still shows only the first
        // filter, e.g. three requests give {"batchDelete":"db.users","filter":{"age":"?"}}. An
        // empty request list makes get(0) throw.
        if (size > 1) {
            return CommandUtils.basicCommand("batchDelete", namespace.getFullName(), deleteRequests.get(0).getFilter());
        } else {
            return CommandUtils.basicCommand("delete", namespace.getFullName(), deleteRequests.get(0).getFilter());
        }
    }


}
