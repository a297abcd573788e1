/*
 * Reports this module's name and version, both looked up by ClassUtils from getClass(), so a
 * subclass reports against its own class.
 */
package cn.telrilio.starter.gateway.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

/**
 * Gateway 模块上报器，
 */
public class GatewayModuleReporter extends ModuleReporter {
    @Override
    public String getVersion() {
        return ClassUtils.getVersion(getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(getClass());
    }
}
