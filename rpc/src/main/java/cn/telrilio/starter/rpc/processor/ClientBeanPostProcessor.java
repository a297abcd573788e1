/*
 * Wraps the first Feign Client bean the container initializes in a CustomClient carrying the
 * injected RpcContext; every other bean comes back unchanged.
 */
package cn.telrilio.starter.rpc.processor;

import cn.telrilio.starter.rpc.base.CustomClient;
import cn.telrilio.starter.rpc.context.RpcContext;

import feign.Client;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class ClientBeanPostProcessor implements BeanPostProcessor {

    private final AtomicBoolean complete = new AtomicBoolean(false);

    @Autowired
    private RpcContext rpcContext;

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Skipping CustomClient instances keeps an already wrapped client from being wrapped
        // again.
        if (bean instanceof Client && !(bean instanceof CustomClient)) {
            // The flag flips on the first match, so a second Client bean is returned unwrapped.
            if (complete.compareAndSet(false, true)) {
                return new CustomClient((Client) bean, rpcContext);
            }
        }
        return bean;
    }
}
