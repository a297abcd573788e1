/*
 * Describes a find operation as command text built from its filter, sort and namespace, all taken
 * through public getters rather than reflection.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.read.impl;

import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.FindOperation;
import com.mongodb.operation.ReadOperation;

import org.bson.BsonDocument;
import org.springframework.stereotype.Component;

/**
 * see: {@link com.mongodb.operation.FindOperation}
 * see: {@link com.mongodb.client.internal.MongoIterableImpl}
 */
@Component
public class FindOperationParser implements ReadOperationParser<FindOperation> {
    @Override
    public String parse(FindOperation findOperation) {

        BsonDocument filter = findOperation.getFilter();
        BsonDocument sort = findOperation.getSort();
        MongoNamespace mongoNamespace = findOperation.getNamespace();

        // Filter and sort go to the builder in that order, after the label find and the
        // collection's full name.
        return CommandUtils.basicCommand("find", mongoNamespace.getFullName(), filter, sort);

    }

    @Override
    public boolean support(ReadOperation readOperation) {
        // Matching is by instanceof, so subclasses of FindOperation are handled here too.
        return readOperation instanceof FindOperation;
    }
}
