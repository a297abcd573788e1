/*
 * Checks the MyBatis starter's cap on fetched rows. A select that reaches the configured max-size
 * fails with FetchToManyException. The cap also follows republished shared config.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.telrilio.example.service.book.BookMapper;
import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.mybatis.exception.FetchToManyException;

import java.util.concurrent.TimeUnit;

import org.apache.ibatis.executor.resultset.DefaultResultSetHandler;
import org.apache.ibatis.executor.statement.PreparedStatementHandler;
import org.junit.jupiter.api.Test;

class MybatisLimitTest extends RunningExample {

    /**
     * Publishes the shared config and waits until selects stop at the new limit.
     */
    private static void publishAndWait(String content, int limit) throws InterruptedException {
        publishShared(content);
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(40);
        // Keeps polling while a select of limit rows still returns a list, or one of limit - 1
        // rows does not. With limit 3, size=3 must answer an error object and size=2 a list. On
        // timeout it returns, and the assertions that follow fail.
        while (System.currentTimeMillis() < deadline && (get("/book?size=" + limit).isArray() || !get("/book?size=" + (limit - 1)).isArray())) {
            Thread.sleep(200);
        }
    }

    @Test
    void selectsStopAtTheLimitInEnhancedHandlers() {
        BookMapper mapper = App.getBean(BookMapper.class);
        // With max-size=5, four rows come back and a select of five throws, so the limit itself is
        // already too many.
        assertThat(mapper.selectFirst(4)).hasSize(4).allMatch(book -> book.getBookName() != null);
        assertThatThrownBy(() -> mapper.selectFirst(5)).hasRootCauseInstanceOf(FetchToManyException.class);
        assertThat(get("/book?size=5").get("code").asInt()).isEqualTo(-1);
        // A null code source location means these MyBatis classes were not loaded from a jar. The
        // test takes this as the sign that the enhanced handlers are in place.
        assertThat(PreparedStatementHandler.class.getProtectionDomain().getCodeSource().getLocation()).isNull();
        assertThat(DefaultResultSetHandler.class.getProtectionDomain().getCodeSource().getLocation()).isNull();
    }

    @Test
    void limitFollowsAConfigRefresh() throws InterruptedException {
        // Lowers the cap to 3 and waits until selects obey it.
        publishAndWait(SHARED_CONTENT.replace("max-size=5", "max-size=3"), 3);
        assertThat(get("/book?size=2").size()).isEqualTo(2);
        assertThat(get("/book?size=3").get("code").asInt()).isEqualTo(-1);
        // Restores the original shared content so later tests see max-size 5 again.
        publishAndWait(SHARED_CONTENT, 5);
        assertThat(get("/book?size=4").size()).isEqualTo(4);
    }
}
