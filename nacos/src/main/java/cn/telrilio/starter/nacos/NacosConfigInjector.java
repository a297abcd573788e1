/*
 * Supplies Nacos defaults to the Spring environment through per-profile hook methods inherited
 * from AbstractProfileEnvironmentPostProcessor, plus onAllProfiles for settings common to every
 * profile. Each value is passed to PropertySourceUtils.putToDefaultSource under a NacosConst key,
 * so this class and NacosShareSourceAdjuster agree on the shared data id.
 */
package cn.telrilio.starter.nacos;

import static cn.telrilio.starter.nacos.NacosConst.*;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

public class NacosConfigInjector extends AbstractProfileEnvironmentPostProcessor {

    public NacosConfigInjector() {
        super(true);
    }

    @Override
    public void onLocal(ConfigurableEnvironment env, SpringApplication application) {
        // The local profile points discovery and config at port 8848 on the same machine, and
        // gives both one namespace, so services and their configuration share it.
        PropertySourceUtils.putToDefaultSource(env, SERVER_ADDR_DISCOVERY, "127.0.0.1:8848");
        PropertySourceUtils.putToDefaultSource(env, NAMESPACE_DISCOVERY, "9b18b95d-7ba7-4d88-80bf-bf982d5c1cff");

        PropertySourceUtils.putToDefaultSource(env, NAMESPACE_CONFIG, "9b18b95d-7ba7-4d88-80bf-bf982d5c1cff");
        PropertySourceUtils.putToDefaultSource(env, SERVER_ADDR_CONFIG, "127.0.0.1:8848");
    }

    @Override
    public void onDev(ConfigurableEnvironment env, SpringApplication application) {
        // 开发环境
    }

    @Override
    public void onStg(ConfigurableEnvironment env, SpringApplication application) {
        // Staging sets the same four keys as local, again with one namespace shared by discovery
        // and config.
        PropertySourceUtils.putToDefaultSource(env, SERVER_ADDR_DISCOVERY, "192.168.2.129:8848");
        PropertySourceUtils.putToDefaultSource(env, NAMESPACE_DISCOVERY, "f93e0b90-5b01-4885-ac58-05d2c0cfc335");

        PropertySourceUtils.putToDefaultSource(env, NAMESPACE_CONFIG, "f93e0b90-5b01-4885-ac58-05d2c0cfc335");
        PropertySourceUtils.putToDefaultSource(env, SERVER_ADDR_CONFIG, "192.168.2.129:8848");
    }

    @Override
    public void onPrd(ConfigurableEnvironment env, SpringApplication application) {
        // 生产环境
    }

    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
        PropertySourceUtils.putToDefaultSource(env, WATCH_ENABLE, "true");
        PropertySourceUtils.putToDefaultSource(env, FILE_EXTENSION, "properties");
        PropertySourceUtils.putToDefaultSource(env, CONFIG_ENABLE, "true");
        // These three shared-configs[0] entries request SHARED_CONFIG_KEY from DEFAULT_GROUP with
        // refresh on; NacosShareSourceAdjuster later finds the loaded source by that name.
        PropertySourceUtils.putToDefaultSource(env, SHARE_CONFIGS + ".data-id", SHARED_CONFIG_KEY);
        PropertySourceUtils.putToDefaultSource(env, SHARE_CONFIGS + ".group", "DEFAULT_GROUP");
        PropertySourceUtils.putToDefaultSource(env, SHARE_CONFIGS + ".refresh", "true");
    }
}
