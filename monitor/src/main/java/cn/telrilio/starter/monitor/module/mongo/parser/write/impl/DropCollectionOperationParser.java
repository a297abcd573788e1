/*
 * Summarises a drop-collection operation as a single-entry JSON object keyed dropCollection, whose
 * value is the full namespace.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.DropCollectionOperation;

import org.springframework.stereotype.Component;

@Component
public class DropCollectionOperationParser extends WriteOperationParser<DropCollectionOperation> {

    @Override
    public String parse(DropCollectionOperation writeOperation) {
        // The namespace is read by field name through FieldUtils. If it is null, the entry's value
        // is null and the call does not fail.
        MongoNamespace namespace = FieldUtils.get(writeOperation, "namespace");
        String collection = namespace == null ? null : namespace.getFullName();
        return CommandUtils.singleCommand("dropCollection", collection);
    }
}
