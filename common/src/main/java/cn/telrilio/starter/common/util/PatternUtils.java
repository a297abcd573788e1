package cn.telrilio.starter.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PatternUtils {

    /**
     * matches() must cover the whole string. "" and "007" give true; "-1" and "1.5" give false;
     * null throws.
     */
    private final static Pattern pattern = Pattern.compile("[0-9]*");

    /**
     * <p>
     * 判断字符串是否只包含数字
     * </p>
     *
     * @param str 传入的字符串
     * @return 只包含数字返回true, 否则返回false
     */

    public static boolean isPositiveNum(String str) {
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

}
