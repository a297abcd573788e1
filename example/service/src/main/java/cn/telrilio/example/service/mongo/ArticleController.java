/*
 * Maps REST routes onto ArticleDao's generic operations. These cover plain CRUD by id, queries
 * that take an Article body as a probe, and Example-based queries built from an ExampleQuery body.
 * Every handler delegates in a single call and answers the DAO's result. Updates and deletes
 * answer a count as a long.
 */
package cn.telrilio.example.service.mongo;

import cn.telrilio.starter.dao.Example;

import java.util.Collection;
import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Calls the generic DAO. Conditions come as a JSON list of {op, column, value, ...} in call order.
 */
@RestController
@RequestMapping("/article")
public class ArticleController {

    private final ArticleDao articleDao;

    public ArticleController(ArticleDao articleDao) {
        this.articleDao = articleDao;
    }

    @PostMapping
    public Article insert(@RequestBody Article article) {
        return articleDao.insert(article);
    }

    @PostMapping("/batch")
    public Collection<Article> batchInsert(@RequestBody List<Article> articles) {
        return articleDao.batchInsert(articles);
    }

    @PutMapping
    public long update(@RequestBody Article article, @RequestParam(defaultValue = "false") boolean selective) {
        return selective ? articleDao.updateByIdSelective(article) : articleDao.updateById(article);
    }

    @DeleteMapping("/{id}")
    public long delete(@PathVariable String id) {
        return articleDao.deleteById(id);
    }

    @GetMapping
    public List<Article> findAll() {
        return articleDao.findAll();
    }

    @GetMapping("/{id}")
    public Article findById(@PathVariable String id) {
        return articleDao.findById(id);
    }

    @PostMapping("/find-one")
    public Article findOne(@RequestBody Article probe) {
        return articleDao.findOne(probe);
    }

    @PostMapping("/find")
    public List<Article> find(@RequestBody Article probe) {
        return articleDao.find(probe);
    }

    @PostMapping("/delete")
    public long delete(@RequestBody Article probe) {
        return articleDao.delete(probe);
    }

    @PostMapping("/example/find")
    public List<Article> findByExample(@RequestBody ExampleQuery query) {
        return articleDao.findByExample(query.toExample());
    }

    @PostMapping("/example/update")
    public long updateByExample(@RequestBody ExampleQuery query, @RequestParam(defaultValue = "false") boolean selective) {
        // The Example is built once; the article in the body supplies the new values and is null
        // if the body has none.
        Example example = query.toExample();
        return selective ? articleDao.updateByExampleSelective(query.getArticle(), example)
                : articleDao.updateByExample(query.getArticle(), example);
    }

    @PostMapping("/example/delete")
    public long deleteByExample(@RequestBody ExampleQuery query) {
        return articleDao.deleteByExample(query.toExample());
    }
}
