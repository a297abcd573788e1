/*
 * Reports this module's version and artifact id, both looked up by ClassUtils from the reporter's
 * own class.
 */
package cn.telrilio.starter.gray.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

public class GrayModuleReporter extends ModuleReporter {

    @Override
    public String getVersion() {
        return ClassUtils.getVersion(getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(getClass());
    }
}
