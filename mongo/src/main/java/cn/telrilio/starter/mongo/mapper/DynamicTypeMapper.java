/*
 * Lets registered TypeMapper objects choose the concrete class on read and tag documents on write,
 * with a DefaultMongoTypeMapper handling everything else. On read, the first TypeMapper in list
 * order that matches both the document and the requested type decides the class. On write, every
 * matching TypeMapper adds its property and value before the default mapper runs.
 */
package cn.telrilio.starter.mongo.mapper;

import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.convert.DefaultMongoTypeMapper;
import org.springframework.data.mongodb.core.convert.MongoTypeMapper;
import org.springframework.data.util.ClassTypeInformation;
import org.springframework.data.util.TypeInformation;
import org.springframework.util.CollectionUtils;

public class DynamicTypeMapper implements MongoTypeMapper {

    /**
     * A null type key makes the default mapper neither write nor read a class field, so only the
     * TypeMapper entries tag documents.
     */
    private final DefaultMongoTypeMapper defaultMongoTypeMapper = new DefaultMongoTypeMapper(null);
    private final List<TypeMapper> typeMapperList;

    public DynamicTypeMapper(@Autowired(required = false) List<TypeMapper> typeMapperList) {
        this.typeMapperList = typeMapperList;
    }

    @Override
    public boolean isTypeKey(String key) {
        return defaultMongoTypeMapper.isTypeKey(key);
    }

    @Override
    public void writeTypeRestrictions(Document result, Set<Class<?>> restrictedTypes) {
        defaultMongoTypeMapper.writeTypeRestrictions(result, restrictedTypes);
    }

    @Override
    public TypeInformation<?> readType(Bson source) {
        return defaultMongoTypeMapper.readType(source);
    }

    @Override
    public <T> TypeInformation<? extends T> readType(Bson source, TypeInformation<T> defaultType) {
        if (CollectionUtils.isEmpty(typeMapperList)) {
            return defaultMongoTypeMapper.readType(source, defaultType);
        }
        for (TypeMapper typeMapper : typeMapperList) {
            // match casts source to Document and requires that the requested type is assignable
            // from actuallyType and that the property() field equals value(); a subclass
            // CatTypeMapper matches {"@medium": "Cat"}.
            if (typeMapper.match(source, defaultType.getType())) {
                return (TypeInformation<? extends T>) ClassTypeInformation.from(typeMapper.actuallyType());
            }

        }
        return defaultMongoTypeMapper.readType(source, defaultType);
    }

    @Override
    public void writeType(Class<?> type, Bson dbObject) {
        if (CollectionUtils.isEmpty(typeMapperList)) {
            defaultMongoTypeMapper.writeType(type, dbObject);
            return;
        }
        for (TypeMapper typeMapper : typeMapperList) {
            if (typeMapper.match(null, type)) {
                // On write, match checks the type alone; dbObject must be a Document, and mappers
                // sharing a property overwrite each other in list order.
                Document document = (Document) dbObject;
                document.put(typeMapper.property(), typeMapper.value());
            }

        }
        defaultMongoTypeMapper.writeType(type, dbObject);

    }

    @Override
    public void writeType(TypeInformation<?> type, Bson dbObject) {
        // The converter writes through this overload, so it consults the TypeMapper beans too.
        writeType(type.getType(), dbObject);
    }
}
