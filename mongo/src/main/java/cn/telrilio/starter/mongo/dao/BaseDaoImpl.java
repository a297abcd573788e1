/*
 * Implements the generic DAO contract on a MongoTemplate for one entity class, which ClassUtils
 * resolves from the runtime class's generic argument at index 0, together with that class's id
 * column. Id-based updates and deletes filter on the id column. Entity-based finds and deletes use
 * MongoUtils.buildQuery. Example-based methods turn an Example's conditions, page and sort into a
 * Query through buildQueryByExample and toCriteria. The template is field-injected, so the methods
 * need a Spring-managed instance.
 */
package cn.telrilio.starter.mongo.dao;

import cn.telrilio.starter.common.util.ClassUtils;
import cn.telrilio.starter.dao.Example;
import cn.telrilio.starter.dao.IBaseDao;
import cn.telrilio.starter.dao.condition.AndCondition;
import cn.telrilio.starter.dao.condition.BetweenCondition;
import cn.telrilio.starter.dao.condition.Condition;
import cn.telrilio.starter.dao.condition.EqCondition;
import cn.telrilio.starter.dao.condition.GTCondition;
import cn.telrilio.starter.dao.condition.InCondition;
import cn.telrilio.starter.dao.condition.LTCondition;
import cn.telrilio.starter.dao.condition.LikeCondition;
import cn.telrilio.starter.dao.condition.NotEqCondition;
import cn.telrilio.starter.dao.condition.NotInCondition;
import cn.telrilio.starter.dao.condition.OrCondition;
import cn.telrilio.starter.mongo.util.MongoUtils;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;

public class BaseDaoImpl<Entity, ID> implements IBaseDao<Entity, ID> {

    @Autowired
    protected MongoTemplate template;
    /**
     * Serves both as the Mongo query key and as the Java field name read from entities in
     * getIdValue, so the two must coincide.
     */
    private final String idColumn;
    private final Class<Entity> clazz = ClassUtils.getClassGenericType(getClass(), 0);


    public BaseDaoImpl() {
        // clazz is already set here, because field initializers run before the constructor body.
        this.idColumn = cn.telrilio.starter.mongo.util.ClassUtils.getIdColumn(clazz);
    }

    @Override
    public Entity insert(Entity entity) {
        return template.insert(entity);
    }

    @Override
    public Collection<Entity> batchInsert(List<Entity> list) {
        return template.insert(list, clazz);
    }


    @Override
    public long updateById(Entity entity) {
        Query query = new Query();
        Criteria criteria = Criteria.where(idColumn).is(getIdValue(entity));
        query.addCriteria(criteria);

        // The only difference from updateByIdSelective is the true flag passed to
        // MongoUtils.buildUpdate.
        Update update = MongoUtils.buildUpdate(entity, true);
        // updateFirst changes at most one document. The result counts only documents actually
        // modified, so a match whose fields already hold the new values returns 0.
        UpdateResult updateResult = template.updateFirst(query, update, clazz);
        return updateResult.getModifiedCount();
    }

    @Override
    public long updateByIdSelective(Entity entity) {
        Query query = new Query();
        Criteria criteria = Criteria.where(idColumn).is(getIdValue(entity));
        query.addCriteria(criteria);

        Update update = MongoUtils.buildUpdate(entity, false);
        UpdateResult updateResult = template.updateFirst(query, update, clazz);
        return updateResult.getModifiedCount();
    }

    @Override
    public long updateByExample(Entity entity, Example example) {
        // Unlike the id variants this uses updateMulti, so every document the example matches is
        // updated. An example with no conditions puts no filter on the query.
        UpdateResult updateResult = template.updateMulti(buildQueryByExample(example), MongoUtils.buildUpdate(entity, true), clazz);
        return updateResult.getModifiedCount();
    }

    @Override
    public long updateByExampleSelective(Entity entity, Example example) {
        Query query = buildQueryByExample(example);
        Update update = MongoUtils.buildUpdate(entity, false);
        UpdateResult updateResult = template.updateMulti(query, update, clazz);
        return updateResult.getModifiedCount();
    }

