/*
 * Supplies a fixed set of Druid connection-pool settings to the Spring environment. Each key is
 * built by appending a suffix to DruidConst.DRUID_PREFIX, so the initial size, for example,
 * becomes spring.datasource.druid.initial-size. The onAllProfiles override passes every key with a
 * literal value to PropertySourceUtils.putToDefaultSource. The class keeps no state of its own,
 * and the AbstractProfileEnvironmentPostProcessor base class decides when it runs.
 */
package cn.telrilio.starter.jdbc;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 方便团队配置连接池
 *
 */
public class DruidConfigInjector extends AbstractProfileEnvironmentPostProcessor {

    /**
     * 数据源类型，默认阿里
     */
    private static final String DATASOURCE_TYPE = DruidConst.DRUID_PREFIX + ".type";
    /**
     * 池中连接数
     */
    private static final String INITIAL_SIZE = DruidConst.DRUID_PREFIX + ".initial-size";
    /**
     * 最小空闲数
     */
    private static final String MIN_IDLE = DruidConst.DRUID_PREFIX + ".min-idle";
    /**
     * 最大活跃连接数
     */
    private static final String MAX_ACTIVE = DruidConst.DRUID_PREFIX + ".max-active";
    /**
     * 获取连接时最大等待时间
     */
    private static final String MAX_WAIT = DruidConst.DRUID_PREFIX + ".max-wait";
    /**
     * 配置间隔多久才进行一次检测，检测需要关闭的空闲连接，单位是毫秒
     */
    private static final String TIME_BETWEEN_EVICTION_RUNS_MILLIS = DruidConst.DRUID_PREFIX + ".time-between-eviction-runs-millis";

    /**
     * 配置一个连接在池中最小生存的时间，单位是毫秒
     */
    private static final String MIN_EVICTABLE_IDLE_TIME_MILLIS = DruidConst.DRUID_PREFIX + ".min-evictable-idle-time-millis";

    /**
     * 配置一个连接在池中最大生存的时间，单位是毫秒
     */
    private static final String MAX_EVICTABLE_IDLE_TIME_MILLIS = DruidConst.DRUID_PREFIX + ".max-evictable-idle-time-millis";
    /**
     * 用于检测连接是否有效的SQL
     */
    private static final String VALIDATION_QUERY = DruidConst.DRUID_PREFIX + ".validation-query";

    /**
     * 申请连接时执行validationQuery检测连接是否有效，这里建议配置为true，不影响性能，并且保证安全性。
     * 申请连接的时候检测，如果空闲时间大于timeBetweenEvictionRunsMillis，
     * 执行validationQuery检测连接是否有效
     */
    private static final String TEST_WHILE_IDLE = DruidConst.DRUID_PREFIX + ".test-while-idle";

    /**
     * 程序 申请 连接时,进行连接有效性检查（低效，影响性能）
     */
    private static final String TEST_ON_BORROW = DruidConst.DRUID_PREFIX + ".test-on-borrow";
    /**
     * 程序 返还 连接时,进行连接有效性检查（低效，影响性能）
     */
    private static final String TEST_ON_RETURN = DruidConst.DRUID_PREFIX + ".test-on-return";

    /**
     * 空闲连接保活
     */
    private static final String KEEP_ALIVE = DruidConst.DRUID_PREFIX + ".keep-alive";

    /**
     * 单个物理连接最大使用次数
     */
    private static final String PHY_MAX_USE_COUNT = DruidConst.DRUID_PREFIX + ".phy-max-use-count";

    /**
     * Makes fourteen calls, one per key, in a fixed order; the values are String, int and boolean
     * literals passed as their own types rather than as text.
     */
    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
        // The value is a fully qualified class name given as a plain String, not as a Class
        // reference, so the Druid classes are not needed to compile this file.
        PropertySourceUtils.putToDefaultSource(env, DATASOURCE_TYPE, "com.alibaba.druid.pool.DruidDataSource");
        PropertySourceUtils.putToDefaultSource(env, INITIAL_SIZE, 5);
        PropertySourceUtils.putToDefaultSource(env, MIN_IDLE, 10);
        // With these literals the pool holds at most 20 active connections, against 5 initial
        // connections and 10 minimum idle ones.
        PropertySourceUtils.putToDefaultSource(env, MAX_ACTIVE, 20);
        // 6000 ms means a caller waits up to 6 seconds for a connection.
        PropertySourceUtils.putToDefaultSource(env, MAX_WAIT, 6000);
        // 60000 ms sets the pause between eviction runs to 60 seconds.
        PropertySourceUtils.putToDefaultSource(env, TIME_BETWEEN_EVICTION_RUNS_MILLIS, 60000);
        PropertySourceUtils.putToDefaultSource(env, MIN_EVICTABLE_IDLE_TIME_MILLIS, 600000);
        // 600000 ms is 10 minutes and 900000 ms is 15 minutes, so the minimum evictable idle time
        // stays below the maximum.
        PropertySourceUtils.putToDefaultSource(env, MAX_EVICTABLE_IDLE_TIME_MILLIS, 900000);
        PropertySourceUtils.putToDefaultSource(env, TEST_WHILE_IDLE, true);
        PropertySourceUtils.putToDefaultSource(env, TEST_ON_BORROW, false);
        PropertySourceUtils.putToDefaultSource(env, TEST_ON_RETURN, false);
        PropertySourceUtils.putToDefaultSource(env, VALIDATION_QUERY, "SELECT 1");
        PropertySourceUtils.putToDefaultSource(env, KEEP_ALIVE, true);
        // 1000 is a count of uses per physical connection, not a time in milliseconds like the
        // values above.
        PropertySourceUtils.putToDefaultSource(env, PHY_MAX_USE_COUNT, 1000);
    }
}
