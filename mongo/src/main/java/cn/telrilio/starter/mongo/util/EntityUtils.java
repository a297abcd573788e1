package cn.telrilio.starter.mongo.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.data.annotation.Id;

public class EntityUtils {

    private static final Map<Class, Field[]> CLASS_FIELD_MAP = new ConcurrentHashMap<>(100);


    public static <Entity> Map<String, Object> entityToMap(Entity entity, boolean includeNull, boolean includeId) {
        try {
            Map<String, Object> map = new HashMap<>(20);
            // Cached per runtime class. Only fields declared on that class are read, not inherited
            // ones.
            Field[] fields = CLASS_FIELD_MAP.computeIfAbsent(entity.getClass(), aClass -> {
                Field[] dfields = aClass.getDeclaredFields();
                for (Field field : dfields) {
                    // 设置可访问
                    field.setAccessible(true);
                }
                return dfields;
            });
            for (Field field : fields) {
                // Static fields, e.g. serialVersionUID, belong to the class, not to the entity.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value = field.get(entity);
                // A null value is kept only with includeNull, and an @Id field only with
                // includeId.
                if ((includeNull || value != null) && (includeId || field.getAnnotation(Id.class) == null)) {
                    map.put(field.getName(), value);
                }
            }
            return map;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
