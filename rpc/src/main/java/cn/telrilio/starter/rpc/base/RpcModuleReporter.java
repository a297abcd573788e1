package cn.telrilio.starter.rpc.base;

import cn.telrilio.starter.common.base.CommonModuleReporter;

/**
 * Reports this starter's own name and version: the reporter reads the manifest of its runtime class.
 */
public class RpcModuleReporter extends CommonModuleReporter {
}
