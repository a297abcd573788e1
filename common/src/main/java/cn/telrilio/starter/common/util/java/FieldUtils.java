package cn.telrilio.starter.common.util.java;

import cn.telrilio.starter.common.model.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import org.springframework.util.ReflectionUtils;

/**
 * Reads fields by name, private or inherited ones included.
 */
public abstract class FieldUtils {

    private static final String PATH_SEPARATOR = ".";

    /**
     * The value of the named field; a dotted path such as "wrapped.namespace" reads field by field.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String field) {
        Object value = target;
        for (String name : field.split("\\" + PATH_SEPARATOR)) {
            if (value == null) {
                return null;
            }
            Field declared = ReflectionUtils.findField(value.getClass(), name);
            if (declared == null) {
                throw new IllegalArgumentException("Field " + name + " not found in " + value.getClass().getName());
            }
            ReflectionUtils.makeAccessible(declared);
            value = ReflectionUtils.getField(declared, value);
        }
        return (T) value;
    }

    public static boolean hasField(Class<?> clazz, String field) {
        return ReflectionUtils.findField(clazz, field) != null;
    }

    /**
     * Hands each instance field's name and value to the consumer.
     */
    public static void visit(Object bean, Consumer<Pair<String, Object>> consumer) {
        ReflectionUtils.doWithFields(bean.getClass(), field -> {
            ReflectionUtils.makeAccessible(field);
            consumer.accept(new Pair<>(field.getName(), ReflectionUtils.getField(field, bean)));
        }, field -> !Modifier.isStatic(field.getModifiers()));
    }
}
