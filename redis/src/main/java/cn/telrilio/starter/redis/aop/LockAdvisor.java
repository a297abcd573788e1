/*
 * Supplies a Spring advisor whose static pointcut selects methods carrying RedisLock. The parent
 * class looks up the advice itself from the bean factory.
 */
package cn.telrilio.starter.redis.aop;

import cn.telrilio.starter.redis.annotation.RedisLock;

import java.lang.reflect.Method;

import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractBeanFactoryPointcutAdvisor;
import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.core.annotation.AnnotationUtils;

public class LockAdvisor extends AbstractBeanFactoryPointcutAdvisor {

    private static final Pointcut POINTCUT = new StaticMethodMatcherPointcut() {
        @Override
        public boolean matches(Method method, Class<?> targetClass) {
            // findAnnotation also searches overridden methods in superclasses and interfaces.
            return AnnotationUtils.findAnnotation(method, RedisLock.class) != null;
        }
    };


    @Override
    public Pointcut getPointcut() {
        return POINTCUT;
    }
}
