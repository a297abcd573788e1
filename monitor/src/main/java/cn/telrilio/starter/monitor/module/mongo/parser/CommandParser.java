/*
 * Turns a MongoDB operation or its result into monitoring data by handing it to the first injected
 * parser that claims support, falling back to a fixed value when none does.
 */
package cn.telrilio.starter.monitor.module.mongo.parser;

import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.monitor.module.mongo.parser.read.ReadOperationParser;
import cn.telrilio.starter.monitor.module.mongo.parser.result.ResultParser;
import cn.telrilio.starter.monitor.module.mongo.parser.write.WriteOperationParser;

import com.mongodb.operation.ReadOperation;
import com.mongodb.operation.WriteOperation;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class CommandParser {
	
	/**
	 * Each list is walked in its own order and the first parser whose support check passes wins,
	 * so list order sets priority.
	 */
	private final List<WriteOperationParser> writeOperationProviderList;
	private final List<ReadOperationParser> readOperationProviderList;
	private final List<ResultParser> resultParserList;
	
	public String parseExecuteCommand(Object operation) {
        // An object implementing both ReadOperation and WriteOperation is only tried against the
        // read parsers.
        if (operation instanceof ReadOperation) {
            for (ReadOperationParser provider : readOperationProviderList) {
                if (provider.support((ReadOperation) operation)) {
                    return provider.parse((ReadOperation) operation);
                }
            }
        } else if (operation instanceof WriteOperation) {
            for (WriteOperationParser provider : writeOperationProviderList) {
                if (provider.support((WriteOperation) operation)) {
                    return provider.parse((WriteOperation) operation);
                }
            }
        }
        // Reached for input that is neither operation type, or when no parser supports it, so
        // callers get null.
        return null;
    }
	
	public Pair<Boolean, Long> parseResult(Object result) {
		for (ResultParser parser : resultParserList) {
			if(parser.support(result)) {
				return parser.parse(result);
			}
		}
		// Default pair of false and 0 when no result parser supports the input.
		return new Pair<Boolean, Long>(false, 0L);
	}

}
