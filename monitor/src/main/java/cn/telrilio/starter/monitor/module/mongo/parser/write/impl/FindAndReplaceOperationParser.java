/*
 * Summarises a find-and-replace operation as JSON: the namespace, the masked filter, the sort with
 * real values, and the replacement document with every value masked.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.FindAndReplaceOperation;

import org.springframework.stereotype.Component;

@Component
public class FindAndReplaceOperationParser extends WriteOperationParser<FindAndReplaceOperation> {

    @Override
    public String parse(FindAndReplaceOperation findAndReplaceOperation) {
        MongoNamespace namespace = findAndReplaceOperation.getNamespace();
        // A null sort becomes an empty object here, unlike basicCommand, which leaves the sort
        // out.
        return CommandUtils.findAndReplaceCommand(namespace.getFullName(), findAndReplaceOperation.getFilter(),
                findAndReplaceOperation.getSort(), findAndReplaceOperation.getReplacement());
    }
}
