/*
 * Registers the module's Spring beans and enables binding of MybatisProperties.
 * MybatisModuleReporter reports the module. FetchSizeInitialization sets the select limit once
 * after startup, and MybatisConfigWatcher refreshes it when its key changes.
 */
package cn.telrilio.starter.mybatis;

import cn.telrilio.starter.mybatis.base.MybatisModuleReporter;
import cn.telrilio.starter.mybatis.initialize.FetchSizeInitialization;
import cn.telrilio.starter.mybatis.properties.MybatisProperties;
import cn.telrilio.starter.mybatis.wacther.MybatisConfigWatcher;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * mybatis配置类
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(value = {MybatisProperties.class})
public class MybatisConfiguration {

    // proxyBeanMethods is false, so these methods are not intercepted; that works because none of
    // them calls another.
    @Bean
    public MybatisModuleReporter mybatisModuleReporter() {
        return new MybatisModuleReporter();
    }

    @Bean
    public MybatisConfigWatcher mybatisConfigWatcher() {
        return new MybatisConfigWatcher();
    }

    @Bean
    public FetchSizeInitialization fetchSizeInitialization() {
        return new FetchSizeInitialization();
    }

}
