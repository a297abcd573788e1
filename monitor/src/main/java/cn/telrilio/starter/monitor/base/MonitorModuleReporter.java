/*
 * Reports this module's name and version, both read by ClassUtils from the class's own artifact
 * data.
 */
package cn.telrilio.starter.monitor.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

public class MonitorModuleReporter extends ModuleReporter {

    @Override
    public String getVersion() {
        return ClassUtils.getVersion(getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(getClass());
    }

}