    @Override
    public long deleteById(ID id) {
        Query query = new Query();
        Criteria criteria = Criteria.where(idColumn).is(id);
        query.addCriteria(criteria);

        DeleteResult result = template.remove(query, clazz);
        return result.getDeletedCount();
    }

    @Override
    public long deleteByExample(Example example) {
        // With no conditions the query carries no filter, so every document in clazz's collection
        // is a candidate for removal.
        Query query = buildQueryByExample(example);
        DeleteResult deleteResult = template.remove(query, clazz);
        return deleteResult.getDeletedCount();
    }

    @Override
    public List<Entity> findAll() {
        return template.findAll(clazz);
    }

    @Override
    public List<Entity> findByExample(Example example) {
        Query query = buildQueryByExample(example);
        return template.find(query, clazz);
    }

    @Override
    public Entity findById(ID id) {
        // Uses the template's own id lookup rather than idColumn, so it relies on the mapping's id
        // property.
        return template.findById(id, clazz);
    }


    @Override
    public Entity findOne(Entity entity) {
        // The filter comes from the entity via MongoUtils.buildQuery; findOne returns the first
        // match, or null when nothing matches.
        Query query = MongoUtils.buildQuery(entity);
        return template.findOne(query, clazz);
    }

    @Override
    public List<Entity> find(Entity entity) {
        Query query = MongoUtils.buildQuery(entity);
        return template.find(query, clazz);
    }

    @Override
    public long delete(Entity entity) {
        Query query = MongoUtils.buildQuery(entity);
        DeleteResult result = template.remove(query, clazz);
        return result.getDeletedCount();

    }

    private Object getIdValue(Entity entity) {
        // idColumn doubles as the field name here. findField also searches superclasses, and the
        // field is made accessible so private fields can be read.
        Field field = ReflectionUtils.findField(entity.getClass(), idColumn);
        if (!field.isAccessible()) {
            ReflectionUtils.makeAccessible(field);
        }
        return ReflectionUtils.getField(field, entity);
    }

    /**
     * Conditions are chained onto a running Criteria. Ordinary conditions extend it, while an
     * OrCondition or AndCondition marker starts a fresh Criteria that the conditions after it
     * chain onto, forming one branch of $or or $and. Conditions before the first marker stay on
     * the root. For example [a=1, Or, b=2, c=3, Or, d=4] yields {a:1, $or:[{b:2, c:3}, {d:4}]}.
     */
    private Query buildQueryByExample(Example example) {
        Query query = new Query();
        if (!CollectionUtils.isEmpty(example.listCondition())) {

            Criteria criteria = new Criteria();
            // source keeps the root, since criteria is reassigned to whatever toCriteria returns.
            Criteria source = criteria;

            List<Criteria> orCriteriaList = new LinkedList<>();
            List<Criteria> andCriteriaList = new LinkedList<>();
            for (Condition condition : example.listCondition()) {
                criteria = this.toCriteria(criteria, condition, orCriteriaList, andCriteriaList);
            }

            // Branches are attached to the root only after the loop, once every branch has
            // received its conditions.
            if (!CollectionUtils.isEmpty(orCriteriaList)) {
                source.orOperator(orCriteriaList.toArray(new Criteria[orCriteriaList.size()]));
            }
            if (!CollectionUtils.isEmpty(andCriteriaList)) {
                source.andOperator(andCriteriaList.toArray(new Criteria[andCriteriaList.size()]));
            }

            query.addCriteria(source);
        }

        if (example.getPage() != null) {
            // pageNum is zero-based: page 2 with size 10 skips 20 documents and returns at most
            // 10.
            query.skip(example.getPage().getPageNum() * example.getPage().getPageSize()).limit(example.getPage().getPageSize());
        }
        if (example.getSort() != null) {
            // Only one sort column is supported, and getAsc picks ascending or descending order on
            // it.
            if (example.getSort().getAsc()) {
                query.with(Sort.by(Sort.Order.asc(example.getSort().getColumn())));
            } else {
                query.with(Sort.by(Sort.Order.desc(example.getSort().getColumn())));
            }
        }
        return query;
    }

