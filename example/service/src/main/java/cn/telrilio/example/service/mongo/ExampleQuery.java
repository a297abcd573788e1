/*
 * Turns a JSON body into an Example. The terms are replayed in list order onto a fresh Example,
 * then page and sort are set. article carries the new values for ArticleController's updates. Each
 * op reads only some of Term's fields.
 */
package cn.telrilio.example.service.mongo;

import cn.telrilio.starter.dao.Example;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A request's conditions, replayed in order on an {@link Example}.
 */
@Data
public class ExampleQuery {

    /**
     * Starts empty, so a body without terms gives an Example with no conditions.
     */
    private List<Term> terms = new ArrayList<>();

    private Example.Page page;

    private Example.Sort sort;

    private Article article;

    @Data
    public static class Term {
        private String op;
        private String column;
        private Object value;
        /**
         * Only between reads right, as its upper bound.
         */
        private Object right;
        /**
         * The include flag for gt and lt, and the prefix flag for like; a null flag on gt is
         * rejected with NullPointerException, as ExampleTest shows.
         */
        private Boolean flag;
    }

    public Example toExample() {
        Example example = new Example();
        for (Term term : terms) {
            // A null op makes the string switch throw NullPointerException, and an unrecognised op
            // reaches the default branch.
            switch (term.op) {
                case "eq": example.eq(term.column, term.value); break;
                case "notEq": example.notEq(term.column, term.value); break;
                case "in": example.in(term.column, term.value); break;
                case "notIn": example.notIn(term.column, term.value); break;
                case "gt": example.gt(term.column, term.value, term.flag); break;
                case "lt": example.lt(term.column, term.value, term.flag); break;
                case "like": example.like(term.column, term.value, term.flag); break;
                case "between": example.between(term.column, term.value, term.right); break;
                case "or": example.or(); break;
                case "and": example.and(); break;
                default: throw new IllegalArgumentException("Unknown op " + term.op);
            }
        }
        // Set after the terms, and may be null.
        example.setPage(page);
        example.setSort(sort);
        return example;
    }
}
