package cn.telrilio.starter.jdbc;

/**
 * 常量类
 *
 */
public interface DruidConst {
    /**
     * Druid 前缀
     */
    String DRUID_PREFIX = "spring.datasource.druid";
}
