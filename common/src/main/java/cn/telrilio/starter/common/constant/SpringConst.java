/*
 * Holds string constants shared across the module.
 */
package cn.telrilio.starter.common.constant;

public class SpringConst {

    public static final String DEFAULT_PROPERTIES = "defaultProperties";

    public static final String RESULT_CODE = "result-code";

}
