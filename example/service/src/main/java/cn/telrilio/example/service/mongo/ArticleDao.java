/*
 * DAO for Article with string ids; every operation is inherited from BaseDaoImpl.
 */
package cn.telrilio.example.service.mongo;

import cn.telrilio.starter.mongo.dao.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class ArticleDao extends BaseDaoImpl<Article, String> {
}
