/*
 * Reports a required request parameter that is missing, naming the parameter in a warning log
 * entry and in the failure message.
 */
package cn.telrilio.starter.web.base.error.custom;

import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.web.base.error.ErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.MissingServletRequestParameterException;

@Order(Ordered.LOWEST_PRECEDENCE - 10)
public class MissingServletRequestParameterExceptionHandler implements ErrorHandler<MissingServletRequestParameterException> {
    private static final Logger log = LoggerFactory.getLogger(MissingServletRequestParameterExceptionHandler.class);


    @Override
    public boolean support(Throwable e) {
        return e instanceof MissingServletRequestParameterException;
    }

    @Override
    public ResultBo handle(MissingServletRequestParameterException e) {
        log.warn("Missing request parameter:{}", e.getParameterName());
        // The parameter name is appended directly. A missing "page" parameter gives
        // "请求缺少必要参数:page".
        return ResultBo.fail("请求缺少必要参数:" + e.getParameterName());
    }
}
