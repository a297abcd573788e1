package cn.telrilio.starter.rpc.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <p>全局事项配置</p>
 *
 */
@Data
@ConfigurationProperties(prefix = "ishow.rpc.global")
public class GlobalHttpProperties {

    /**
     * 请求连接的超时时间
     */
    private Integer connectionTimeoutMills = 3000;
    /**
     * 请求处理的超时时间
     */
    private Integer readTimeoutMills = 5000;
}
