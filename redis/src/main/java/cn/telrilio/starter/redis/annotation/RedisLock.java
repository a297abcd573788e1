/*
 * Marks a method to run under a Redis lock named by a prefix plus an optional SpEL result.
 */
package cn.telrilio.starter.redis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RedisLock {

    String prefixKey();

    String key() default "";

    long waitTime() default 5000L;

    /**
     * -1 means no explicit lease is passed.
     */
    long leaseTime() default -1L;

    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;

}
