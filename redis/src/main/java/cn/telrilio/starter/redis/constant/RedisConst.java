package cn.telrilio.starter.redis.constant;

public abstract class RedisConst {

    /**
     * Prepended to host:port addresses, because Redisson requires a scheme on each one.
     */
    public static final String SCHEMA_PREFIX = "redis://";
}
