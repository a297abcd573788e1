/*
 * Base for events that carry a typed source and publish themselves through App, either on the
 * calling thread or on a pool shared by all subclasses.
 */
package cn.telrilio.starter.common.event;

import cn.telrilio.starter.common.context.App;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.ApplicationEvent;

public class AbstractEventPublisher<T> extends ApplicationEvent {

    /**
     * Threads beyond the first start only once 100 tasks are queued; with 10 threads busy and the
     * queue full, the caller publishes the event itself.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            1, 10, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(100),
            new ThreadFactoryBuilder().setNameFormat("event-publisher-%d").build(),
            new ThreadPoolExecutor.CallerRunsPolicy());

    public AbstractEventPublisher(T source) {
        super(source);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getSource() {
        return (T) super.getSource();
    }

    /**
     * 发布事件.
     */
    public void publish() {
        App.publish(this);
    }

    public void pulishAsync() {
        EXECUTOR.submit(() -> App.publish(this));
    }
}
