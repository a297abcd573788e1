/*
 * Answers an unreadable request body with a fixed failure message, logging the underlying detail
 * at warn level.
 */
package cn.telrilio.starter.web.base.error.custom;

import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.web.base.error.ErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.converter.HttpMessageNotReadableException;

@Order(Ordered.LOWEST_PRECEDENCE - 15)
public class HttpMessageNotReadableExceptionHandler implements ErrorHandler<HttpMessageNotReadableException> {
    private static final Logger log = LoggerFactory.getLogger(HttpMessageNotReadableExceptionHandler.class);


    @Override
    public boolean support(Throwable e) {
        return e instanceof HttpMessageNotReadableException;
    }

    @Override
    public ResultBo handle(HttpMessageNotReadableException e) {
        // The parse detail goes only to the log, so the client never sees the text of the
        // underlying parser error.
        log.warn("Request body format error:{}", e.getLocalizedMessage());
        // The response text is the same whatever caused the body to be unreadable.
        return ResultBo.fail("请求体格式错误");
    }
}
