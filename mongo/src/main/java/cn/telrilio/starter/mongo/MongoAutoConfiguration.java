/*
 * Wires the starter's Mongo beans: a MongoTypeMapper built from whatever TypeMapper beans exist, a
 * MongoTemplate whose converter uses that mapper, and the module reporter. The type mapper is
 * created only when the context holds no other MongoTypeMapper, so an application can supply its
 * own and the template uses that one instead.
 */
package cn.telrilio.starter.mongo;

import cn.telrilio.starter.mongo.base.MongoModuleReporter;
import cn.telrilio.starter.mongo.mapper.DynamicTypeMapper;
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
public class MongoAutoConfiguration {
    @Bean
    @ConditionalOnMissingBean
    public MongoTypeMapper dynamicMongoTypeMapper(@Autowired(required = false) List<TypeMapper> typeMapperList) {
        return new DynamicTypeMapper(typeMapperList);
    }

    @Bean
    public MongoTemplate mongoTemplate(MongoDbFactory mongoDbFactory, MongoTypeMapper mongoTypeMapper) {
        MappingMongoConverter converter = new MappingMongoConverter(mongoDbFactory, new MongoMappingContext());
        // Without this the converter keeps its own default type mapper, and the TypeMapper
        // discriminators are neither written nor read.
        converter.setTypeMapper(mongoTypeMapper);
        return new MongoTemplate(mongoDbFactory, converter);
    }

    @Bean
    public MongoModuleReporter mongoModuleReporter() {
        return new MongoModuleReporter();
    }
}
