/*
 * Shared names: the request header and its marker value, the instance metadata tag, and the
 * configuration prefix and all-services key.
 */
package cn.telrilio.starter.gray.constant;

public class GrayConst {

    public final static String GRAY_ATTRIBUTE_HEADER = "x-gray-tag";


    public final static String GRAY_ATTRIBUTE_TAG = "feature";


    public final static String GRAY_ATTRIBUTE_VALUE = "gray";



    public final static String GRAY_PREFIX = "ishow.gray";

    public final static String ALL_SERVICE = "all";

}
