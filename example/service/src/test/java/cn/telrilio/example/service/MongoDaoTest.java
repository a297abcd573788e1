/*
 * Exercises the article and media endpoints against MongoDB through the mongo starter's DAO and
 * example queries. Each test instance uses a unique author, and queries are narrowed to it.
 * Articles left in the shared collection by other tests or runs therefore don't change the
 * results. store inserts a1, b2, b3 and a4 with views 1 to 4, and most assertions are traced
 * against those four.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class MongoDaoTest extends RunningExample {

    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own
     * author.
     */
    private final String author = "author-" + System.nanoTime();

    private JsonNode post(String path, String json) {
        // Lets the JSON be written with single quotes; any apostrophe in a value also becomes a
        // double quote.
        return send(HttpMethod.POST, path, json.replace("'", "\""));
    }

    private List<String> titles(JsonNode articles) {
        List<String> titles = new ArrayList<>();
        articles.forEach(article -> titles.add(article.get("title").asText()));
        return titles;
    }

    /**
     * Finds with the terms after this test's own author condition.
     */
    private List<String> find(String terms, String pageAndSort) {
        // terms must begin with a comma, since it is appended after the author condition;
        // pageAndSort likewise, as in ",'sort':{...}".
        return titles(post("/article/example/find", "{'terms':[{'op':'eq','column':'author','value':'" + author + "'}"
                + terms + "]" + pageAndSort + "}"));
    }

    private void store() {
        post("/article/batch", "[{'title':'a1','author':'" + author + "','views':1},{'title':'b2','author':'" + author + "','views':2},"
                + "{'title':'b3','author':'" + author + "','views':3},{'title':'a4','author':'" + author + "','views':4}]");
    }

    @Test
    void crudByIdAndByEntity() {
        JsonNode inserted = post("/article", "{'title':'t','author':'" + author + "','views':7}");
        String id = inserted.get("id").asText();
        assertThat(get("/article/" + id).get("views").asInt()).isEqualTo(7);
        // A selective update sets only title, so views keeps the value 7.
        assertThat(send(HttpMethod.PUT, "/article?selective=true", "{\"id\":\"" + id + "\",\"title\":\"t2\"}").asLong()).isEqualTo(1);
        assertThat(get("/article/" + id).get("views").asInt()).isEqualTo(7);
        // A full update writes every field, so views, absent from this body, becomes null.
        assertThat(send(HttpMethod.PUT, "/article", "{\"id\":\"" + id + "\",\"title\":\"t3\",\"author\":\"" + author + "\"}").asLong()).isEqualTo(1);
        assertThat(get("/article/" + id).get("views").isNull()).isTrue();
        store();
        // The plain listing can include other authors' articles, hence contains rather than an
        // exact match.
        assertThat(titles(get("/article"))).contains("t3", "a1", "b2", "b3", "a4");
        assertThat(post("/article/find-one", "{'author':'" + author + "','views':2}").get("title").asText()).isEqualTo("b2");
        assertThat(titles(post("/article/find", "{'author':'" + author + "'}"))).containsExactlyInAnyOrder("t3", "a1", "b2", "b3", "a4");
        // The filter matches both fields, so only a1 is removed and the count is 1.
        assertThat(post("/article/delete", "{'author':'" + author + "','title':'a1'}").asLong()).isEqualTo(1);
        assertThat(send(HttpMethod.DELETE, "/article/" + id, null).asLong()).isEqualTo(1);
        assertThat(titles(post("/article/find", "{'author':'" + author + "'}"))).containsExactlyInAnyOrder("b2", "b3", "a4");
    }

    @Test
    void exampleConditionsGroupsPageAndSort() {
        store();
        assertThat(find(",{'op':'notEq','column':'title','value':'a1'}", "")).containsExactlyInAnyOrder("b2", "b3", "a4");
        // in and notIn accept either a list or a single value, as the next three lines show.
        assertThat(find(",{'op':'in','column':'views','value':[1,3]}", "")).containsExactlyInAnyOrder("a1", "b3");
        assertThat(find(",{'op':'in','column':'views','value':2}", "")).containsExactly("b2");
        assertThat(find(",{'op':'notIn','column':'views','value':[1,3]}", "")).containsExactlyInAnyOrder("b2", "a4");
        assertThat(find(",{'op':'notIn','column':'views','value':4}", "")).containsExactlyInAnyOrder("a1", "b2", "b3");
        // flag true makes gt and lt inclusive. views > 3 gives a4, and >= 3 adds b3. views < 2
        // gives a1, and <= 2 adds b2.
        assertThat(find(",{'op':'gt','column':'views','value':3,'flag':true}", "")).containsExactlyInAnyOrder("b3", "a4");
        assertThat(find(",{'op':'gt','column':'views','value':3,'flag':false}", "")).containsExactly("a4");
        assertThat(find(",{'op':'lt','column':'views','value':2,'flag':false}", "")).containsExactly("a1");
        assertThat(find(",{'op':'lt','column':'views','value':2,'flag':true}", "")).containsExactlyInAnyOrder("a1", "b2");
        // The flag changes how like applies its text. These lines only fix that 'b' with true
        // finds b2 and b3, and '4' with false finds a4.
        assertThat(find(",{'op':'like','column':'title','value':'b','flag':true}", "")).containsExactlyInAnyOrder("b2", "b3");
        assertThat(find(",{'op':'like','column':'title','value':'4','flag':false}", "")).containsExactly("a4");
        // between includes both ends: views from 2 to 3 gives b2 and b3.
        assertThat(find(",{'op':'between','column':'views','value':2,'right':3}", "")).containsExactlyInAnyOrder("b2", "b3");
        // An or term before each condition groups them, so views 1 or 4 gives a1 and a4, still
        // under this author.
        assertThat(find(",{'op':'or'},{'op':'eq','column':'views','value':1},{'op':'or'},{'op':'eq','column':'views','value':4}", ""))
                .containsExactlyInAnyOrder("a1", "a4");
        // like 'b' with flag true, combined with views > 2, leaves only b3.
        assertThat(find(",{'op':'and'},{'op':'like','column':'title','value':'b','flag':true},{'op':'and'},{'op':'gt','column':'views','value':2,'flag':false}", ""))
                .containsExactly("b3");
        assertThat(find("", ",'sort':{'column':'views','asc':false}")).containsExactly("a4", "b3", "b2", "a1");
        // Ascending with pageSize 3 and pageNum 1 returns only a4, the fourth article. Page
        // numbers therefore count from 0 here: page 0 would hold a1, b2 and b3.
        assertThat(find("", ",'sort':{'column':'views','asc':true},'page':{'pageNum':1,'pageSize':3}")).containsExactly("a4");
    }

    @Test
    void updateAndDeleteByExample() {
        store();
        String byB = "{'op':'like','column':'title','value':'b','flag':true}";
        // The terms choose which documents change, and the article object gives the new values.
        String query = "{'terms':[{'op':'eq','column':'author','value':'" + author + "'}," + byB + "],'article':{'title':'bx'}}";
        // Sets the title of b2 and b3 to bx, for a count of 2.
        assertThat(post("/article/example/update?selective=true", query).asLong()).isEqualTo(2);
        assertThat(post("/article/find", "{'author':'" + author + "','title':'bx'}").size()).isEqualTo(2);
        String byBx = "{'terms':[{'op':'eq','column':'title','value':'bx'},{'op':'eq','column':'author','value':'" + author + "'}],'article':{'views':9}}";
        // A non-selective update writes the whole article. Besides views becoming 9, author, which
        // is missing from the article, becomes null.
        assertThat(post("/article/example/update", byBx).asLong()).isEqualTo(2);
        // So no article with views 9 keeps this author, and the next query finds them with author
        // null.
        assertThat(post("/article/find", "{'views':9,'author':'" + author + "'}").size()).isZero();
        assertThat(post("/article/find", "{'views':9}").toString()).contains("\"author\":null");
        // Removes the two nulled articles, leaving a1 and a4 under this author.
        assertThat(post("/article/example/delete", "{'terms':[{'op':'eq','column':'views','value':9}]}").asLong()).isEqualTo(2);
        assertThat(find("", "")).containsExactlyInAnyOrder("a1", "a4");
    }

    @Test
    void typeMapperMarksAndReadsTheSubtype() {
        String title = "clip-" + System.nanoTime();
        // Stores one document through the video path and one through the raw path.
        post("/media/video", "{'title':'" + title + "','seconds':30}");
        post("/media/raw", "{'title':'raw-" + title + "'}");
        List<String> stored = new ArrayList<>();
        get("/media/stored").forEach(m -> stored.add(m.get("title").asText() + ":" + m.path("@medium").asText("none")));
        assertThat(stored).contains(title + ":Video", "raw-" + title + ":none");
        List<String> read = new ArrayList<>();
        get("/media").forEach(m -> read.add(m.get("title").asText() + ":" + m.path("seconds").asText("none")));
        assertThat(read).contains(title + ":30", "raw-" + title + ":none");
    }
}
