/*
 * Reports an HTTP method that the matched endpoint does not accept, naming that method both in an
 * error log entry and in the failure message.
 */
package cn.telrilio.starter.web.base.error.custom;

import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.web.base.error.ErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.HttpRequestMethodNotSupportedException;

@Order(Ordered.LOWEST_PRECEDENCE - 14)
public class HttpRequestMethodNotSupportedExceptionHandler implements ErrorHandler<HttpRequestMethodNotSupportedException> {
    private static final Logger log = LoggerFactory.getLogger(HttpRequestMethodNotSupportedExceptionHandler.class);


    @Override
    public boolean support(Throwable e) {
        return e instanceof HttpRequestMethodNotSupportedException;
    }

    @Override
    public ResultBo handle(HttpRequestMethodNotSupportedException e) {
        // The method name comes from the exception and is used twice below; a null name is printed
        // as "null" by both the logger and String.format.
        String method = e.getMethod();
        log.error("No support {} request mode", method);
        // For a PUT request the message becomes "不支持PUT请求方式".
        return ResultBo.fail(String.format("不支持%s请求方式", method));
    }
}
