/*
 * Sends a MongoDB operation or result to the first Spring-injected parser that accepts it, using
 * that parser's support check. The order of each list decides which parser wins when several
 * accept the same object.
 */
package cn.telrilio.starter.monitor.module.mongo.parser;

import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.parser.result.ResultParser;
import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;

import com.mongodb.operation.ReadOperation;
import com.mongodb.operation.WriteOperation;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class MongoParser {

    private final List<WriteOperationParser> writeOperationParserList;
    private final List<ReadOperationParser> readOperationParserList;
    private final List<ResultParser> resultParserList;

    /**
     * Returns the command text for a read or write operation. It returns null when the object is
     * neither kind or when no parser in the matching list supports it.
     */
    public String parseExecuteCommand(Object operation) {
        if (operation instanceof ReadOperation) {
            for (ReadOperationParser parser : readOperationParserList) {
                if (parser.support((ReadOperation) operation)) {
                    // Raw casts are used because each parser is generic over its own operation
                    // subtype.
                    return parser.parse((ReadOperation)operation);
                }
            }
        } else if (operation instanceof WriteOperation) {
            for (WriteOperationParser parser : writeOperationParserList) {
                if (parser.support((WriteOperation) operation)) {
                    return parser.parse((WriteOperation) operation);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first supporting parser's pair. If no parser accepts the result, it falls back
     * to false and 0.
     */
    public Pair<Boolean, Long> parseResult(Object result) {
        for (ResultParser parser : resultParserList) {
            if (parser.support(result)) {
                return parser.parse(result);
            }
        }
        return new Pair<>(false, 0L);
    }
}
