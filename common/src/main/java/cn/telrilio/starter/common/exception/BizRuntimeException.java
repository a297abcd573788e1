package cn.telrilio.starter.common.exception;

/**
 * A business failure carrying the code that is answered to the caller.
 */
public class BizRuntimeException extends RuntimeException {

    private final int code;

    public BizRuntimeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
