package cn.telrilio.starter.mongo.mapper;

import cn.telrilio.starter.common.util.ClassUtils;

import org.bson.Document;
import org.bson.conversions.Bson;

public abstract class TypeMapper<T> {
    public static final String TYPE_MAPPER = "TypeMapper";
    public static final String MEDIUM = "@medium";
    private Class<T> clazz;

    public TypeMapper() {
        this.clazz = ClassUtils.getClassGenericType(getClass(), 0);
    }

    /**
     * @return name of the document field holding this mapper's discriminator value
     */
    public String property() {
        return MEDIUM;
    }

    /**
     * @return discriminator value: the simple class name without the `TypeMapper` suffix
     */
    public String value() {
        // replace removes every occurrence of "TypeMapper" in the name, not just a trailing one.
        return getClass().getSimpleName().replace(TYPE_MAPPER, "");
    }

    /**
     * @param bson source document, or null when writing
     * @return if bson is null, only checks that the actual type is assignable to clazz;
     * otherwise also checks that the discriminator field equals {@link #value()}
     */
    protected boolean match(Bson bson, Class<T> clazz) {

        // The clazz parameter shadows the field. It is the type being read or written, and it must
        // be a supertype of actuallyType.
        if (bson == null) {
            return clazz.isAssignableFrom(actuallyType());
        }
        Document document = (Document) bson;
        // A missing discriminator field yields null and no match.
        return clazz.isAssignableFrom(actuallyType()) && value().equals(document.getString(property()));
    }

    /**
     * @return the concrete type to use when this mapper matches
     */
    protected Class<T> actuallyType() {
        // Subclasses may override this to return a subtype of T.
        return clazz;
    }
}
