package cn.telrilio.starter.rocketmq.constant;

/**
 * rocketmq常量
 *
 */
public class RocketMQConst {

    /**
     * 链路追踪ID
     */
    public static final String TRACE_ID = "traceId";
}
