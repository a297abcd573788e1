/*
 * MongoDB document in the article collection: a string id, a title, an author and a view count.
 */
package cn.telrilio.example.service.mongo;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document("article")
public class Article {

    @Id
    private String id;

    private String title;

    private String author;

    private Integer views;
}
