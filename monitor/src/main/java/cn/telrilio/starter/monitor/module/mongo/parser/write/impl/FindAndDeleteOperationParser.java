/*
 * Summarises a find-and-delete operation as JSON with the full namespace, the filter with its
 * values masked, and the sort with its real values.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.FindAndDeleteOperation;

import org.springframework.stereotype.Component;

@Component
public class FindAndDeleteOperationParser extends WriteOperationParser<FindAndDeleteOperation> {

    @Override
    public String parse(FindAndDeleteOperation findAndDeleteOperation) {
        MongoNamespace namespace = findAndDeleteOperation.getNamespace();
        // The sort entry is left out when getSort() returns null.
        return CommandUtils.basicCommand("findAndDelete", namespace.getFullName(), findAndDeleteOperation.getFilter(), findAndDeleteOperation.getSort());
    }
}
