/*
 * Summarises a find-and-update operation as JSON with the full namespace, the masked filter, the
 * unmasked sort, and the update document under the modify key with its values masked.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.FindAndUpdateOperation;

import org.springframework.stereotype.Component;

@Component
public class FindAndUpdateOperationParser extends WriteOperationParser<FindAndUpdateOperation> {

    @Override
    public String parse(FindAndUpdateOperation findAndUpdateOperation) {
        MongoNamespace namespace = findAndUpdateOperation.getNamespace();
        // A null sort is written as an empty object.
        return CommandUtils.findAndUpdateCommand(namespace.getFullName(), findAndUpdateOperation.getFilter(),
                findAndUpdateOperation.getSort(), findAndUpdateOperation.getUpdate());
    }
}
