package cn.telrilio.starter.monitor.module.druid;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Attaches Druid's "stat" filter to every DruidDataSource bean before initialization, so that
 * per-SQL statistics are recorded.
 */
public class DataSourceBeanPostProcessor implements BeanPostProcessor {

    private static final Logger log = LoggerFactory.getLogger(DataSourceBeanPostProcessor.class);

    public static final String STAT = "stat";

    /**
     * Static and shared by all instances. It becomes true once any data source accepts the filter
     * and is never set back to false.
     */
    private static AtomicBoolean monitor = new AtomicBoolean(false);

    /**
     * Before initialization, so the pool's init method initializes the filter and every physical
     * connection it opens is filtered.
     */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof DruidDataSource) {
            DruidDataSource dataSource = (DruidDataSource) bean;
            try {
                dataSource.addFilters(STAT);
                monitor.compareAndSet(false, true);
            } catch (SQLException throwable) {
                log.error("Add Filter fail. error detail:", throwable);
            }
        }
        // The original bean is returned, not a wrapper.
        return bean;
    }

    public static boolean open() {
        return monitor.get();
    }
}
