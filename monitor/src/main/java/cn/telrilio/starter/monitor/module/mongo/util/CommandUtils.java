/*
 * Builds JSON summaries of MongoDB commands for monitoring. Each public builder puts the operation
 * label and the collection (or database) first in a LinkedHashMap. It then adds masked filter,
 * update or document sections from docToNoValueMap and readable sort sections from docToMap, and
 * hands the map to JsonUtils.serialize. docToNoValueMap keeps a document's key structure but
 * replaces leaf values with "?", so queries that differ only in parameters give the same text,
 * while docToMap keeps the values.
 */
package cn.telrilio.starter.monitor.module.mongo.util;

import cn.telrilio.starter.common.util.JsonUtils;
import cn.telrilio.starter.common.util.java.FieldUtils;

import com.mongodb.bulk.DeleteRequest;
import com.mongodb.bulk.InsertRequest;
import com.mongodb.bulk.UpdateRequest;
import com.mongodb.bulk.WriteRequest;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonRegularExpression;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.springframework.util.CollectionUtils;

public class CommandUtils {

    /**
     * Aggregation stages that contain this key are masked instead of being shown with their
     * values.
     */
    private static final String MATCH = "$match";

    private static final String FILTER = "filter";

    private static final String MODIFY = "modify";

    private static final String SORT = "sort";

    private static final String VALUE = "value";

    private static final String UPSERT = "upsert";

    private static final String REPLACE = "replace";

    public static final String REGEX = "$regex";

    public static final String QUESTION_MARK = "?";

    /**
     * Variant without a sort; the null it passes means no sort key is written.
     */
    public static String basicCommand(String operation, String collection, BsonDocument filter) {
        return basicCommand(operation, collection, filter, null);
    }

    public static String basicCommand(String operation, String collection, BsonDocument filter, BsonDocument sort) {
        Map<String, Object> map = new LinkedHashMap<>(3);
        map.put(operation, collection);
        map.put(FILTER, docToNoValueMap(filter));
        // The sort is optional here and is left out when null, e.g.
        // {"delete":"db.users","filter":{"age":"?"}}.
        if (sort != null) {
            map.put(SORT, docToMap(sort));
        }
        return JsonUtils.serialize(map);
    }

    public static String findAndReplaceCommand(String collection, BsonDocument filter, BsonDocument sort, BsonDocument replace) {
        Map<String, Object> map = new LinkedHashMap<>(3);
        map.put("findAndReplace", collection);
        map.put(FILTER, docToNoValueMap(filter));
        // docToMap turns a null sort into an empty map, but filter and replace must be non-null
        // because docToNoValueMap reads their key sets directly.
        map.put(SORT, docToMap(sort));
        map.put(REPLACE, docToNoValueMap(replace));
        return JsonUtils.serialize(map);
    }

    public static String findAndUpdateCommand(String collection, BsonDocument filter, BsonDocument sort, BsonDocument update) {
        Map<String, Object> map = new LinkedHashMap<>(3);
        map.put("findAndUpdate", collection);
        map.put(FILTER, docToNoValueMap(filter));
        map.put(SORT, docToMap(sort));
        map.put(MODIFY, docToNoValueMap(update));
        return JsonUtils.serialize(map);
    }

    /**
     * Describes the whole batch from its first request only. That request's class chooses insert,
     * update or delete output, and a size above one adds the batch prefix. An empty list makes
     * get(0) throw, and a first request of any other type yields the literal NONE.
     */
    public static String writeRequestCommand(String collection, List<? extends WriteRequest> writeRequests) {
        int size = writeRequests.size();
        WriteRequest writeRequest = writeRequests.get(0);
        if (writeRequest instanceof InsertRequest) {
            InsertRequest request = (InsertRequest) writeRequest;
            if (size > 1) {
                return valCommand("batchInsert", collection, request.getDocument());
            }
            return valCommand("insert", collection, request.getDocument());
        } else if (writeRequest instanceof UpdateRequest) {
            UpdateRequest request = (UpdateRequest) writeRequest;
            if (size > 1) {
                return updateCommand("batchUpdate", collection, request.getFilter(), request.getUpdate(), request.isUpsert());
            }
            return updateCommand("update", collection, request.getFilter(), request.getUpdate(), request.isUpsert());
        } else if (writeRequest instanceof DeleteRequest) {
            DeleteRequest request = (DeleteRequest) writeRequest;
            if (size > 1) {
                return basicCommand("batchDelete", collection, request.getFilter());
            }
            return basicCommand("delete", collection, request.getFilter());
        }
        return "NONE";
    }

