package cn.telrilio.starter.rpc.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 全局配置属性
 *
 */
@Data
@ConfigurationProperties(prefix = "ishow.rpc.global")
public class GlobalProperties {

    /**
     * 连接超时时间
     */
    private Integer connectionTimeoutMills = 3000;

    /**
     * 读取超时时间
     */
    private Integer readTimeoutMills = 5000;

}
