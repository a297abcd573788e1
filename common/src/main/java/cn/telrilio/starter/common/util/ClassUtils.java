/*
 * Reflection helpers: one reads a generic type argument from a class's direct superclass, and the
 * others read its package's manifest title and version, which are null when absent.
 */
package cn.telrilio.starter.common.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ClassUtils {

    /**
     * 从一个类的泛型参数获取其实际类型
     *
     * @param clazz 需要分析的类
     * @param index 泛型下标，下标从0开始
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getClassGenericType(Class<?> clazz, int index) {
        Type genericSuperclass = clazz.getGenericSuperclass();
        if (ParameterizedType.class.isInstance(genericSuperclass)) {
            ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
            // An index past the argument count throws ArrayIndexOutOfBoundsException, and an
            // argument that is itself generic, such as List<String>, fails the cast to Class.
            return (Class<T>) parameterizedType.getActualTypeArguments()[index];
        }
        throw new RuntimeException("类:" + clazz.getName() + "未找到泛型");
    }

    public static String getArtifactId(Class<?> clazz) {
        Package pkg = clazz.getPackage();
        return pkg.getImplementationTitle();
    }

    public static String getVersion(Class<?> clazz) {
        Package pkg = clazz.getPackage();
        return pkg.getImplementationVersion();
    }
}
