/*
 * Wires up servlet error handling. Spring injects every ErrorHandler bean as a list and wraps it
 * in one ErrorHandlerChain. That chain is handed to the ErrorHandlerAdvice bean, so an exception
 * travels from the advice into the chain and on to the handlers. The configuration applies only to
 * servlet web applications. It also registers an ErrorModuleReporter.
 */
package cn.telrilio.starter.web.base.error;

import cn.telrilio.starter.web.base.error.base.ErrorModuleReporter;
import cn.telrilio.starter.web.base.error.custom.BindExceptionHandler;
import cn.telrilio.starter.web.base.error.custom.BizRuntimeExceptionHandler;
import cn.telrilio.starter.web.base.error.custom.HttpMessageNotReadableExceptionHandler;
import cn.telrilio.starter.web.base.error.custom.HttpRequestMethodNotSupportedExceptionHandler;
import cn.telrilio.starter.web.base.error.custom.MethodArgumentNotValidExceptionHandler;
import cn.telrilio.starter.web.base.error.custom.MethodArgumentTypeMismatchExceptionHandler;
import cn.telrilio.starter.web.base.error.custom.MissingRequestHeaderExceptionHandler;
import cn.telrilio.starter.web.base.error.custom.MissingServletRequestParameterExceptionHandler;
import cn.telrilio.starter.web.base.error.custom.NoHandlerFoundExceptionHandler;
import cn.telrilio.starter.web.base.error.custom.ThrowableHandler;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Creates each error handler and the chain that asks them in their order, and puts the chain in
 * front of controller exceptions.
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@Import({BizRuntimeExceptionHandler.class, BindExceptionHandler.class, HttpMessageNotReadableExceptionHandler.class,
        HttpRequestMethodNotSupportedExceptionHandler.class, MethodArgumentNotValidExceptionHandler.class,
        MethodArgumentTypeMismatchExceptionHandler.class, MissingRequestHeaderExceptionHandler.class,
        MissingServletRequestParameterExceptionHandler.class, NoHandlerFoundExceptionHandler.class, ThrowableHandler.class})
public class ErrorAutoConfiguration {

    /**
     * The list comes sorted by each handler's {@code @Order}.
     */
    @Bean
    public ErrorHandlerChain errorHandlerChain(List<ErrorHandler> errorHandlers) {
        // A handler registered as an ErrorHandler bean joins the chain through this list without
        // any change to this method.
        return new ErrorHandlerChain(errorHandlers);
    }

    // With proxyBeanMethods=false, calling errorHandlerChain() directly would build a second
    // chain, so the existing bean is passed in as a parameter instead.
    @Bean
    public ErrorHandlerAdvice errorHandlerAdvice(ErrorHandlerChain errorHandlerChain) {
        return new ErrorHandlerAdvice(errorHandlerChain);
    }

    @Bean
    public ErrorModuleReporter errorModuleReporter() {
        // Built with the no-argument constructor; all of its behaviour comes from
        // CommonModuleReporter.
        return new ErrorModuleReporter();
    }
}
