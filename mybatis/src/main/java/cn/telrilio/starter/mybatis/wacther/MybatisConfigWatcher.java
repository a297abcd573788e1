/*
 * Keeps FetchLimitUtils' limit in step with configuration changes. support accepts only
 * ishow.mybatis.select.max-size, and onConfigChange then re-reads that key from the Environment.
 */
package cn.telrilio.starter.mybatis.wacther;

import static cn.telrilio.starter.mybatis.constant.MybatisConst.MYBATIS_MAX_SIZE;

import cn.telrilio.starter.common.watcher.ConfigChangedWatcher;
import cn.telrilio.starter.mybatis.util.FetchLimitUtils;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 配置改变监控
 */
public class MybatisConfigWatcher extends ConfigChangedWatcher implements EnvironmentAware {

    private Environment environment;

    @Override
    public void onConfigChange(String key, String val) {
        // The passed value is ignored and the Environment is read instead, so a missing key falls
        // back to 1000.
        FetchLimitUtils.setMaxSize(environment.getProperty(MYBATIS_MAX_SIZE, Integer.class, 1000));
    }

    @Override
    public boolean support(String key) {
        return MYBATIS_MAX_SIZE.equals(key);
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
