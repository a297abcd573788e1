/*
 * Defines where the trace-id advice applies: any method whose name starts with "send" on any class
 * implementing MQProducer. The single static pointcut is shared by all advisor instances, and the
 * advice itself is supplied through setAdvice.
 */
package cn.telrilio.starter.rocketmq.aop;

import java.lang.reflect.Method;

import org.apache.rocketmq.client.producer.MQProducer;
import org.springframework.aop.ClassFilter;
import org.springframework.aop.MethodMatcher;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractBeanFactoryPointcutAdvisor;
import org.springframework.aop.support.StaticMethodMatcher;
import org.springframework.util.ClassUtils;

/**
 * rocketmq 增强器
 *
 */
public class RocketMQAdvisor extends AbstractBeanFactoryPointcutAdvisor {

    public static final String SEND = "send";

    private static final Pointcut pointcut = new Pointcut() {
        @Override
        public ClassFilter getClassFilter() {
            //所有的MQ生产者
            return clazz -> {
                // getUserClass unwraps a CGLIB-generated subclass to the class it extends, so
                // proxied producers still pass the MQProducer check.
                Class<?> targetClass = ClassUtils.getUserClass(clazz);
                return MQProducer.class.isAssignableFrom(targetClass);
            };
        }

        @Override
        public MethodMatcher getMethodMatcher() {
            return new StaticMethodMatcher() {
                @Override
                public boolean matches(Method method, Class<?> targetClass) {
                    // Matching is by name prefix only, so send, sendOneway and any other
                    // send-prefixed method are intercepted whatever their parameters.
                    String name = method.getName();
                    //生产者发送消息的方法
                    return name.startsWith(SEND);
                }
            };
        }
    };

    @Override
    public Pointcut getPointcut() {
        return pointcut;
    }
}
