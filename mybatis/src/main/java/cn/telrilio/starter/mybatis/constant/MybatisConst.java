/*
 * Class names the bytecode enhancers target or call, and the property key for the select limit.
 */
package cn.telrilio.starter.mybatis.constant;

/**
 * Mybatis常用常量
 */
public interface MybatisConst {
    String PREPARED_STATEMENT_HANDLER = "org.apache.ibatis.executor.statement.PreparedStatementHandler";
    String DEFAULT_RESULT_SET_HANDLER = "org.apache.ibatis.executor.resultset.DefaultResultSetHandler";

    String MYBATIS_PREFIX = "ishow.mybatis";
    String MYBATIS_MAX_SIZE = MYBATIS_PREFIX + ".select.max-size";

    /**
     * This name is written as text into injected code, so it must match FetchLimitUtils' real
     * class name.
     */
    String LIMIT_UTILS = "cn.telrilio.starter.mybatis.util.FetchLimitUtils";

}
