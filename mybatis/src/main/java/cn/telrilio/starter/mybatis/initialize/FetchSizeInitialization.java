/*
 * Pushes the configured select limit into FetchLimitUtils once all singletons exist. It reads
 * ishow.mybatis.select.max-size and falls back to 1000 when the key is unset.
 */
package cn.telrilio.starter.mybatis.initialize;

import static cn.telrilio.starter.mybatis.constant.MybatisConst.MYBATIS_MAX_SIZE;

import cn.telrilio.starter.mybatis.util.FetchLimitUtils;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 初始化获取记录数量
 */
public class FetchSizeInitialization implements SmartInitializingSingleton, EnvironmentAware {

    private Environment environment;

    @Override
    public void afterSingletonsInstantiated() {
        // setEnvironment is an Aware callback and has already run by this point, so environment is
        // set.
        FetchLimitUtils.setMaxSize(environment.getProperty(MYBATIS_MAX_SIZE, Integer.class, 1000));
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
