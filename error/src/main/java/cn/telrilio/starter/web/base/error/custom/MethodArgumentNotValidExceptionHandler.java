/*
 * Converts a failed validation of a method argument into a failed ResultBo listing each field
 * error, in the same format as the BindException handler.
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
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;

@Order(Ordered.LOWEST_PRECEDENCE - 13)
public class MethodArgumentNotValidExceptionHandler implements ErrorHandler<MethodArgumentNotValidException> {
    private static final Logger log = LoggerFactory.getLogger(MethodArgumentNotValidExceptionHandler.class);


    @Override
    public boolean support(Throwable e) {
        return e instanceof MethodArgumentNotValidException;
    }

    @Override
    public ResultBo handle(MethodArgumentNotValidException e) {
        // Only field errors are read; object-level errors from the binding result do not appear in
        // the message.
        List<FieldError> allErrors = e.getBindingResult().getFieldErrors();
        // Two errors, email "invalid" and age "too small", give "属性:email,invalid|属性:age,too
        // small". An empty list yields an empty message. Unlike the BindException handler, nothing
        // is logged.
        String str = allErrors.stream().map(fieldError -> "属性:" + fieldError.getField() + "," + fieldError.getDefaultMessage())
                .collect(Collectors.joining("|"));
        return ResultBo.fail(str);
    }
}
