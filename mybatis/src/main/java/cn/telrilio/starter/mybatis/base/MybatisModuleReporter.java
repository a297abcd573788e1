/*
 * Reports this module to the shared ModuleReporter, taking its version and name from ClassUtils
 * lookups on its own runtime class.
 */
package cn.telrilio.starter.mybatis.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

/**
 * mybatis模块上报
 */
public class MybatisModuleReporter extends ModuleReporter {

    @Override
    public String getVersion() {
        return ClassUtils.getVersion(this.getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(this.getClass());
    }
}
