package cn.telrilio.starter.mongo.util;

import org.springframework.data.annotation.Id;
import org.springframework.util.ReflectionUtils;

public class ClassUtils {

    /**
     * The name of the entity's field annotated with {@link Id}, inherited ones included.
     */
    public static String getIdColumn(Class<?> clazz) {
        String[] idColumn = new String[1];
        ReflectionUtils.doWithFields(clazz, field -> idColumn[0] = field.getName(),
                field -> field.isAnnotationPresent(Id.class));
        if (idColumn[0] == null) {
            throw new IllegalArgumentException("No @Id field in " + clazz.getName());
        }
        return idColumn[0];
    }
}
