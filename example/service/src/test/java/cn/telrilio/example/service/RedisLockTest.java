/*
 * Checks the Redis lock behind the example's /stock endpoint and the LockUtils helper against the
 * instance booted by RunningExample. The first test sends three concurrent requests, two on one
 * sku and one on another, then reads the Redisson lock state and compares the timing of the
 * answers. The second nests two LockUtils.invoke calls on one key and expects the key to still be
 * locked after the inner call returns, and unlocked once the outer call ends.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.redis.util.LockUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

class RedisLockTest extends RunningExample {

    /**
     * Runs the GET on the common fork-join pool so several calls can be in flight at once; the
     * body is later parsed as a long, so the endpoint must answer with a bare number.
     */
    private static CompletableFuture<String> reserve(String sku, long hold) {
        return CompletableFuture.supplyAsync(() -> REST.getForObject(BASE + "/stock/" + sku + "?hold=" + hold, String.class));
    }

    @Test
    void sameKeyRunsInTurnOtherKeysAtOnceAndLocksAreReleased() throws Exception {
        // The nanoTime suffix gives each run a fresh key, so a lock left over from an earlier run
        // cannot affect this one.
        String sku = "sku-" + System.nanoTime();
        RedissonClient redisson = App.getBean(RedissonClient.class);
        long start = System.currentTimeMillis();
        CompletableFuture<String> first = reserve(sku, 800);
        CompletableFuture<String> second = reserve(sku, 800);
        CompletableFuture<String> other = reserve(sku + "-other", 800);
        // After 300 ms one of the two same-key calls is expected to be holding the lock, since
        // each holds it for 800 ms.
        Thread.sleep(300);
        assertThat(redisson.getLock("stock:" + sku).isLocked()).isTrue();
        // A quick=true call on the busy key is expected to fail at once with code -1 instead of
        // waiting for the lock.
        assertThat(get("/stock/" + sku + "?quick=true").toString()).isEqualTo("{\"code\":-1,\"msg\":\"Get distributed lock fail\",\"data\":null}");
        other.get();
        // Two 800 ms holds in turn would take at least 1600 ms, so finishing the other-key call
        // under 1500 ms shows it did not queue behind them.
        assertThat(System.currentTimeMillis() - start).isLessThan(1500);
        long firstDone = Long.parseLong(first.get());
        long secondDone = Long.parseLong(second.get());
        // The same-key answers must be at least 750 ms apart, which is the 800 ms hold minus some
        // slack, so the second call ran only after the first released the lock.
        assertThat(Math.abs(secondDone - firstDone)).isGreaterThanOrEqualTo(750);
        assertThat(redisson.getLock("stock:" + sku).isLocked()).isFalse();
        assertThat(Long.parseLong(REST.getForObject(BASE + "/stock/" + sku + "?quick=true", String.class))).isPositive();
    }

    @Test
    void aNestedCallOfTheSameKeyLeavesTheOuterOneLocked() {
        String key = "nested-" + System.nanoTime();
        RLock lock = App.getBean(RedissonClient.class).getLock(key);
        // The inner call on the same key returns before the outer one reads the lock, so true here
        // means the inner release did not free the outer hold.
        boolean lockedAfterInner = LockUtils.invoke(key, 0, -1, TimeUnit.MILLISECONDS, () -> {
            LockUtils.invoke(key, 0, -1, TimeUnit.MILLISECONDS, () -> true);
            return lock.isLocked();
        });
        assertThat(lockedAfterInner).isTrue();
        assertThat(lock.isLocked()).isFalse();
    }
}
