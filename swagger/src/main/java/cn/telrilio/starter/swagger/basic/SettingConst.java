/*
 * Holds the property keys for the knife4j Swagger UI settings as plain string constants. The
 * injector in this package writes its values under these exact strings, so changing a value
 * changes which key it sets.
 */
package cn.telrilio.starter.swagger.basic;

/**
 * <h1>SettingConst</h1>
 * 基础配置
 **/
public class SettingConst {

    /**
     * 总开关
     */
    public static final String ENABLE = "knife4j.enable";

    /**
     * Private, and only ENABLE_DEBUG is built from it; every other key spells the prefix out in
     * full, so editing this constant alone moves just the debug key.
     */
    private static final String SETTING = "knife4j.setting.";

    /**
     * 是否启用调试功能
     */
    public static final String ENABLE_DEBUG = SETTING + "enableDebug";

    /**
     * 是否启用底部版权信息
     */
    public static final String ENABLE_FOOTER = "knife4j.setting.enableFooter";

    /**
     * 是否自定义底部版权信息
     */
    public static final String ENABLE_FOOTER_CUSTOM = "knife4j.setting.enableFooterCustom";

    /**
     * 底部内容
     * 支持Markdown
     */
    public static final String FOOTER_CUSTOM_CONTENT = "knife4j.setting.footerCustomContent";

    /**
     * 是否开启SwaggerModels全局参数模型
     */
    public static final String ENABLE_SWAGGER_MODELS = "knife4j.setting.enableSwaggerModels";

    /**
     * SwaggerModels名称
     */
    public static final String SWAGGER_MODEL_NAME = "knife4j.setting.swaggerModelName";

    /**
     * 是否开启首页自定义配置信息
     */
    public static final String SETTING_ENABLE_HOME = "knife4j.setting.enableHomeCustom";
    /**
     * 首页信息存放路径，需要自己定义，比如在Resources目录下定义一个：home.md
     */
    public static final String SETTING_HOME_LOCATION = "knife4j.setting.homeCustomLocation";

}
