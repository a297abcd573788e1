/*
 * Checks the monitor starter's metrics. HTTP calls, SQL through Druid and Mongo commands are each
 * published to a t-monitor-metric topic, which the tests read back with consumeUntil. The Mongo
 * holder is also tested directly. Finally, the test checks that actuator health and the Tomcat
 * gauges are served.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.telrilio.example.service.mongo.Article;
import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.monitor.module.mongo.MongoMetricHolder;
import cn.telrilio.starter.monitor.module.mongo.model.MongoBo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

class MonitorTest extends RunningExample {

    /**
     * SQL and Mongo metrics are reported once a minute, so the wait covers a full period plus a
     * margin.
     */
    private static final long A_MINUTE_AND_MORE = TimeUnit.SECONDS.toMillis(75);

    @Test
    void eachHttpCallIsReportedWithItsMappingAndCode() {
        get("/demo/biz");
        get("/demo/error");
        String caller = "caller-" + System.nanoTime();
        HttpHeaders headers = new HttpHeaders();
        // A unique caller name lets the consumer stop at the record for this request.
        headers.set("x-upstream-service", caller);
        REST.exchange(BASE + "/demo/property?key=a", HttpMethod.GET, new HttpEntity<>(headers), String.class);
        List<String> metrics = consumeUntil("t-monitor-metric-API", v -> v.contains(caller), 20000);
        // The url is the mapping joined with the method by @, and upstreamService is taken from
        // the header.
        assertThat(metrics).anyMatch(v -> v.contains("\"metric\":\"API\",\"service\":\"example-service\"")
                && v.contains("\"code\":0,\"url\":\"/demo/property@GET\",\"upstreamService\":\"" + caller + "\""));
        assertThat(metrics).anyMatch(v -> v.contains("\"errorMsg\":\"余额不足\"") && v.contains("\"code\":1001,\"url\":\"/demo/biz@GET\""));
        // The generic case is reported with code -1 and the exception's own text, though the HTTP
        // answer shows a fixed message instead.
        assertThat(metrics).anyMatch(v -> v.contains("\"errorMsg\":\"unexpected\"") && v.contains("\"code\":-1,\"url\":\"/demo/error@GET\""));
    }

    @Test
    void sqlThroughDruidIsReportedEachMinute() {
        get("/book?size=2");
        List<String> metrics = consumeUntil("t-monitor-metric-SQL", v -> v.contains("FROM book"), A_MINUTE_AND_MORE);
        // The statement is reported with a placeholder for the limit, together with the 2 rows it
        // fetched.
        assertThat(metrics).anyMatch(v -> v.contains("\"sql\":\"SELECT id, book_name FROM book ORDER BY id LIMIT ?\"")
                && v.contains("\"fetchRowCount\":2"));
    }

    @Test
    void mongoCommandsAreMaskedCountedAndReportedEachMinute() {
        MongoTemplate template = App.getBean(MongoTemplate.class);
        Article article = new Article();
        article.setTitle("metric");
        article.setViews(3);
        // Runs each command kind once on the article collection, so every kind appears in the next
        // report.
        template.insert(article);
        template.find(Query.query(Criteria.where("title").is("metric")), Article.class);
        template.find(Query.query(Criteria.where("title").is("other")), Article.class);
        template.count(Query.query(Criteria.where("views").gt(1)), Article.class);
        template.updateFirst(Query.query(Criteria.where("title").is("metric")), Update.update("views", 4), Article.class);
        template.aggregate(Aggregation.newAggregation(Aggregation.match(Criteria.where("views").is(4))), "article", Document.class);
        template.upsert(Query.query(Criteria.where("title").is("metric").and("views").is(4)), Update.update("views", 5), Article.class);
        template.remove(Query.query(Criteria.where("title").is("metric")), Article.class);
        List<String> metrics = consumeUntil("t-monitor-metric-MONGO", v -> v.contains("\"delete\":"), A_MINUTE_AND_MORE);
        // Filter values are masked as ?, so the two finds with different titles share one entry,
        // with executeCount 2. The escaped quotes appear because the command is a JSON string
        // inside the JSON record.
        assertThat(metrics).anyMatch(v -> v.contains("{\\\"find\\\":\\\"test.article\\\",\\\"filter\\\":{\\\"title\\\":\\\"?\\\"}}")
                && v.contains("\"executeCount\":2"));
        assertThat(metrics).anyMatch(v -> v.contains("\\\"insert\\\":\\\"test.article\\\"") && v.contains("\"effectedRowCount\":1"));
        assertThat(metrics).anyMatch(v -> v.contains("\\\"update\\\":\\\"test.article\\\""));
        assertThat(metrics).anyMatch(v -> v.contains("\\\"views\\\":\\\"?\\\"},\\\"modify\\\":{\\\"$set\\\":{\\\"views\\\":\\\"?\\\"}},\\\"upsert\\\":true}"));
        assertThat(metrics).anyMatch(v -> v.contains("\\\"delete\\\":\\\"test.article\\\""));
        assertThat(metrics).anyMatch(v -> v.contains("\\\"count\\\":\\\"test.article\\\""));
        assertThat(metrics).anyMatch(v -> v.contains("\\\"aggregate\\\":\\\"test.article\\\""));
    }

    @Test
    void holderMergesOneCommandAndResets() {
        MongoMetricHolder holder = MongoMetricHolder.getInstance();
        // Drains whatever was collected so far, so only the two calls below count.
        holder.getAndReset();
        // The same command is recorded twice. Times 5 and 9 give totalTime 14, max 9 and min 5.
        // The last arguments, 2 and 1, sum to fetchRowCount 3. The false flag on the second call
        // counts as the one error.
        holder.updateMetric("{\"find\":\"x\"}", true, 5, 0, 2);
        holder.updateMetric("{\"find\":\"x\"}", false, 9, 0, 1);
        List<MongoBo> metrics = holder.getAndReset();
        assertThat(metrics).hasSize(1);
        MongoBo metric = metrics.get(0);
        assertThat(metric.getExecuteCount()).isEqualTo(2);
        assertThat(metric.getErrorCount()).isEqualTo(1);
        assertThat(metric.getFetchRowCount()).isEqualTo(3);
        assertThat(metric.getTotalTime()).isEqualTo(14);
        assertThat(metric.getMaxTimespan()).isEqualTo(9);
        assertThat(metric.getMinTimespan()).isEqualTo(5);
        // getAndReset empties the holder, so a second call right after finds nothing.
        assertThat(holder.getAndReset()).isEmpty();
    }

    @Test
    void tomcatGaugesAndHealthAreServed() {
        assertThat(get("/actuator/health").toString()).isEqualTo("{\"status\":\"UP\"}");
        // Prometheus is served on port 18081, and each Tomcat gauge carries the application tag.
        String prometheus = REST.getForObject("http://127.0.0.1:18081/actuator/prometheus", String.class);
        assertThat(prometheus).contains("tomcat_current_thread_count{application=\"example-service\"")
                .contains("tomcat_current_connection_count{application=\"example-service\"")
                .contains("tomcat_block_queue_count{application=\"example-service\"");
    }
}
