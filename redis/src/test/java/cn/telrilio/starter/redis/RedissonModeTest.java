/*
 * Checks that when sentinel settings are given and the host is left at its default, building the
 * Redisson client takes the sentinel path, seen in a failure whose message names SENTINEL.
 */
package cn.telrilio.starter.redis;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;

class RedissonModeTest {

    @Test
    void sentinelsAreUsedWhenTheHostIsLeftAtItsDefault() {
        RedisProperties properties = new RedisProperties();
        RedisProperties.Sentinel sentinel = new RedisProperties.Sentinel();
        sentinel.setMaster("mymaster");
        sentinel.setNodes(Collections.singletonList("127.0.0.1:1"));
        properties.setSentinel(sentinel);
        // Only the failure's message is checked, since it is what shows which mode was tried.
        assertThatThrownBy(() -> new RedisAutoConfiguration().redissonClient(properties))
                .hasMessageContaining("SENTINEL");
    }
}
