package cn.telrilio.starter.mongo.util;

import cn.telrilio.starter.common.util.java.FieldUtils;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.ReflectionUtils;

public class MongoUtils {

  /**
   * 构建mongdb的查询条件 <br/>
   * 默认and
   *
   * @param param 条件实体
   * @return mongdb查询条件
   */
  public static Query buildQuery(Object param) {
    // A null param returns null, not an empty Query.
    if (param == null) {
      return null;
    }

    final Query query = new Query();
    final Criteria criteria = new Criteria();
    // Registered first, then filled: each non-null field adds an equality term, so an all-null
    // param gives a query with no conditions.
    query.addCriteria(criteria);
    FieldUtils.visit(param, pair -> {
      String name = pair.getLeft();
      Object value = pair.getRight();
      if (value == null) {
        return;
      }
      criteria.and(name).is(value);
    });
    return query;
  }

  /**
   * 构建mongdb的更新实体 <br/>
   * 默认null的值不加入更新操作，需要更新置null的请使用unset来实现
   *
   * @param param 条件实体
   * @param includeNull 为true时null的值使用unset
   * @return mongdb更新操作
   */
  public static Update buildUpdate(Object param, boolean includeNull) {
    if (param == null) {
      return null;
    }

    final Update update = new Update();
    FieldUtils.visit(param, pair -> {
      String name = pair.getLeft();
      Object value = pair.getRight();
      // Null fields are unset only when includeNull; otherwise they are left untouched. The id is
      // never unset, since a document's id cannot change.
      if (value == null) {
        if (includeNull && ReflectionUtils.findField(param.getClass(), name).getAnnotation(Id.class) == null) {
          update.unset(name);
        }
        return;
      }
      update.set(name, value);
    });
    return update;
  }
}
