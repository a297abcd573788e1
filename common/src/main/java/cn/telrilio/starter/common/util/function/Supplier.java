package cn.telrilio.starter.common.util.function;

/**
 * A supplier whose work may throw any throwable.
 */
@FunctionalInterface
public interface Supplier<T> {

    T get() throws Throwable;
}
