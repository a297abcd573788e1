/*
 * Base for parsers that each turn one kind of MongoDB WriteOperation into a string, with support()
 * picking operations by the type held in clazz.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.write;

import cn.telrilio.starter.common.util.ClassUtils;

import com.mongodb.operation.WriteOperation;

public abstract class WriteOperationParser<T extends WriteOperation> {

    private Class<T> clazz = ClassUtils.getClassGenericType(this.getClass(), 0);

    public abstract String parse(T writeOperation);

    public boolean support(WriteOperation writeOperation) {
        // Null is rejected, and subclasses of clazz also match.
        return writeOperation != null && clazz.isAssignableFrom(writeOperation.getClass());
    }

}
