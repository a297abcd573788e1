/*
 * Updates the shared select row limit when its property key changes: match filters keys, and
 * handle rereads the value from the Environment stored by setEnvironment rather than using val.
 */
package cn.telrilio.starter.mybatis.observer;

import cn.telrilio.starter.common.cloud.EnvironmentChangeObserver;
import cn.telrilio.starter.mybatis.util.SelectMaxSizeLimitUtils;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

public class MybatisChangeObserver extends EnvironmentChangeObserver implements EnvironmentAware {

    private Environment environment;

    @Override
    public void handle(String key, String val) {
        // An absent property resets the limit to 1000.
        SelectMaxSizeLimitUtils.setMaxSize(environment.getProperty("ishow.mybatis.select.max-size", Integer.class, 1000));
    }

    @Override
    public boolean match(String key) {
        return "ishow.mybatis.select.max-size".equals(key);
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
