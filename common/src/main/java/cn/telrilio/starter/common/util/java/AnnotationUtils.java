package cn.telrilio.starter.common.util.java;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Changes the annotations a class answers at run time. Needs
 * {@code --add-opens java.base/java.lang=ALL-UNNAMED}.
 */
public abstract class AnnotationUtils {

    private static final String[] ANNOTATION_MAPS = {"annotations", "declaredAnnotations"};

    /**
     * Afterwards the class answers the given annotation for the given type, both as present and as
     * declared.
     */
    @SuppressWarnings("unchecked")
    public static void modifyAnnotation(Class<?> clazz, Class<? extends Annotation> annotationType, Annotation annotation) {
        try {
            Method annotationData = Class.class.getDeclaredMethod("annotationData");
            annotationData.setAccessible(true);
            Object data = annotationData.invoke(clazz);
            for (String name : ANNOTATION_MAPS) {
                Field field = data.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Map<Class<? extends Annotation>, Annotation> map = new LinkedHashMap<>((Map<Class<? extends Annotation>, Annotation>) field.get(data));
                map.put(annotationType, annotation);
                field.set(data, map);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Modify annotation of " + clazz.getName() + " fail", e);
        }
    }
}
