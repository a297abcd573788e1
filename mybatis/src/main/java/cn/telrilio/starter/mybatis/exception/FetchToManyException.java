/*
 * Unchecked exception for a query whose result count reaches the configured limit.
 */
package cn.telrilio.starter.mybatis.exception;

/**
 * 单次查询结果过多
 */
public class FetchToManyException extends RuntimeException {

    public FetchToManyException(String message) {
        super(message);
    }

}
