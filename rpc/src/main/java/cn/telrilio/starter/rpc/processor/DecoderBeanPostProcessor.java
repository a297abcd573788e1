/*
 * Wraps the first Feign Decoder bean the container initializes in a CustomDecoder carrying the
 * injected RpcContext; every other bean comes back unchanged.
 */
package cn.telrilio.starter.rpc.processor;

import cn.telrilio.starter.rpc.base.CustomDecoder;
import cn.telrilio.starter.rpc.context.RpcContext;

import feign.codec.Decoder;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class DecoderBeanPostProcessor implements BeanPostProcessor {

    private final AtomicBoolean complete = new AtomicBoolean(false);

    @Autowired
    private RpcContext rpcContext;

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Skipping CustomDecoder instances keeps an already wrapped decoder from being wrapped
        // again.
        if (bean instanceof Decoder && !(bean instanceof CustomDecoder)) {
            // The flag flips on the first match, so a second Decoder bean is returned unwrapped.
            if (complete.compareAndSet(false, true)) {
                return new CustomDecoder((Decoder) bean, rpcContext);
            }
        }
        return bean;
    }
}
