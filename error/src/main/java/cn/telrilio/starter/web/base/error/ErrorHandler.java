package cn.telrilio.starter.web.base.error;

import cn.telrilio.starter.common.model.ResultBo;

/**
 * 异常处理器
 *
 */
public interface ErrorHandler<T extends Throwable> {

    /**
     * 处理器是否支持当前异常
     *
     * @param e 异常
     * @return boolean true|false
     */
    boolean support(Throwable e);

    /**
     * 处理异常
     *
     * @param e 异常
     * @return Result
     */
    ResultBo handle(T e);
}