    /**
     * Appends one condition and returns the Criteria that the next condition must chain onto. For
     * value conditions that is the newly chained element. For Or and And markers it is a new empty
     * branch registered in the matching list, and only the marker's type is used. Any other
     * Condition type raises a RuntimeException naming its class.
     */
    private Criteria toCriteria(Criteria criteria, Condition condition, List<Criteria> orCriteriaList, List<Criteria> andCriteriaList) {
        if (condition instanceof EqCondition) {
            EqCondition eqCondition = (EqCondition) condition;
            return criteria.and(eqCondition.getColumn()).is(eqCondition.getValue());
        }
        if (condition instanceof NotEqCondition) {
            NotEqCondition notEqCondition = (NotEqCondition) condition;
            return criteria.and(notEqCondition.getColumn()).ne(notEqCondition.getValue());
        }
        if (condition instanceof InCondition) {
            InCondition inCondition = (InCondition) condition;
            Object value = inCondition.getValue();
            // A Collection value is spread into the $in list element by element; any other value
            // becomes a one-element list.
            if (value instanceof Collection) {
                return criteria.and(inCondition.getColumn()).in((Collection<?>) value);
            }
            return criteria.and(inCondition.getColumn()).in(value);
        }
        if (condition instanceof NotInCondition) {
            NotInCondition notInCondition = (NotInCondition) condition;
            Object value = notInCondition.getValue();
            if (value instanceof Collection) {
                return criteria.and(notInCondition.getColumn()).nin((Collection<?>) value);
            }
            return criteria.and(notInCondition.getColumn()).nin(value);
        }
        if (condition instanceof GTCondition) {
            GTCondition gtCondition = (GTCondition) condition;
            if (gtCondition.isInclude()) {
                return criteria.and(gtCondition.getColumn()).gte(gtCondition.getValue());
            }
            return criteria.and(gtCondition.getColumn()).gt(gtCondition.getValue());
        }
        if (condition instanceof LTCondition) {
            LTCondition ltCondition = (LTCondition) condition;
            if (ltCondition.isInclude()) {
                return criteria.and(ltCondition.getColumn()).lte(ltCondition.getValue());
            }
            return criteria.and(ltCondition.getColumn()).lt(ltCondition.getValue());
        }
        if (condition instanceof LikeCondition) {
            LikeCondition likeCondition = (LikeCondition) condition;
            // The value goes into the pattern unescaped, so regex metacharacters keep their
            // meaning. A prefix match anchors at the start (ab gives ^ab), otherwise at the end
            // (ab$).
            if (likeCondition.getPrefix()) {
                return criteria.and(likeCondition.getColumn()).regex("^" + likeCondition.getValue());
            }
            return criteria.and(likeCondition.getColumn()).regex(likeCondition.getValue() + "$");
        }
        if (condition instanceof BetweenCondition) {
            BetweenCondition betweenCondition = (BetweenCondition) condition;
            // Both bounds go on one Criteria for the column: left 1 included and right 5 excluded
            // gives {col: {$gte: 1, $lt: 5}}.
            Criteria betweenCriteria = criteria.and(betweenCondition.getColumn());
            if (betweenCondition.isIncludeLeft()) {
                betweenCriteria.gte(betweenCondition.getLeft());
            } else {
                betweenCriteria.gt(betweenCondition.getLeft());
            }
            if (betweenCondition.isIncludeRight()) {
                betweenCriteria.lte(betweenCondition.getRight());
            } else {
                betweenCriteria.lt(betweenCondition.getRight());
            }
            return betweenCriteria;
        }
        if (condition instanceof OrCondition) {
            Criteria orCriteria = new Criteria();
            orCriteriaList.add(orCriteria);
            return orCriteria;
        }
        if (condition instanceof AndCondition) {
            Criteria andCriteria = new Criteria();
            andCriteriaList.add(andCriteria);
            return andCriteria;
        }
        throw new RuntimeException("Not support condition:" + condition.getClass().getName());
    }
}
