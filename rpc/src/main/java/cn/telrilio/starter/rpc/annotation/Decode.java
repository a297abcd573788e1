package cn.telrilio.starter.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 解码注解
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Decode {

    /**
     * 期望的业务code，默认情况下规定 0 为业务正常
     *
     * @return 期望的业务code，不设置默认为 0
     */
    int code() default 0;

    /**
     * 业务code字段
     *
     * @return 默认字段 code
     */
    String codeField() default "code";

    /**
     * 错误消息字符串
     *
     * @return 默认字段 msg
     */
    String messageField() default "msg";

    /**
     * 业务的主数据
     *
     * @return 默认字段 data
     */
    String dataField() default "data";

    /**
     * 忽略外层包装数据，返回解码后的数据
     *
     * @return 默认不忽略
     */
    boolean igrone() default false;
}
