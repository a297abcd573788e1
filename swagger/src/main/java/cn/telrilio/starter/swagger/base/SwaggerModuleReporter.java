/*
 * Reports the module's version and artifact id, both looked up by ClassUtils from this class
 * rather than hard-coded.
 */
package cn.telrilio.starter.swagger.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

public class SwaggerModuleReporter extends ModuleReporter {
    @Override
    public String getVersion() {
        return ClassUtils.getVersion(this.getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(this.getClass());
    }
}
