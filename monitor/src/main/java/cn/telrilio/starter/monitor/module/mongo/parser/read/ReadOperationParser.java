package cn.telrilio.starter.monitor.module.mongo.parser.read;

import com.mongodb.operation.ReadOperation;

/**
 * Turns a kind of read operation into command text; support gates parse.
 */
public interface ReadOperationParser<T extends ReadOperation> {

    String parse(T op);

    boolean support(ReadOperation op);

}
