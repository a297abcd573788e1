/*
 * Adapts Mongo type mapping through a list of TypeMapper rules and delegates everything else to a
 * DefaultMongoTypeMapper. On read, the rules are checked in list order and the first match
 * supplies the Java class. On write, each matching rule adds its property and value to the
 * document before the delegate runs. A null or empty list makes every call a plain delegation.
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

public class DynamicMongoTypeMapper implements MongoTypeMapper {

    /**
     * Built with a null type key, so the delegate writes no type field of its own.
     */
    private final DefaultMongoTypeMapper defaultMongoTypeMapper = new DefaultMongoTypeMapper(null);

    /**
     * This may be null when no TypeMapper beans exist; both overridden methods check for that.
     */
    private final List<TypeMapper> typeMapperList;

    public DynamicMongoTypeMapper(@Autowired(required = false) List<TypeMapper> typeMapperList) {
        this.typeMapperList = typeMapperList;
    }

    public boolean isTypeKey(String key) {
        return defaultMongoTypeMapper.isTypeKey(key);
    }

    public void writeTypeRestrictions(Document result, Set<Class<?>> restrictedTypes) {
        defaultMongoTypeMapper.writeTypeRestrictions(result, restrictedTypes);
    }

    @Override
    public TypeInformation<?> readType(Bson source) {
        return defaultMongoTypeMapper.readType(source);
    }

    @Override
    public <T> TypeInformation<? extends T> readType(Bson source, TypeInformation<T> basicType) {
        if(CollectionUtils.isEmpty(typeMapperList)) {
            return defaultMongoTypeMapper.readType(source, basicType);
        }
        for(final TypeMapper typeMapper: typeMapperList) {
            // For a source that two rules both match, only the earlier one in the list is used.
            if(typeMapper.match(source, basicType.getType())) {
                return (TypeInformation<? extends T>) ClassTypeInformation.from(typeMapper.actuallyType());
            }
        }
        return defaultMongoTypeMapper.readType(source, basicType);
    }

    @Override
    public void writeType(Class<?> type, Bson dbObject) {
        if(CollectionUtils.isEmpty(typeMapperList)) {
            defaultMongoTypeMapper.writeType(type, dbObject);
            return;
        }

        for(final TypeMapper typeMapper: typeMapperList) {
            // The source is passed as null because only the class is known when writing.
            if(typeMapper.match(null, type)) {
                // The target must be a Document, or this cast throws ClassCastException. Rules
                // with the same property overwrite each other, and the last one wins.
                Document document = (Document) dbObject;
                document.put(typeMapper.property(), typeMapper.value());
            }
        }
        // Runs after the rule fields are added, whether or not any rule matched.
        defaultMongoTypeMapper.writeType(type, dbObject);
    }

    @Override
    public void writeType(TypeInformation<?> type, Bson dbObject) {
        // The TypeInformation overload bypasses the rules entirely.
        defaultMongoTypeMapper.writeType(type, dbObject);
    }


}
