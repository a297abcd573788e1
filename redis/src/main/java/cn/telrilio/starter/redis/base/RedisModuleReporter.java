/*
 * Reports this module's artifact id as its name, together with its version, both obtained through
 * ClassUtils from the runtime class.
 */
package cn.telrilio.starter.redis.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

public class RedisModuleReporter extends ModuleReporter {

    @Override
    public String getVersion() {
        return ClassUtils.getVersion(getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(getClass());
    }
}
