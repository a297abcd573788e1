/*
 * Intercepts calls to annotated methods and runs each one inside a distributed lock. It builds a
 * SpEL context from the call, reads the merged annotation, forms the lock key and passes the
 * invocation to LockUtils. Because proceeding happens inside the supplier, the method body starts
 * only after the lock is acquired.
 */
package cn.telrilio.starter.redis.aop;

import cn.telrilio.starter.redis.annotation.RedisLock;
import cn.telrilio.starter.redis.util.LockUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.StringUtils;

public class LockAdvice implements MethodInterceptor {

    private static final ExpressionParser PARSER = new SpelExpressionParser();


    @Override
    public Object invoke(MethodInvocation invocation) {
        Method method = invocation.getMethod();
        StandardEvaluationContext context = createEvaluationContext(invocation);
        RedisLock lock = AnnotatedElementUtils.findMergedAnnotation(method, RedisLock.class);
        String key = generateKey(lock, context);
        return LockUtils.invoke(key, lock.waitTime(), lock.leaseTime(), lock.timeUnit(), () -> invocation.proceed());
    }

    private String generateKey(RedisLock lock, StandardEvaluationContext context) {
        // An empty key means every call shares the single lock named by the prefix.
        if (StringUtils.isEmpty(lock.key())) {
            return lock.prefixKey();
        }else {
            // For example, prefix "order" and key "#id" with id 42 give "order:42".
            return lock.prefixKey()+":"+PARSER.parseExpression(lock.key()).getValue(context, String.class);
        }
    }


    private StandardEvaluationContext createEvaluationContext(MethodInvocation invocation) {
        Object target = invocation.getThis();
        Method method = invocation.getMethod();
        Object[] args = invocation.getArguments();
        StandardEvaluationContext context = new StandardEvaluationContext();
        // The target is the root object, so expressions can reach its members without a prefix.
        context.setRootObject(target);

        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i ++) {
            // Each argument becomes a #variable under its reflected parameter name, which is argN
            // unless the class was compiled with parameter names.
            context.setVariable(parameters[i].getName(), args[i]);
        }
        return context;
    }

}
