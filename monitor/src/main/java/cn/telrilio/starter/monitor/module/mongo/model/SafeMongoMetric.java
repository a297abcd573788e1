/*
 * Collects per-command MongoDB statistics: counts of executions, errors, affected rows and fetched
 * rows, plus total time, each in a LongAdder so many threads can add without locks. Maximum and
 * minimum timespans are plain volatile longs, kept by compare-and-swap retry loops. Those loops
 * work on raw field offsets that the static block looks up once through Unsafe when the class is
 * first loaded.
 */
package cn.telrilio.starter.monitor.module.mongo.model;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.LongAdder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import sun.misc.Unsafe;

@Data
@Builder
@NoArgsConstructor
@SuppressWarnings("unused")
@AllArgsConstructor
public class SafeMongoMetric {

    /**
     * Unsafe instance and field offsets shared by every instance; the update methods need both for
     * compare-and-swap.
     */
    private static Unsafe unsafe;

    private static long maxTimespanAddress;

    private static long minTimespanAddress;

    static {
        try {
            // Unsafe.getUnsafe rejects ordinary callers, so the singleton is read from its private
            // static field by reflection.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            unsafe = (Unsafe) field.get(null);
            Field maxTimespanField = SafeMongoMetric.class.getDeclaredField("maxTimespan");
            // Offsets are fixed per class, so computing them once here serves every instance's CAS
            // calls.
            maxTimespanAddress = unsafe.objectFieldOffset(maxTimespanField);
            Field minTimespanField = SafeMongoMetric.class.getDeclaredField("minTimespan");
            minTimespanAddress = unsafe.objectFieldOffset(minTimespanField);
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure fails class initialization, so the class cannot be used at all
            // afterwards.
            throw new RuntimeException("Get Unsafe fail:" + e.getMessage());
        }
    }

    /**
     * 执行的命令
     */
    private String command;

    /**
     * 执行的次数
     */
    @Builder.Default
    private LongAdder executeCount = new LongAdder();

    /**
     * 异常的次数
     */
    @Builder.Default
    private LongAdder errorCount = new LongAdder();

    /**
     * 执行影响的rows
     */
    @Builder.Default
    private LongAdder effectedRowCount = new LongAdder();

    /**
     * 执行的返回rows
     */
    @Builder.Default
    private LongAdder fetchRowCount = new LongAdder();

    /**
     * 执行总耗时
     */
    @Builder.Default
    private LongAdder totalTime = new LongAdder();

    /**
     * 最大耗时
     */
    private volatile long maxTimespan;

    /**
     * 最小耗时
     */
    private volatile long minTimespan;

    /**
     * 更新执行次数
     */
    public void increaseExecuteCount() {
        executeCount.increment();
    }

    /**
     * 更新异常次数
     */
    public void increaseErrorCount() {
        errorCount.increment();
    }

    /**
     * 更新执行excuted数量
     *
     * @param value 增加的数量
     */
    public void increaseEffectedRowCount(long value) {
        effectedRowCount.add(value);
    }

    /**
     * 更新fetch数量
     *
     * @param value 增加的数量
     */
    public void increaseFetchRowCount(long value) {
        fetchRowCount.add(value);
    }

    /**
     * 更新执行耗时数量
     *
     * @param value 增加的数量
     */
    public void increaseTotalTime(long value) {
        totalTime.add(value);
    }

    /**
     * Raises maxTimespan only when the argument is larger. For example, with current 40 and
     * argument 55 it tries a CAS from 40 to 55. If another thread stored 60 first, the CAS fails,
     * the reread sees 60 >= 55, and the loop exits without writing.
     */
    public void updateMaxTimespan(long maxTimespan) {
        long oldValue;
        do {
            oldValue =  unsafe.getLongVolatile(this, maxTimespanAddress);
            if (oldValue >= maxTimespan) {
                break;
            }
        } while (!unsafe.compareAndSwapLong(this, maxTimespanAddress, oldValue, maxTimespan));
    }

    /**
     * Lowers minTimespan only when the argument is smaller; an equal or larger value exits without
     * a write, and a failed CAS rereads and retries.
     */
    public void updateMinTimespan(long minTimespan) {
        long oldValue;
        do {
            oldValue =  unsafe.getLongVolatile(this, minTimespanAddress);
            if (minTimespan >= oldValue) {
                break;
            }
        } while (!unsafe.compareAndSwapLong(this, minTimespanAddress, oldValue, minTimespan));
    }

    /**
     * Replaces the Lombok-generated toString; each LongAdder prints its current sum.
     */
    @Override
    public String toString() {
        return "SafeMongoMetric{" +
                "command='" + command + '\'' +
                ", executeCount=" + executeCount +
                ", errorCount=" + errorCount +
                ", effectedRowCount=" + effectedRowCount +
                ", fetchRowCount=" + fetchRowCount +
                ", totalTime=" + totalTime +
                ", maxTimespan=" + maxTimespan +
                ", minTimespan=" + minTimespan +
                '}';
    }
}
