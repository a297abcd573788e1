/*
 * Repeats a subclass's task on a single named thread, started when Spring Boot calls its
 * command-line runners and stopped when the bean is destroyed. Subclasses supply the task, the
 * thread name and the interval, and can veto startup through open.
 */
package cn.telrilio.starter.common.basic;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.CommandLineRunner;

/**
 * 延时任务 固定周期执行某个任务,下一次任务执行时间为上一次任务的起始时间
 * 周期使用duration来控制
 *
 */
public abstract class AbstractScheduledJob implements CommandLineRunner, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(AbstractScheduledJob.class);

    public static final String NUMBER_FORMAT = "%d";
    /**
     * 定时任务执行单元
     */
    private ScheduledExecutorService time;
    /**
     * 是否启动
     */
    private final AtomicBoolean start = new AtomicBoolean(false);


    @Override
    public void run(String... args) throws Exception {
        // Only the first call to run gets past this check, so repeated calls never create a second
        // scheduler.
        if (!start.compareAndSet(false,true)){
            return;
        }
        // The start flag is already true at this point, so a job refused here is never retried.
        if (!open()){
            log.warn("job {} not start",this.getClass().getSimpleName());
            return;
        }
        String name = jobName();
        // A name such as "sync" becomes "sync-%d", and the thread factory fills in a counter to
        // give "sync-0".
        if (!name.endsWith(NUMBER_FORMAT)) {
            name = name + "-" + NUMBER_FORMAT;
        }
        time = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder().setNameFormat(name).build());
        // The first run waits one full interval, and the period is counted from each start. An
        // exception thrown by runJob stops all later runs.
        time.scheduleAtFixedRate(() -> {
            runJob();
        }, duration(), duration(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void destroy() {
        if (time != null) {
            // shutdown lets a run in progress finish but schedules no further runs.
            time.shutdown();
        }
    }

    /**
     * 是否开始阶段性任务从上次执行任务起始时间开始
     */
    public boolean open(){
        return true;
    }

    /**
     * 每次执行的任务
     */
    public abstract void runJob();

    /**
     * 任务名称
     */
    public abstract String jobName();

    /**
     * 间隔 单位毫秒
     */
    public abstract long duration();
}
