/*
 * JSON helpers built on two shared Jackson mappers, one plain and one snake_case that only convert
 * uses. Most read methods return null for null or blank input and turn Jackson's IOException into
 * IllegalArgumentException. Generic targets given as java.lang.reflect.Type reach Jackson through
 * getJavaType.
 */
package cn.telrilio.starter.common.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.GenericTypeResolver;

import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

/**
 * json工具类
 */
public class JsonUtils {
    private static final Logger log = LoggerFactory.getLogger(JsonUtils.class);
    /**
     * Ignores unknown JSON fields on read and omits null fields on write. It is public and
     * non-final, so changing it affects every method except convert.
     */
    public static ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).setSerializationInclusion(JsonInclude.Include.NON_NULL);
    /**
     * Ignores unknown fields and maps Java names to snake_case JSON names, for example userName to
     * user_name; unlike MAPPER it writes null fields.
     */
    public static ObjectMapper MAPPER_WITH_SNAKE_CASE = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);

    public static <T> T deserialize(String jsonString, Class<T> type) {
        if (StringUtils.isBlank(jsonString) || null == type) {
            return null;
        }
        try {
            return MAPPER.readValue(jsonString, type);
        } catch (IOException e) {
            log.error("JsonUtils.deserialize throw exception: {}", e.getMessage(), e);
            throw new IllegalArgumentException(String.format("deserialize throw exception: %s", e.getMessage()), e);
        }
    }

    public static <T> T deserialize(JsonNode node, Class<T> clazz) {
        if(node != null && clazz != null){
            try {
                return MAPPER.treeToValue(node, clazz);
            } catch (JsonProcessingException e) {
                // Keeps Jackson's message but does not attach the exception as the cause.
                throw new IllegalArgumentException("Convert JsonNode to type fail:"+e.getMessage());
            }
        }
        return null;
    }

    public static <T> T deserialize(String jsonString, Type type) {
        if (StringUtils.isBlank(jsonString) || type == null) {
            return null;
        }
        // 获取Json反序列化类型信息
        JavaType javaType = getJavaType(type, null);
        try {
            return MAPPER.readValue(jsonString, javaType);
        } catch (IOException e) {
            log.error("JsonUtils.deserialize throw exception: {}", e.getMessage(), e);
            throw new IllegalArgumentException(String.format("JsonUtils.deserialize throw exception: %s", e.getMessage()), e);
        }
    }

    public static JsonNode toJsonNode(String text) {
        // Only null or empty text is skipped; whitespace-only text still reaches readTree.
        if(!StringUtils.isEmpty(text)){
            try {
                return MAPPER.readTree(text);
            } catch (IOException e) {
                throw new IllegalArgumentException("Convert json string to JsonNode fail:"+e.getMessage());
            }
        }
        return null;
    }

    public static <T> T deserializeGeneric(String jsonString, Class<T> tClass, Type... typeArgs) {
        // Builds the parameterized type with no owner type; for example, Page.class with
        // User.class describes Page<User>.
        ParameterizedTypeImpl type = ParameterizedTypeImpl.make(tClass, typeArgs, null);
        return deserialize(jsonString, type);
    }

    public static JavaType getJavaType(Type type, Class<?> contextClass) {
        TypeFactory typeFactory = MAPPER.getTypeFactory();
        return typeFactory.constructType(GenericTypeResolver.resolveType(type, contextClass));
    }

    public static <T> List<T> deserializeCollection(String jsonString, Class<T> elementType) {
        // Blank input gives an immutable empty list, not null as in deserialize.
        if (StringUtils.isBlank(jsonString)) {
            return Collections.emptyList();
        }
        try {
            // Targets List<elementType>: the text [{...},{...}] with User.class gives two User
            // objects.
            return MAPPER.readValue(jsonString, MAPPER.getTypeFactory().constructParametricType(List.class, elementType));
        } catch (IOException e) {
            log.error("JsonUtils.deserializeCollection throw exception: {}", e.toString());
            throw new IllegalArgumentException(String.format("JsonUtils.deserializeCollection throw exception: %s", e.getMessage()), e);
        }
    }

    public static <T> List<T> deserializeJsonLine(Path path, Class<T> type) {
        try {
            // Reads the whole file into memory as UTF-8, one JSON document per line.
            List<String> jsonLine = Files.readAllLines(path);
            return jsonLine.stream().map(jsonString -> {
                // Each line goes through deserialize, so a blank line becomes a null element:
                // three lines with a blank middle one give [obj, null, obj]. An unparsable line
                // throws IllegalArgumentException, which the IOException catch below does not
                // handle.
                return deserialize(jsonString, type);
            }).collect(Collectors.toList());
        } catch (IOException e) {
            log.error("Error occurred when deserializeJsonLine with path {}, type {}, cause: {}", path, type, e.getMessage());
            throw new IllegalArgumentException(String.format("Error occurred when deserializeJsonLine with path %s, type %s, cause: %s", path, type, e.getMessage()), e);
        }
    }


    public static String serialize(Object object) {
        // A null object gives null, not the JSON text null.
        if (null == object) {
            return null;
        }
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            log.error("Error occurred when serialize Object {}, cause: {}", object, e.getMessage());
            throw new IllegalArgumentException(String.format("Error occurred when serialize Object %s, cause: %s", object, e.getMessage()), e);
        }
    }

    public static String serializeWithPretty(Object object) {
        if (null == object) {
            return null;
        }
        try {
            // Works like serialize, but the output is indented by Jackson's default pretty
            // printer.
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            log.error("Error occurred when serialize Object {}, cause: {}", object, e.getMessage());
            throw new IllegalArgumentException(String.format("Error occurred when serialize Object %s, cause: %s", object, e.getMessage()), e);
        }
    }

    public static <T> T convertBean(Object obj, Type type) {
        if (obj == null) {
            return null;
        }
        // A String is parsed as JSON text rather than converted as a value, so the text {"id":1}
        // becomes the target object.
        if (obj instanceof String) {
            return deserialize((String) obj, type);
        }
        // Other objects go through convertValue with MAPPER, so property names must match as they
        // are spelled in Java.
        return MAPPER.convertValue(obj, JsonUtils.getJavaType(type, null));
    }

    public static <T> T convertGenericBean(Object obj, Class tClass, Type... typeArgs) {
        ParameterizedTypeImpl type = ParameterizedTypeImpl.make(tClass, typeArgs, null);
        return convertBean(obj, type);
    }

    /**
     * 以蛇形命名先序列化再反序列化，完成对象类型转换
     */
    public static <T> T convert(Object object, Class<T> type) {
        if (Objects.isNull(object) || null == type) {
            return null;
        }
        try {
            // Writes the object to snake_case JSON and reads it back into type. Both sides use the
            // same naming, so the source's userName fills the target's userName, and fields the
            // target lacks are ignored.
            return MAPPER_WITH_SNAKE_CASE.readValue(MAPPER_WITH_SNAKE_CASE.writeValueAsString(object), type);
        } catch (IOException e) {
            log.error("JsonUtils.convert throw exception: {}", e.getMessage(), e);
            throw new IllegalArgumentException(String.format("JsonUtils.convert throw exception: %s", e.getMessage()), e);
        }
    }
}
