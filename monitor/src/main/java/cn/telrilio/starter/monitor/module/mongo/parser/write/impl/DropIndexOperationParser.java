/*
 * Renders a drop-index operation as a one-key JSON summary whose value joins the collection's full
 * namespace and the index name with a dot.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write.impl;

import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;
import cn.telrilio.starter.monitor.module.mongo.util.CommandUtils;

import com.mongodb.MongoNamespace;
import com.mongodb.operation.DropIndexOperation;

import org.springframework.stereotype.Component;

@Component
public class DropIndexOperationParser extends WriteOperationParser<DropIndexOperation> {

    @Override
    public String parse(DropIndexOperation writeOperation) {
        String index = FieldUtils.get(writeOperation, "indexName");
        // Both values come from fields read by name; a null namespace throws NullPointerException
        // at getFullName, while a null index name renders as the text "null".
        MongoNamespace namespace = FieldUtils.get(writeOperation, "namespace");
        // The index name is appended to the full namespace, e.g. "shop.orders" and "sku_1" give
        // "shop.orders.sku_1".
        return CommandUtils.singleCommand("dropIndex", namespace.getFullName() + "." + index);
    }
}
