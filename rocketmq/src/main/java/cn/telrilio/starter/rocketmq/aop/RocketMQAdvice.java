/*
 * Intercepts producer calls and, before letting them run, stamps the first Message argument with a
 * traceId user property taken from TracerUtils.getReqId(), unless the message already carries one.
 */
package cn.telrilio.starter.rocketmq.aop;

import cn.telrilio.starter.common.util.spring.TracerUtils;
import cn.telrilio.starter.rocketmq.constant.RocketMQConst;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.rocketmq.common.message.Message;
import org.springframework.util.StringUtils;

/**
 * rocketmq通知
 *
 */
public class RocketMQAdvice implements MethodInterceptor {

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Object[] args = invocation.getArguments();
        addTraceId(args);
        return invocation.proceed();
    }

    /**
     * 往MQ消息设置 traceId值
     *
     * @param args 参数
     */
    private void addTraceId(Object[] args) {
        // Calls with a null or empty argument array go straight on to proceed without any change.
        if (args == null || args.length == 0) {
            return;
        }
        for (Object arg : args) {
            if (arg instanceof Message) {
                Message msg = (Message) arg;
                String traceId = msg.getProperty(RocketMQConst.TRACE_ID);
                // An existing traceId, such as one set by the caller, is kept rather than
                // overwritten.
                if (StringUtils.isEmpty(traceId)) {
                    msg.putUserProperty(RocketMQConst.TRACE_ID, TracerUtils.getReqId());
                }
                // Only the first Message argument is handled; any later Message in the same call
                // is left as it is.
                return;
            }
        }
    }
}
