/*
 * Turns a thrown exception into a ResultBo by asking each handler, in list order, whether it
 * supports the exception; the first match produces the result, and if none matches a generic
 * failure is returned.
 */
package cn.telrilio.starter.web.base.error;

import cn.telrilio.starter.common.model.ResultBo;

import java.util.List;

public class ErrorHandlerChain {
    private final List<ErrorHandler> errorHandlers;

    public ResultBo handle(Throwable throwable) {
        for (ErrorHandler errorHandler : errorHandlers) {
            if (errorHandler.support(throwable)) {
                // Because the handler is used as a raw type, support must only accept exceptions
                // assignable to that handler's type parameter, or this call fails with a
                // ClassCastException.
                return errorHandler.handle(throwable);
            }
        }
        return ResultBo.fail("系统异常，稍后重试!");
    }

    public ErrorHandlerChain(final List<ErrorHandler> errorHandlers) {
        this.errorHandlers = errorHandlers;
    }
}
