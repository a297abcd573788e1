/*
 * Base for watchers: configChanged passes only keys accepted by support on to onConfigChange, and
 * being final it cannot be overridden to skip that filter.
 */
package cn.telrilio.starter.common.watcher;

public abstract class ConfigChangedWatcher {

    public abstract void onConfigChange(String key, String val);

    public abstract boolean support(String key);

    protected final void configChanged(String key, String val) {
        if (!support(key)) {
            // nothing to do
            return;
        }
        onConfigChange(key, val);
    }

}
