/*
 * Static limits for MyBatis queries. setFetchSizeForMysql is injected into
 * PreparedStatementHandler to stream rows, and checkSize throws once a result count reaches
 * MAX_SIZE. setMaxSize replaces MAX_SIZE at startup and on config change.
 */
package cn.telrilio.starter.mybatis.util;

import cn.telrilio.starter.mybatis.exception.FetchToManyException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.ibatis.executor.result.DefaultResultContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制获取数据条数，避免获取过多记录，造成内存激增
 */
public class FetchLimitUtils {

    private static final Logger log = LoggerFactory.getLogger(FetchLimitUtils.class);

    /**
     * volatile so query threads see a newly set limit.
     */
    private static volatile int MAX_SIZE = 1000;

    public static void setMaxSize(int maxSize) {
        log.info("Change max size:{}", maxSize);
        FetchLimitUtils.MAX_SIZE = maxSize;
    }

    public static void setFetchSizeForMysql(Statement statement) {
        try {
            PreparedStatement ps = (PreparedStatement) statement;
            // For MySQL's JDBC driver, a fetch size of Integer.MIN_VALUE with forward-only reading
            // asks for row-by-row streaming instead of loading the whole result.
            ps.setFetchSize(Integer.MIN_VALUE);
            ps.setFetchDirection(ResultSet.FETCH_FORWARD);
        } catch (Exception e) {
            throw new UnsupportedOperationException(e);
        }
    }

    public static void setFetchSizeForOther(Statement statement) {
        try {
            PreparedStatement ps = (PreparedStatement) statement;
            ps.setFetchSize(100);
        } catch (Exception e) {
            throw new UnsupportedOperationException(e);
        }
    }

    public static void checkSize(DefaultResultContext<Object> context) {
        // A null context passes. With MAX_SIZE 1000 a count of 1000 throws, and a limit of 0 or
        // below rejects every result.
        if (context != null && context.getResultCount() >= MAX_SIZE) {
            throw new FetchToManyException("Select record size bigger than  ：" + MAX_SIZE);
        }
    }


}
