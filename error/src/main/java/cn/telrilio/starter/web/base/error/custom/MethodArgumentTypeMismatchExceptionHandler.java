/*
 * Answers a request argument that could not be converted to the declared type with a fixed failure
 * message.
 */
package cn.telrilio.starter.web.base.error.custom;

import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.web.base.error.ErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

@Order(Ordered.LOWEST_PRECEDENCE - 12)
public class MethodArgumentTypeMismatchExceptionHandler implements ErrorHandler<MethodArgumentTypeMismatchException> {
    private static final Logger log = LoggerFactory.getLogger(MethodArgumentTypeMismatchExceptionHandler.class);


    @Override
    public boolean support(Throwable e) {
        return e instanceof MethodArgumentTypeMismatchException;
    }

    @Override
    public ResultBo handle(MethodArgumentTypeMismatchException e) {
        // The whole exception, including its stack trace, is logged at error level, while the
        // client receives only the generic text below.
        log.error("请求参数格式错误:", e);
        return ResultBo.fail("请求参数格式错误");
    }
}
