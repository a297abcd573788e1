/*
 * Converts a Spring BindException into a failed ResultBo whose message lists every field error,
 * while the full exception message goes only to the warning log.
 */
package cn.telrilio.starter.web.base.error.custom;

import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.web.base.error.ErrorHandler;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

/**
 * Spring ordering puts lower values first, so this value places the handler after the business
 * handler (-999) and ahead of the others shown here, which use -15 down to plain
 * LOWEST_PRECEDENCE.
 */
@Order(Ordered.LOWEST_PRECEDENCE - 17)
public class BindExceptionHandler implements ErrorHandler<BindException> {
    private static final Logger log = LoggerFactory.getLogger(BindExceptionHandler.class);


    @Override
    public boolean support(Throwable e) {
        return e instanceof BindException;
    }

    @Override
    public ResultBo handle(BindException e) {
        log.warn("Validate args fail:{}", e.getMessage());
        return processBindingResult(e.getBindingResult());
    }


    private ResultBo processBindingResult(BindingResult bindingResult) {
        List<FieldError> allErrors = bindingResult.getFieldErrors();
        // Only field errors are included, not object-level errors. For errors on name ("must not
        // be blank") and age ("must be positive") the message is "属性:name,must not be
        // blank|属性:age,must be positive". With no field errors it is an empty string.
        String str = allErrors.stream().map(fieldError -> "属性:" + fieldError.getField() + "," + fieldError.getDefaultMessage())
                .collect(Collectors.joining("|"));
        return ResultBo.fail(str);
    }
}
