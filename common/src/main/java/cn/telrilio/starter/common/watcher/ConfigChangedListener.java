/*
 * Relays each Spring Cloud environment-change event to every ConfigChangedWatcher bean, passing
 * every changed key with its current value from the event source's environment. Watchers are
 * looked up once, after all singletons exist, so events arriving earlier find no observers and are
 * skipped.
 */
package cn.telrilio.starter.common.watcher;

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

public class ConfigChangedListener implements ApplicationListener<EnvironmentChangeEvent>,SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(ConfigChangedListener.class);

    /**
     * Null until afterSingletonsInstantiated runs; isEmpty treats null as empty.
     */
    private List<ConfigChangedWatcher> observers;

    @Override
    public void onApplicationEvent(EnvironmentChangeEvent event) {
        if (CollectionUtils.isEmpty(observers)) {
            return;
        }
        // Assumes the event source is a ConfigurableApplicationContext.
        ConfigurableApplicationContext context = (ConfigurableApplicationContext) event.getSource();
        Set<String> keys = event.getKeys();
        for (ConfigChangedWatcher observer : observers) {
            for (String key : keys) {
                try {
                    // The value is read at dispatch time, so a removed key arrives as null.
                    observer.configChanged(key, context.getEnvironment().getProperty(key));
                }catch (Exception e){
                    // The exception goes last so SLF4J logs its stack trace; remaining keys and
                    // watchers still run.
                    log.error("{} handle key:{} fail,error detail",observer.getClass().getSimpleName(),key,e);
                }
            }
        }
    }

    @Override
    public void afterSingletonsInstantiated() {
        this.observers = App.listBeanForType(ConfigChangedWatcher.class);
    }
}
