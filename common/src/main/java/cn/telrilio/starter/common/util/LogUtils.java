/*
 * Thin wrappers that return a commons-logging Log from LogFactory for a class or a class name.
 */
package cn.telrilio.starter.common.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LogUtils {

    public static Log getLogger(Class clazz) {
        return LogFactory.getLog(clazz);
    }

    public static Log getLogger(String className) {
        return LogFactory.getLog(className);
    }

}
