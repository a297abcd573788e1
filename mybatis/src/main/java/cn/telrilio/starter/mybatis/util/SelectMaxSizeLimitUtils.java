/*
 * Holds a process-wide select row limit and helpers that tune JDBC fetching on prepared
 * statements. checkSize throws once a result context's count reaches the limit, which setMaxSize
 * can change at runtime for all later checks.
 */
package cn.telrilio.starter.mybatis.util;

import cn.telrilio.starter.mybatis.exception.ToManyRecordException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.ibatis.executor.result.DefaultResultContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectMaxSizeLimitUtils {

    private static final Logger log = LoggerFactory.getLogger(SelectMaxSizeLimitUtils.class);

    /**
     * Volatile so a limit set by one thread is seen by query threads without locking.
     */
    private static volatile int MAX_SIZE = 1000;

    public static void setMaxSize(int maxSize) {
        log.info("Change max size:{}", maxSize);
        MAX_SIZE = maxSize;
    }

    public static void setFetchSizeForMysql(Statement statement) {
        try {
            PreparedStatement ps = (PreparedStatement) statement;
            // Integer.MIN_VALUE makes the MySQL driver stream rows instead of loading them all
            ps.setFetchSize(Integer.MIN_VALUE);
            ps.setFetchDirection(ResultSet.FETCH_FORWARD);
        } catch (Exception ex) {
            // Also covers the ClassCastException thrown when the statement is not a
            // PreparedStatement.
            throw new UnsupportedOperationException(ex);
        }
    }

    public static void setFetchSizeForOther(Statement statement) {
        try {
            PreparedStatement ps = (PreparedStatement) statement;
            ps.setFetchSize(100);
        } catch (Exception ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

    public static void checkSize(DefaultResultContext<Object> context) {
        // Uses >= so with the default 1000 the check fails once 1000 rows are counted; a null
        // context never throws.
        if (context != null && context.getResultCount() >= MAX_SIZE)
            throw new ToManyRecordException("Select record size bigger than  \uff1a" + MAX_SIZE);
    }
}
