/*
 * Filters keys before handling: change calls handle only for keys that match accepts, and skips
 * every other key.
 */
package cn.telrilio.starter.common.cloud;

public abstract class EnvironmentChangeObserver {
    public abstract void handle(String key, String val);

    /**
     * 是否支持该属性
     */
    public abstract boolean match(String key);

    protected final void change(String key, String val) {
        if (!match(key)) {
            return;
        }
        handle(key, val);
    }
}
