/*
 * Reports this module's name and version by handing its own runtime class to ClassUtils for the
 * artifact id and version.
 */
package cn.telrilio.starter.mongo.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

public class MongoModuleReporter extends ModuleReporter {
    @Override
    public String getVersion() {
        return ClassUtils.getVersion(getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(getClass());
    }
}
