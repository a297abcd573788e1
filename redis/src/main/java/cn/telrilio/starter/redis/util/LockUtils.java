/*
 * Runs an action while holding a Redisson lock named by the given key, fetching the Redisson bean
 * from the application context on first use. If the lock is not obtained within the wait time, it
 * throws a business exception. Checked throwables are wrapped in RuntimeException, and the lock is
 * released in the finally block.
 */
package cn.telrilio.starter.redis.util;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.common.exception.BizRuntimeException;
import cn.telrilio.starter.common.util.function.Supplier;

import java.util.concurrent.TimeUnit;

import org.redisson.Redisson;
import org.redisson.api.RLock;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockUtils {

    private static final Logger log = LoggerFactory.getLogger(LockUtils.class);
    /**
     * Volatile so that the double-checked init publishes a fully set reference to other threads.
     */
    private static volatile Redisson redisson;

    public static <T> T invoke (String lockedKey, long waitTimeout, long leaseTimeout, TimeUnit timeUnit, Supplier<T> supplier) {
        init();

        if (log.isDebugEnabled()) {
            log.debug("Begin get distributed lock. lockedKey:{}", lockedKey);
        }
        RLock lock = redisson.getLock(lockedKey);
        try {
            boolean tryLock;
            // A lease of -1 selects the tryLock form without a lease argument.
            if (leaseTimeout != -1L) {
                tryLock = lock.tryLock(waitTimeout, leaseTimeout, timeUnit);
            }else {
                tryLock = lock.tryLock(waitTimeout, timeUnit);
            }

            // The action never runs if the lock was not obtained within the wait time, and the
            // exception carries code -1.
            if (!tryLock) {
                log.warn("Get distributed lock fail. lockedKey:{}", lockedKey);
                throw new BizRuntimeException(-1, "Get distributed lock fail");
            }
            if (log.isDebugEnabled()) {
                log.debug("Success get distributed lock. lockedKey:{}", lockedKey);
            }
            return  supplier.get();
        }catch (RuntimeException e) {
            throw e;
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        } finally {
            // Release happens only when this thread holds the lock, so a failed attempt or an
            // expired lease never frees another holder's lock. Only this call's hold is released,
            // so an outer call of the same thread keeps the lock.
            if (lock.isHeldByCurrentThread()) {
                // The asynchronous unlock is awaited without reacting to interrupts, and a failed
                // release is only logged.
                boolean unLocked = lock.unlockAsync().awaitUninterruptibly().isSuccess();
                if (unLocked && log.isDebugEnabled()) {
                    log.debug("Success release distributed lock. lockedKey:{}", lockedKey);
                }
                if (!unLocked) {
                    log.warn("Fail release distributed lock. lockedKey:{}", lockedKey);
                }
            }

        }
    }

    private static void init () {
        if (redisson != null) {
            return;
        }
        synchronized (LockUtils.class) {
            if (redisson == null) {
                redisson = App.getBean(Redisson.class);
            }
        }
    }

}
