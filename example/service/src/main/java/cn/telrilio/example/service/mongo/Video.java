package cn.telrilio.example.service.mongo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored among the media; {@link VideoTypeMapper} marks it with {@code @medium: Video}.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document("media")
public class Video extends Media {

    private Integer seconds;
}
