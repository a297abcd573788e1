/*
 * Applies the RpcClientAdvice, set from outside, to beans whose class carries @FeignClient and
 * only to their methods carrying @RequestMapping; the stateless pointcut is one shared instance.
 */
package cn.telrilio.starter.rpc.aop;

import java.lang.reflect.Method;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.MethodMatcher;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractBeanFactoryPointcutAdvisor;
import org.springframework.aop.support.StaticMethodMatcher;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * @description 有{@link FeignClient} 注解的class的加上的advisor实现
 *
 */
public class RpcClientAdvisor extends AbstractBeanFactoryPointcutAdvisor {

	private static final Pointcut FEIGN_POINTCUT = new RpcClientPointcut();

	@Override
	public Pointcut getPointcut() {
		return FEIGN_POINTCUT;
	}

	private static class RpcClientPointcut implements Pointcut {

		@Override
		public ClassFilter getClassFilter() {
			return clazz -> AnnotationUtils.findAnnotation(clazz, FeignClient.class) != null;
		}

		@Override
		public MethodMatcher getMethodMatcher() {
			return new StaticMethodMatcher() {
				@Override
				public boolean matches(Method method, Class<?> targetClass) {
					// findAnnotation also finds @RequestMapping used as a meta-annotation, so
					// @GetMapping and similar methods match; being static, the result depends only
					// on method and class, not call arguments.
					return AnnotationUtils.findAnnotation(method, RequestMapping.class) != null;
				}
			};
		}

	}

}
