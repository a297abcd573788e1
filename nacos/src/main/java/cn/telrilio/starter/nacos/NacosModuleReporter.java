/*
 * Reports this module's version and name, both derived by ClassUtils from the runtime class of the
 * reporter.
 */
package cn.telrilio.starter.nacos;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

public class NacosModuleReporter extends ModuleReporter {
    @Override
    public String getVersion() {
        return ClassUtils.getVersion(this.getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(this.getClass());
    }
}
