/*
 * Stores different shapes in one media collection. Videos go in through MediaDao, and raw maps go
 * straight into the collection. Reads either map the documents back to Media or return the stored
 * BSON Documents, so the fields actually written can be inspected.
 */
package cn.telrilio.example.service.mongo;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/media")
public class MediaController {

    private final MediaDao mediaDao;

    private final MongoTemplate mongoTemplate;

    public MediaController(MediaDao mediaDao, MongoTemplate mongoTemplate) {
        this.mediaDao = mediaDao;
        this.mongoTemplate = mongoTemplate;
    }

    @PostMapping("/video")
    public Media insertVideo(@RequestBody Video video) {
        // A Video goes in through the Media DAO, so the stored document is written from the
        // subclass value.
        return mediaDao.insert(video);
    }

    /**
     * Stores the fields as they are, with no type information.
     */
    @PostMapping("/raw")
    public void insertRaw(@RequestBody Map<String, Object> fields) {
        // Bypasses the mapping layer, so no type marker is added.
        mongoTemplate.getCollection("media").insertOne(new Document(fields));
    }

    @GetMapping
    public List<Media> findAll() {
        return mediaDao.findAll();
    }

    @GetMapping("/stored")
    public List<Document> stored() {
        // Reads the documents unmapped, showing any type marker the mapper wrote.
        return mongoTemplate.findAll(Document.class, "media");
    }
}
