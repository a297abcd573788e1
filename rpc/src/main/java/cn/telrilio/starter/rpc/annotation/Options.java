package cn.telrilio.starter.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description 超时设置注解
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Options {

	/**
	 * 读取数据超时限制
	 *
	 * @return 默认5000毫秒
	 */
	long readTimeoutMills() default 5000;

	/**
	 * 建立链接超时限制
	 *
	 * @return 默认3000毫秒
	 */
	long connectTimeoutMills() default 3000;
}
