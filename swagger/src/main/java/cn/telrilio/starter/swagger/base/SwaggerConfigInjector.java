/*
 * Seeds Knife4j UI settings into the environment through the profile hooks of its base class.
 * Every profile gets the enable switch, a custom footer in place of the stock one, model listing
 * under a display name, and a custom home page read from classpath:home.md. The prd hook also
 * turns debugging off.
 */
package cn.telrilio.starter.swagger.base;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import java.time.LocalDate;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

public class SwaggerConfigInjector extends AbstractProfileEnvironmentPostProcessor {

    @Override
    public void onPrd(ConfigurableEnvironment env, SpringApplication application) {
        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE_DEBUG, false);
    }

    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE, true);
        // The stock footer is turned off so that only the custom footer set below is shown.
        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE_FOOTER, false);

        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE_FOOTER_CUSTOM, true);
        // The year is read from the clock when this hook runs, so the footer shows the year the
        // application started.
        PropertySourceUtils.putToDefaultSource(env, SettingConst.FOOTER_CUSTOM_CONTENT, "  Apache License 2.0 | Copyright  " + getYear() + "-[浙江八一菜刀研究基地](https://gitee.com/xiaoym/knife4j)");

        PropertySourceUtils.putToDefaultSource(env, SettingConst.ENABLE_SWAGGER_MODELS, true);
        PropertySourceUtils.putToDefaultSource(env, SettingConst.SWAGGER_MODEL_NAME, "参数实体");
        PropertySourceUtils.putToDefaultSource(env, SettingConst.SETTING_ENABLE_HOME, true);
        PropertySourceUtils.putToDefaultSource(env, SettingConst.SETTING_HOME_LOCATION, "classpath:home.md");
    }

    private int getYear() {
        return LocalDate.now().getYear();
    }
}
