/*
 * Reads generic type arguments that a subclass declares on its direct superclass.
 */
package cn.telrilio.starter.common.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectUtils {

    public static Class getClassGenericType(final Class clazz, final int index) {
        Type genericSuperclass = clazz.getGenericSuperclass();

        if (ParameterizedType.class.isInstance(genericSuperclass)) {
            ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
            // The call throws when index is out of range, and also when the argument is not a
            // plain class, such as a type variable.
            return (Class) parameterizedType.getActualTypeArguments()[index];
        }
        throw new RuntimeException("类:" + clazz.getName() + "未找到泛型");
    }

}
