/*
 * Passes Spring Cloud environment change events to every EnvironmentChangeObserver bean. The
 * observer list is filled only after all singletons are created, so events that arrive earlier are
 * ignored. Each changed key is offered to each observer together with the key's current value.
 */
package cn.telrilio.starter.common.cloud;

import cn.telrilio.starter.common.context.App;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.CollectionUtils;

/**
 *
 * 配置更新监听器
 *
 */
public class EnvironmentChangeListener implements ApplicationListener<EnvironmentChangeEvent>,SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(EnvironmentChangeListener.class);

    private List<EnvironmentChangeObserver> observers;

    @Override
    public void onApplicationEvent(EnvironmentChangeEvent event) {
        if (CollectionUtils.isEmpty(observers)) {
            return;
        }
        // The event's source is taken to be the refreshed context, so values are read after the
        // change has been applied.
        ConfigurableApplicationContext context = (ConfigurableApplicationContext) event.getSource();
        Set<String> keys = event.getKeys();
        for (EnvironmentChangeObserver observer : observers) {
            for (String key : keys) {
                try {
                    // getProperty returns null when a key was removed. An observer that fails on
                    // one key does not stop the other keys or observers.
                    observer.change(key, context.getEnvironment().getProperty(key));
                }catch (Exception e){
                    log.error("{} handle key:{} fail,error detail", observer.getClass().getSimpleName(), key,e);
                }
            }
        }

    }

    @Override
    public void afterSingletonsInstantiated() {
        this.observers = App.listBeanForType(EnvironmentChangeObserver.class);
    }
}
