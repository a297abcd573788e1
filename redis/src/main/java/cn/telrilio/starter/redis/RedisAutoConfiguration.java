/*
 * Registers the lock advice and wires it into a lock advisor, builds one Redisson client from
 * Spring Boot's Redis properties, and adds a module reporter. The client method picks exactly one
 * connection mode. Cluster, single-server and sentinel setups share the same password, timeout and
 * ping rules.
 */
package cn.telrilio.starter.redis;

import cn.telrilio.starter.redis.aop.LockAdvice;
import cn.telrilio.starter.redis.aop.LockAdvisor;
import cn.telrilio.starter.redis.base.RedisModuleReporter;
import cn.telrilio.starter.redis.constant.RedisConst;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

/**
 * With proxyBeanMethods off, calling one bean method from another would not return the container's
 * bean, so dependencies arrive as parameters instead.
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(RedisProperties.class)
public class RedisAutoConfiguration {

    @Bean
    public LockAdvice lockAdvice() {
        return new LockAdvice();
    }

    @Bean
    public LockAdvisor lockAdvisor(LockAdvice advice) {
        // The advice comes from the container as a parameter, so the advisor uses the same
        // LockAdvice bean that lockAdvice() registered.
        LockAdvisor advisor = new LockAdvisor();
        advisor.setAdvice(advice);
        return advisor;
    }

    /**
     * Modes are checked in order (cluster, then single server by host unless sentinels are set,
     * then sentinel), and only the first match is configured.
     */
    @Bean
    public RedissonClient redissonClient(RedisProperties properties){
        // The empty Config gets its mode from whichever use...Servers call runs below, and each
        // branch calls exactly one of them.
        Config config = new Config();
        RedisProperties.Sentinel sentinel = properties.getSentinel();
        RedisProperties.Cluster redisPropertiesCluster = properties.getCluster();
        // Any non-null cluster object selects cluster mode, even when host or sentinel settings
        // are also present.
        if (redisPropertiesCluster != null) {
            ClusterServersConfig clusterServersConfig = config.useClusterServers();
            for (String cluster : redisPropertiesCluster.getNodes()) {
                clusterServersConfig.addNodeAddress(RedisConst.SCHEMA_PREFIX + cluster);
            }
            // A blank password leaves authentication unset.
            if (StringUtils.hasText(properties.getPassword())) {
                clusterServersConfig.setPassword(properties.getPassword());
            }
            // Duration is narrowed to int milliseconds, e.g. 2s gives 2000; 3000 ms applies when
            // unset.
            if (properties.getTimeout() != null) {
                clusterServersConfig.setTimeout((int) properties.getTimeout().toMillis());
            }else {
                clusterServersConfig.setTimeout(3000);
            }
            // Idle connections are pinged every 30 seconds.
            clusterServersConfig.setPingConnectionInterval(30000);
        } else if (sentinel == null && StringUtils.hasText(properties.getHost())){
            SingleServerConfig singleServerConfig = config.useSingleServer();
            // A URL with text takes priority over host and port and is passed through as written,
            // without the schema prefix.
            if (StringUtils.hasText(properties.getUrl())) {
                singleServerConfig.setAddress(properties.getUrl());
            }else {
                // For example, host "cache" and port 6379 give the schema prefix followed by
                // "cache:6379".
                singleServerConfig.setAddress(RedisConst.SCHEMA_PREFIX + properties.getHost() + ":" + properties.getPort());
            }

            if (StringUtils.hasText(properties.getPassword())) {
                singleServerConfig.setPassword(properties.getPassword());
            }
            if (properties.getTimeout() != null) {
                singleServerConfig.setTimeout((int) properties.getTimeout().toMillis());
            }else {
                singleServerConfig.setTimeout(3000);
            }
            singleServerConfig.setPingConnectionInterval(30000);
            // The database index is set for single and sentinel modes only, not for cluster.
            singleServerConfig.setDatabase(properties.getDatabase());
        } else if (sentinel != null) {
            SentinelServersConfig sentinelServersConfig = config.useSentinelServers();
            // The master name selects which monitored group the sentinels report the current
            // master for.
            sentinelServersConfig.setMasterName(sentinel.getMaster());
            for (String node : sentinel.getNodes()) {
                // Sentinel addresses get the same schema prefix as cluster nodes.
                sentinelServersConfig.addSentinelAddress(RedisConst.SCHEMA_PREFIX + node);
            }
            if (StringUtils.hasText(properties.getPassword())) {
                sentinelServersConfig.setPassword(properties.getPassword());
            }
            if (properties.getTimeout() != null) {
                sentinelServersConfig.setTimeout((int) properties.getTimeout().toMillis());
            }else {
                sentinelServersConfig.setTimeout(3000);
            }
            sentinelServersConfig.setPingConnectionInterval(30000);
            sentinelServersConfig.setDatabase(properties.getDatabase());
        }
        // The Config is finished only after the chosen branch, so create connects using whichever
        // single mode was set.
        return Redisson.create(config);
    }

    @Bean
    public RedisModuleReporter redisModuleReporter() {
        return new RedisModuleReporter();
    }
}
