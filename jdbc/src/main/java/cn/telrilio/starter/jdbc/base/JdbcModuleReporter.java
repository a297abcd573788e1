/*
 * Reports this module's version and artifact id, both looked up by ClassUtils from
 * this.getClass(), which for a subclass is the subclass rather than JdbcModuleReporter.
 */
package cn.telrilio.starter.jdbc.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

/**
 * 数据库连接池模块信息上报
 *
 */
public class JdbcModuleReporter extends ModuleReporter {

    @Override
    public String getVersion() {
        return ClassUtils.getVersion(this.getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(this.getClass());
    }
}
