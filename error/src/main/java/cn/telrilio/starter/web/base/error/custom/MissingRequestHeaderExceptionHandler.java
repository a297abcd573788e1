/*
 * Reports a required request header that is missing, naming the header in a warning log entry and
 * in the failure message returned to the client.
 */
package cn.telrilio.starter.web.base.error.custom;

import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.web.base.error.ErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.MissingRequestHeaderException;

@Order(Ordered.LOWEST_PRECEDENCE - 11)
public class MissingRequestHeaderExceptionHandler implements ErrorHandler<MissingRequestHeaderException> {
    private static final Logger log = LoggerFactory.getLogger(MissingRequestHeaderExceptionHandler.class);


    @Override
    public boolean support(Throwable e) {
        return e instanceof MissingRequestHeaderException;
    }

    @Override
    public ResultBo handle(MissingRequestHeaderException e) {
        // The header name is read once and reused. For a missing "Authorization" header the
        // message is "缺少请求头Authorization".
        String headerName = e.getHeaderName();
        log.warn("Request miss header:{} error", headerName);
        return ResultBo.fail(String.format("缺少请求头%s", headerName));
    }
}
