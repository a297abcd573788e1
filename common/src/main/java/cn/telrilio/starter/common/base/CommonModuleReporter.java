/*
 * Reports the manifest title and version of the package of this object's runtime class; each is
 * null when the manifest lacks that entry.
 */
package cn.telrilio.starter.common.base;

import cn.telrilio.starter.common.util.ClassUtils;

public class CommonModuleReporter extends ModuleReporter {

    @Override
    public String getVersion() {
        return ClassUtils.getVersion(this.getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(this.getClass());
    }
}
