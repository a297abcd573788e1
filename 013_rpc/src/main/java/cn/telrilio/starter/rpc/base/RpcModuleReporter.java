package cn.telrilio.starter.rpc.base;

import cn.telrilio.starter.common.base.ModuleReporter;
import cn.telrilio.starter.common.util.ClassUtils;

public class RpcModuleReporter extends ModuleReporter {
    @Override
    public String getVersion() {
        return ClassUtils.getVersion(this.getClass());
    }

    @Override
    public String getName() {
        return ClassUtils.getArtifactId(this.getClass());
    }
}
