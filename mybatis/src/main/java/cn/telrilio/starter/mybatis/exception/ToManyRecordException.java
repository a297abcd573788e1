/*
 * Unchecked exception signalling that a select reached the configured row limit.
 */
package cn.telrilio.starter.mybatis.exception;

public class ToManyRecordException extends RuntimeException {

    public ToManyRecordException(String message) {
        super(message);
    }
}
