/*
 * Answers a request for which no handler matched with a 404-coded failure, logging the requested
 * URL at error level.
 */
package cn.telrilio.starter.web.base.error.custom;

import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.web.base.error.ErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.servlet.NoHandlerFoundException;

@Order(Ordered.LOWEST_PRECEDENCE - 9)
public class NoHandlerFoundExceptionHandler implements ErrorHandler<NoHandlerFoundException> {
    private static final Logger log = LoggerFactory.getLogger(NoHandlerFoundExceptionHandler.class);


    @Override
    public boolean support(Throwable e) {
        return e instanceof NoHandlerFoundException;
    }

    @Override
    public ResultBo handle(NoHandlerFoundException e) {
        log.error("No handler found for:{}", e.getRequestURL());
        // Unlike most handlers, this passes an explicit code, 404, rather than relying on the
        // default failure code.
        return ResultBo.fail(404, "请求地址找不到");
    }
}
