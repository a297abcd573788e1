/*
 * Base for advisors that intercept calls to methods annotated with T, either on the method itself
 * or on its class. The constructor reads T from the subclass declaration, afterPropertiesSet
 * installs the advisor as its own advice, and the pointcut matches by annotation, which leaves
 * invoke to the subclass.
 */
package cn.telrilio.starter.common.base;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractBeanFactoryPointcutAdvisor;
import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.annotation.AnnotationUtils;

public abstract class AbstractAnnotationAdvisor<T extends Annotation> extends AbstractBeanFactoryPointcutAdvisor implements MethodInterceptor, InitializingBean {
    private final Class annotationClass;

    /**
     * Requires a subclass that directly extends this class with a concrete type, such as
     * AbstractAnnotationAdvisor<Lock>; anything else fails one of the casts with
     * ClassCastException.
     */
    public AbstractAnnotationAdvisor() {
        Type type = getClass().getGenericSuperclass();
        ParameterizedType pType = (ParameterizedType) type;
        Type[] types = pType.getActualTypeArguments();
        Type tType = types[0];
        annotationClass = (Class) tType;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        setAdvice(this);
    }


    @Override
    public Pointcut getPointcut() {
        return new StaticMethodMatcherPointcut() {
            @Override
            public boolean matches(Method method, Class<?> targetClass) {
                return AnnotationUtils.findAnnotation(method, annotationClass) != null
                        || AnnotationUtils.findAnnotation(targetClass, annotationClass) != null;
            }
        };
    }

    @Override
    public int getOrder() {
        // Lowest precedence, so among ordered advisors this one wraps the call innermost.
        return Integer.MAX_VALUE;
    }

}
