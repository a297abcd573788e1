/*
 * After all singletons exist, reads a configured select size limit from the environment and passes
 * it to FetchLimitUtils.setMaxSize.
 */
package cn.telrilio.starter.mybatis.initialize;

import cn.telrilio.starter.mybatis.util.FetchLimitUtils;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

public class MybatisInitializer implements SmartInitializingSingleton, EnvironmentAware {

    /**
     * Spring sets this before afterSingletonsInstantiated runs, so it is non-null there.
     */
    private Environment environment;

    @Override
    public void afterSingletonsInstantiated() {
        // A missing property falls back to 1000.
        FetchLimitUtils.setMaxSize(environment.getProperty("ishow.mybatis.select.max-size", Integer.class, 1000));
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
