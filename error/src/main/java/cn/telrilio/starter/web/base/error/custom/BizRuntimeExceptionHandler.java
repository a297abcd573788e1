/*
 * Passes a business exception's own code and message straight into a failed ResultBo, without
 * logging.
 */
package cn.telrilio.starter.web.base.error.custom;

import cn.telrilio.starter.common.exception.BizRuntimeException;
import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.web.base.error.ErrorHandler;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * At LOWEST_PRECEDENCE - 999 this has the lowest order value of the handlers shown, so Spring
 * ordering ranks it first.
 */
@Order(Ordered.LOWEST_PRECEDENCE - 999)
public class BizRuntimeExceptionHandler implements ErrorHandler<BizRuntimeException> {


    @Override
    public boolean support(Throwable e) {
        return e instanceof BizRuntimeException;
    }

    @Override
    public ResultBo handle(BizRuntimeException e) {
        // Unlike most handlers here, the exception's code is carried into the result instead of
        // the default failure code.
        return ResultBo.fail(e.getCode(), e.getMessage());
    }
}
