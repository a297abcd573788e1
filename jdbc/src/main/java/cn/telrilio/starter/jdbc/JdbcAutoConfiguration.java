/*
 * Registers a JdbcModuleReporter bean; with proxyBeanMethods = false, calls to the bean method are
 * not intercepted, so each direct call returns a new instance.
 */
package cn.telrilio.starter.jdbc;

import cn.telrilio.starter.jdbc.base.JdbcModuleReporter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 数据库连接池自动配置类
 *
 */
@Configuration(proxyBeanMethods = false)
public class JdbcAutoConfiguration {

    @Bean
    public JdbcModuleReporter jdbcModuleReporter() {
        return new JdbcModuleReporter();
    }
}
