/*
 * Spring configuration that binds MongoProperties and builds a MongoTemplate whose converter reads
 * and writes type information through the MongoTypeMapper bean. By default that bean is a
 * DynamicMongoTypeMapper wrapping every TypeMapper bean in the context.
 */
package cn.telrilio.starter.mongo;

import cn.telrilio.starter.mongo.mapper.DynamicMongoTypeMapper;
import cn.telrilio.starter.mongo.mapper.TypeMapper;
import cn.telrilio.starter.mongo.properties.MongoProperties;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.convert.MongoTypeMapper;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;

@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(MongoProperties.class)
public class MongoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public MongoTypeMapper dynamicMongoTypeMapper(@Autowired(required = false) List<TypeMapper> typeMapperList) {
        return new DynamicMongoTypeMapper(typeMapperList);
    }

    @Bean
    public MongoTemplate mongoTemplate(MongoDbFactory mongoDbFactory, MongoTypeMapper mongoTypeMapper) {
        // The converter gets its own new MongoMappingContext rather than one taken from the
        // context.
        MappingMongoConverter converter = new MappingMongoConverter(mongoDbFactory, new MongoMappingContext());
        // This replaces the converter's own type mapper, so every document the template reads or
        // writes goes through the injected mapper.
        converter.setTypeMapper(mongoTypeMapper);
        return new MongoTemplate(mongoDbFactory, converter);
    }

}