    /**
     * Collections.singletonMap accepts a null arg, which then appears as a null value.
     */
    public static String singleCommand(String operation, String arg) {
        return JsonUtils.serialize(Collections.singletonMap(operation, arg));
    }

    public static String valCommand(String operation, String collection, BsonDocument document) {
        Map<String, Object> map = new LinkedHashMap<>(2);
        map.put(operation, collection);
        map.put(VALUE, docToNoValueMap(document));
        return JsonUtils.serialize(map);
    }

    public static String updateCommand(String operation, String collection, BsonDocument query, BsonDocument update, boolean upsert) {
        Map<String, Object> map = new LinkedHashMap<>(3);
        map.put(operation, collection);
        map.put(FILTER, docToNoValueMap(query));
        map.put(MODIFY, docToNoValueMap(update));
        // The upsert flag is written as a plain boolean and is not masked.
        map.put(UPSERT, upsert);
        return JsonUtils.serialize(map);
    }

    /**
     * Stages are flattened into one object after the aggregate key. The top-level keys of each
     * stage are merged, so a repeated stage name, such as two $project stages, keeps only the last
     * one. Stages containing $match are masked, and all others keep their values.
     */
    public static String aggregateCommand(String collection, List<BsonDocument> list) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("aggregate", collection);
        Map<String, Object> pipelineMap = new LinkedHashMap<>(16);
        for (BsonDocument doc : list) {
            if (doc.containsKey(MATCH)) {
                pipelineMap.putAll(docToNoValueMap(doc));
            } else {
                pipelineMap.putAll(docToMap(doc));
            }
        }
        map.putAll(pipelineMap);
        return JsonUtils.serialize(map);
    }

    /**
     * Converts a document to plain Java values. Nested documents recurse, strings and 32- and
     * 64-bit integers are unwrapped, and other types give a field named value through FieldUtils
     * if they have one, else their toString. Null input gives an empty map, and null entries are
     * skipped. Example: {age: -1} becomes {"age":-1}.
     */
    private static Map<String, Object> docToMap(BsonDocument document) {
        if (document == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        Set<String> keySet = document.keySet();
        for (String key : keySet) {
            BsonValue value = document.get(key);
            if (value == null) {
                continue;
            }
            if (value instanceof BsonDocument) {
                map.put(key, docToMap((BsonDocument) value));
            } else if (value instanceof BsonString) {
                map.put(key, ((BsonString) value).getValue());
            } else if (value instanceof BsonInt32) {
                map.put(key, ((BsonInt32) value).getValue());
            } else if (value instanceof BsonInt64) {
                map.put(key, ((BsonInt64) value).getValue());
            } else if (FieldUtils.hasField(value.getClass(), VALUE)) {
                map.put(key, FieldUtils.get(value, VALUE));
            } else {
                map.put(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Masks values but keeps keys, e.g. {name:"a", age:{$gt:3}} becomes
     * {"name":"?","age":{"$gt":"?"}}. Arrays become lists of masked sub-documents, or "?" when
     * they hold no documents, so {$in:[1,2]} becomes {"$in":"?"}. Regular expressions become
     * {"$regex":"?"}.
     */
    private static Map<String, Object> docToNoValueMap(BsonDocument document) {
        Map<String, Object> map = new LinkedHashMap<>(50);
        Set<String> keySet = document.keySet();
        for (String key : keySet) {
            BsonValue value = document.get(key);
            if (value instanceof BsonDocument) {
                map.put(key, docToNoValueMap((BsonDocument) value));
            } else if (value instanceof BsonArray) {
                List<Map<String, Object>> list = bsonArrayToMapList((BsonArray) value);
                if (CollectionUtils.isEmpty(list)) {
                    map.put(key, QUESTION_MARK);
                } else {
                    map.put(key, list);
                }
            } else if (value instanceof BsonRegularExpression) {
                map.put(key, Collections.singletonMap(REGEX, QUESTION_MARK));
            } else {
                map.put(key, QUESTION_MARK);
            }
        }
        return map;
    }

    private static List<Map<String, Object>> bsonArrayToMapList(BsonArray bsonArray) {
        // Only document elements are kept and scalars are dropped, so an array of plain values
        // yields an empty list.
        if (CollectionUtils.isEmpty(bsonArray)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> mapList = new LinkedList<>();
        for (BsonValue object : bsonArray) {
            if (object instanceof BsonDocument) {
                mapList.add(docToNoValueMap((BsonDocument) object));
            }
        }
        return mapList;
    }

}
