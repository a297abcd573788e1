/*
 * Holds the Knife4j property keys that SwaggerConfigInjector fills with defaults; every key except
 * the enable switch shares the knife4j.setting. prefix.
 */
package cn.telrilio.starter.swagger.base;

public class SettingConst {

    public static final String ENABLE = "knife4j.enable";

    /**
     * Private because it is only used to build the public keys; the joins happen at compile time,
     * so each key stays a constant.
     */
    private static final String SETTING = "knife4j.setting.";

    public static final String ENABLE_DEBUG = SETTING + "enableDebug";

    public static final String ENABLE_FOOTER = SETTING + "enableFooter";

    public static final String ENABLE_FOOTER_CUSTOM = SETTING + "enableFooterCustom";

    public static final String FOOTER_CUSTOM_CONTENT = SETTING + "footerCustomContent";

    public static final String ENABLE_SWAGGER_MODELS = SETTING + "enableSwaggerModels";

    public static final String SWAGGER_MODEL_NAME = SETTING + "swaggerModelName";


    public static final String SETTING_ENABLE_HOME = SETTING + "enableHomeCustom";

    public static final String SETTING_HOME_LOCATION = SETTING + "homeCustomLocation";
}
