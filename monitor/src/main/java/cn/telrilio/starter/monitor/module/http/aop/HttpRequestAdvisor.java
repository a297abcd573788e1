/*
 * Defines the pointcut for an advisor whose advice bean is looked up from the bean factory. A
 * class matches when findAnnotation finds @Controller on it, which also covers meta-annotations
 * such as @RestController. A method matches when it carries @RequestMapping, directly or through a
 * composed annotation such as @GetMapping. Both checks look only at declarations, not at call
 * arguments.
 */
package cn.telrilio.starter.monitor.module.http.aop;

import java.lang.reflect.Method;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.MethodMatcher;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractBeanFactoryPointcutAdvisor;
import org.springframework.aop.support.StaticMethodMatcher;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * <p>
 * 匹配带有@Controller的类中带有@RequestMapping的方法
 * </p>
 *
 */
public class HttpRequestAdvisor extends AbstractBeanFactoryPointcutAdvisor {

    /**
     * A single static pointcut instance is shared by every advisor instance.
     */
    private static final Pointcut pointCut = new Pointcut() {
        @Override
        public ClassFilter getClassFilter() {
            return clazz -> AnnotationUtils.findAnnotation(clazz, Controller.class) != null;
        }

        @Override
        public MethodMatcher getMethodMatcher() {
            return new StaticMethodMatcher() {
                @Override
                public boolean matches(Method method, Class<?> targetClass) {
                    return AnnotationUtils.findAnnotation(method, RequestMapping.class) != null;
                }
            };
        }
    };

    @Override
    public Pointcut getPointcut() {
        return pointCut;
    }
}
