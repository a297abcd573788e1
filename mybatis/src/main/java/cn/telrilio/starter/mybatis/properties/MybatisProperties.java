/*
 * Binds ishow.mybatis.* settings. maxSize binds from ishow.mybatis.max-size with a default of
 * 1000, while the limit code reads ishow.mybatis.select.max-size from the Environment.
 */
package cn.telrilio.starter.mybatis.properties;

import static cn.telrilio.starter.mybatis.constant.MybatisConst.MYBATIS_PREFIX;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Mybatis配置
 */
@ConfigurationProperties(prefix = MYBATIS_PREFIX)
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class MybatisProperties {

    private int maxSize = 1000;
}
