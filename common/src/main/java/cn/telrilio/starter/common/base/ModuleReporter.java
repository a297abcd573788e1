/*
 * Base for startup reporters: subclasses give a name and a version, and Spring Boot calls run once
 * after the context starts, which logs both on one line.
 */
package cn.telrilio.starter.common.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;

/**
 * 抽象组件启动报告器
 *
 */
public abstract class ModuleReporter implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(ModuleReporter.class);

    /**
     * 获取组件版本号
     *
     * @return 组件版本
     */
    public abstract String getVersion();

    /**
     * 获取组件名称
     *
     * @return 组件名称
     */
    public abstract String getName();

    /**
     * 报告组件启动
     */
    @Override
    public void run(String... args) throws Exception {
        log.info("Module:{}  version:{}", getName(), getVersion());
    }

}
