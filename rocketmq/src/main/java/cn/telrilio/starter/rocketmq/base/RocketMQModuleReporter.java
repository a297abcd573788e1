package cn.telrilio.starter.rocketmq.base;

import cn.telrilio.starter.common.base.CommonModuleReporter;

/**
 * Reports this starter's own name and version: the reporter reads the manifest of its runtime class.
 */
public class RocketMQModuleReporter extends CommonModuleReporter {
}
