/*
 * Summarizes an update operation as JSON with its namespace, masked filter and modify documents
 * and upsert flag, in the same shape as the update branch of CommandUtils.writeRequestCommand.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.bulk.UpdateRequest;
import com.mongodb.operation.UpdateOperation;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class UpdateOperationParser extends WriteOperationParser<UpdateOperation> {


    @Override
    public String parse(UpdateOperation updateOperation) {
        // Unlike the reflective parsers, the requests and namespace come from the operation's
        // public getters.
        List<UpdateRequest> updateRequests = updateOperation.getUpdateRequests();
        MongoNamespace namespace = updateOperation.getNamespace();
        int size = updateRequests.size();
        // Only the first request's filter and update are rendered; any size above one is reported
        // as "batchUpdate". An empty list throws at get(0).
        if (size > 1) {
            return CommandUtils.updateCommand("batchUpdate", namespace.getFullName(), updateRequests.get(0).getFilter(),
                    updateRequests.get(0).getUpdate(), updateRequests.get(0).isUpsert());
        } else {
            // A single request with filter {status: "A"}, update {$set: {qty: 5}} and upsert false
            // on "shop.orders" gives
            // {"update":"shop.orders","filter":{"status":"?"},"modify":{"$set":{"qty":"?"}},"upsert":false}.
            return CommandUtils.updateCommand("update", namespace.getFullName(), updateRequests.get(0).getFilter(),
                    updateRequests.get(0).getUpdate(), updateRequests.get(0).isUpsert());
        }
    }

}
