/*
 * Property keys for Nacos discovery and config settings, plus the shared data id that both the
 * injector and the share-source adjuster match on.
 */
package cn.telrilio.starter.nacos;

public interface NacosConst {

    String SERVER_ADDR_DISCOVERY = "spring.cloud.nacos.discovery.server-addr";
    String NAMESPACE_DISCOVERY = "spring.cloud.nacos.discovery.namespace";
    String WATCH_ENABLE = "spring.cloud.nacos.discovery.watch.enabled";

    String SERVER_ADDR_CONFIG = "spring.cloud.nacos.config.server-addr";
    String NAMESPACE_CONFIG = "spring.cloud.nacos.config.namespace";
    String CONFIG_ENABLE = "spring.cloud.nacos.config.enabled";
    String FILE_EXTENSION = "spring.cloud.nacos.config.file-extension";
    /**
     * Index 0 selects the first shared-configs entry; the injector appends .data-id, .group and
     * .refresh to it.
     */
    String SHARE_CONFIGS = "spring.cloud.nacos.config.shared-configs[0]";
    String SHARED_CONFIG_KEY = "ishow-starter-common.properties";

}
