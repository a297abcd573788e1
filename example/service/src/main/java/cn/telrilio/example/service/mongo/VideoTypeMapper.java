/*
 * Registers a Spring bean that applies TypeMapper to Video documents.
 */
package cn.telrilio.example.service.mongo;

import cn.telrilio.starter.mongo.mapper.TypeMapper;

import org.springframework.stereotype.Component;

@Component
public class VideoTypeMapper extends TypeMapper<Video> {
}
