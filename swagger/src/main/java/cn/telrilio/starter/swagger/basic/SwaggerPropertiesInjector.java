/*
 * Writes Swagger UI settings into the environment through PropertySourceUtils.putToDefaultSource,
 * using the profile hooks of its base class. The hook for every profile switches the UI on,
 * replaces the stock footer with custom Markdown text that carries the current year, and enables
 * the models panel and a custom home page. The production hook only sets debugging off.
 */
package cn.telrilio.starter.swagger.basic;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import java.time.LocalDate;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * <h1>SwaggerPropertiesInjector</h1>
 * Swagger配置初始化
 **/
public class SwaggerPropertiesInjector extends AbstractProfileEnvironmentPostProcessor {

    /**
     * Debug is set only here, so outside production this class gives the debug key no value.
     */
    @Override
    public void onPrd(ConfigurableEnvironment env, SpringApplication application) {
        // its value in a product env is false.
        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE_DEBUG, false);
    }

    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
        // its value is true in all profiles.
        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE, true);
        // Built-in footer off with custom footer on selects the custom text set just below.
        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE_FOOTER, false);
        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE_FOOTER_CUSTOM, true);
        // The year is computed when this hook runs, so the footer text stays fixed until the
        // application restarts.
        PropertySourceUtils.putToDefaultSource(env, SettingConst.FOOTER_CUSTOM_CONTENT,
                "  Apache License 2.0 | Copyright  " + this.getYear() + "-[浙江八一菜刀研究基地](https://gitee.com/xiaoym/knife4j)");
        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE_SWAGGER_MODELS, true);
        PropertySourceUtils.putToDefaultSource(env, SettingConst.SWAGGER_MODEL_NAME, "参数实体");
        PropertySourceUtils.putToDefaultSource(env, SettingConst.SETTING_ENABLE_HOME, true);
        // Read as a Spring classpath resource location.
        PropertySourceUtils.putToDefaultSource(env, SettingConst.SETTING_HOME_LOCATION, "classpath:home.md");
    }

    private int getYear() {
        // Uses the system default clock and time zone, so near New Year the result depends on the
        // server's zone.
        return LocalDate.now().getYear();
    }
}
