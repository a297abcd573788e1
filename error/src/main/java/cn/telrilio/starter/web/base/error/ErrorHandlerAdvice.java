/*
 * Routes Spring MVC exception handling into the ErrorHandlerChain. The chain alone decides the
 * response body, and the advice only copies the code into a header.
 */
package cn.telrilio.starter.web.base.error;

import cn.telrilio.starter.common.constant.SpringConst;
import cn.telrilio.starter.common.model.ResultBo;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers any controller exception with the chain's result as JSON, its code also in the
 * {@link SpringConst#RESULT_CODE} header.
 */
@RestControllerAdvice
public class ErrorHandlerAdvice {

    private final ErrorHandlerChain errorHandlerChain;

    public ErrorHandlerAdvice(ErrorHandlerChain errorHandlerChain) {
        this.errorHandlerChain = errorHandlerChain;
    }

    @ExceptionHandler(Throwable.class)
    public ResultBo handle(Throwable e, HttpServletResponse response) {
        ResultBo result = errorHandlerChain.handle(e);
        // The chain must return a non-null result. Its code is sent as decimal text, so a code of
        // 3 goes out as "3".
        response.setHeader(SpringConst.RESULT_CODE, String.valueOf(result.getCode()));
        return result;
    }
}
