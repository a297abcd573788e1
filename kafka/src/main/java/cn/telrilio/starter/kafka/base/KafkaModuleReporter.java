/*
 * Reports this module's version and name, both looked up by ClassUtils from this class.
 */
package cn.telrilio.starter.kafka.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

public class KafkaModuleReporter extends ModuleReporter {

    @Override
    public String getVersion() {
        return ClassUtils.getVersion(this.getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(this.getClass());
    }
}
