/*
 * Catch-all handler that logs the unwrapped underlying exception and returns a generic failure
 * message for any throwable.
 */
package cn.telrilio.starter.web.base.error.custom;

import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.common.util.ExceptionUtils;
import cn.telrilio.starter.web.base.error.ErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * LOWEST_PRECEDENCE ranks this last, so the more specific handlers are ordered ahead of it.
 */
@Order(Ordered.LOWEST_PRECEDENCE)
public class ThrowableHandler implements ErrorHandler<Throwable> {
    private static final Logger log = LoggerFactory.getLogger(ThrowableHandler.class);


    @Override
    public boolean support(Throwable e) {
        // This is true for every non-null throwable, so any handler placed after this one in the
        // chain is never reached.
        return e instanceof Throwable;
    }

    @Override
    public ResultBo handle(Throwable e) {
        //获取真正的异常
        Throwable realException = ExceptionUtils.getRealException(e);
        // The unwrapped exception is logged rather than the wrapper, so the stack trace shows the
        // underlying cause.
        log.error("Internal error:", realException);
        return ResultBo.fail("网络异常");
    }
}
