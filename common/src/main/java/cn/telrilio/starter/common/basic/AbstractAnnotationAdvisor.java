/*
 * Spring AOP advisor that serves as its own interceptor, so a subclass only writes invoke and
 * names its annotation through the generic parameter T. The constructor reads that annotation type
 * once. The pointcut matches any method that carries the annotation, or whose target class does.
 * afterPropertiesSet registers this object as the advice.
 */
package cn.telrilio.starter.common.basic;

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

/**
 * annotation advisor ,you only think about what to do inside the invoke method
 *
 */
public abstract class AbstractAnnotationAdvisor<T extends Annotation> extends AbstractBeanFactoryPointcutAdvisor implements MethodInterceptor, InitializingBean {

    /**
     * 注解类
     */
    private final Class annotationClass;

    public AbstractAnnotationAdvisor() {
        // resolve the annotation type from the subclass's generic parameter
        Type type = this.getClass().getGenericSuperclass();
        // The cast works only when the runtime class directly extends this class with a concrete
        // annotation type; otherwise a ClassCastException is thrown during construction.
        ParameterizedType pType = (ParameterizedType) type;
        Type[] types = pType.getActualTypeArguments();
        Type tType = types[0];
        this.annotationClass = (Class) tType;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The advice has to be set here, because the advisor cannot be passed to its own
        // superclass while it is being constructed.
        setAdvice(this);
    }

    @Override
    public Pointcut getPointcut() {
        return new StaticMethodMatcherPointcut() {
            @Override
            public boolean matches(Method method, Class<?> targetClass) {
                // findAnnotation also searches meta-annotations and inherited declarations, so a
                // composed annotation or an annotated interface method still matches.
                return AnnotationUtils.findAnnotation(method,annotationClass) != null
                        || AnnotationUtils.findAnnotation(targetClass,annotationClass)!= null;
            }
        };
    }

    public int getOrder(){
        // Integer.MAX_VALUE is the lowest precedence, so this advisor runs after every advisor
        // with a smaller order.
        return Integer.MAX_VALUE;
    }

}
