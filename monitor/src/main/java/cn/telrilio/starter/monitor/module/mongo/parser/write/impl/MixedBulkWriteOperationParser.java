/*
 * Summarises a mixed bulk write by handing its namespace and request list to
 * CommandUtils.writeRequestCommand, which describes the whole batch from the type and contents of
 * its first request.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.bulk.WriteRequest;
import com.mongodb.operation.MixedBulkWriteOperation;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MixedBulkWriteOperationParser extends WriteOperationParser<MixedBulkWriteOperation> {

    @Override
    public String parse(MixedBulkWriteOperation mixedBulkWriteOperation) {
        List<? extends WriteRequest> writeRequests = mixedBulkWriteOperation.getWriteRequests();
        MongoNamespace namespace = mixedBulkWriteOperation.getNamespace();
        // Requests after the first, including those of other types, are not reflected in the
        // result.
        return CommandUtils.writeRequestCommand(namespace.getFullName(), writeRequests);
    }

}
