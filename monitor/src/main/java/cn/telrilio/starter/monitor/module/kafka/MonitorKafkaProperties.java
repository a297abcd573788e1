package cn.telrilio.starter.monitor.module.kafka;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <p>
 * kafka客户端配置
 * </p>
 */
@ConfigurationProperties(prefix = "ishow.monitor.kafka")
@Data
public class MonitorKafkaProperties {
    /**
     * 链接地址
     */
    private String bootstrapServers;

    /**
     * 消息重试次数
     */
    private String retries = "0";

    /**
     * 消息确认配置
     */
    private String acks = "0";

    /**
     * monitor开关，默认开
     */
    private boolean enable = true;
}
