/*
 * Runs runJob on one dedicated thread at a fixed rate. The job starts when Spring Boot calls run
 * after startup and stops when the bean is destroyed. Subclasses supply the body, the thread name
 * and the period in milliseconds, and may override hasOpen to keep the job off.
 */
package cn.telrilio.starter.common.base;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.Ordered;

public abstract class AbstractScheduledJob implements CommandLineRunner, Ordered, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(AbstractScheduledJob.class);
    public static final String NUMBER_FORMAT = "%d";

    private ScheduledExecutorService time;
    private final AtomicBoolean start = new AtomicBoolean(false);

    @Override
    public void run(String... args) throws Exception {
        // Only the first call proceeds; the flag stays set even if hasOpen then returns false, so
        // a later call never starts the job.
        if (!start.compareAndSet(false, true)) {
            return;
        }
        if (!hasOpen()) {
            log.warn("job {} not start", getClass().getSimpleName());
            return;
        }
        String name = jobName();
        // A name such as "sync" becomes "sync-%d", so the thread is named "sync-0"; a name that
        // already ends in %d is kept as it is.
        if (!name.endsWith(NUMBER_FORMAT)) {
            name = name + "-" + NUMBER_FORMAT;
        }
        time = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder().setNameFormat(name).build());
        // The first run waits a full period: a duration of 5000 runs the job at 5 s, at 10 s and
        // so on.
        time.scheduleAtFixedRate(this::runJob, duration(), duration(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void destroy() {
        if (time != null) {
            time.shutdown();
        }
    }

    /**
     * 是否启动
     *
     * @return 是否启动
     */
    public boolean hasOpen() {
        return true;
    }

    /**
     * 具体的业务逻辑
     */
    public abstract void runJob();

    /**
     * 线程池的线程名称
     */
    public abstract String jobName();

    /**
     * 定时时长
     */
    public abstract long duration();

    @Override
    public int getOrder() {
        return Integer.MAX_VALUE;
    }
}
