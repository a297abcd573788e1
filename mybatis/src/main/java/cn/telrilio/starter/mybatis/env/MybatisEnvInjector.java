/*
 * Supplies local datasource connection values and shared MyBatis settings to the Spring
 * environment, passing each key and value to PropertySourceUtils.putToDefaultSource. The inherited
 * profile hooks decide which of the two methods runs.
 */
package cn.telrilio.starter.mybatis.env;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Contributes datasource and MyBatis properties through PropertySourceUtils.putToDefaultSource:
 * connection settings only in onLocal, MyBatis settings in every profile.
 */
public class MybatisEnvInjector extends AbstractProfileEnvironmentPostProcessor {

    /**
     * Keys follow Spring Boot's spring.datasource binding and the MyBatis starter's mybatis
     * prefix, so the values are read under the names those auto-configurations bind.
     */
    private static final String DATASOURCE_URL = "spring.datasource.url";

    private static final String DATASOURCE_USERNAME = "spring.datasource.username";

    private static final String DATASOURCE_PASSWORD = "spring.datasource.password";

    private static final String UNDERSCORE_TO_CAMEL_CASE = "mybatis.configuration.map-underscore-to-camel-case";

    private static final String MAPPER_LOCATIONS = "mybatis.mapper-locations";

    private static final String ALIASES_PACKAGE = "mybatis.type-aliases-package";

    @Override
    public void onLocal(ConfigurableEnvironment env, SpringApplication application) {
        // The URL selects a local MySQL schema with UTC server time zone and UTF-8 encoding;
        // nullCatalogMeansCurrent=true makes the MySQL driver treat a null catalog in metadata
        // calls as the current database.
        PropertySourceUtils.putToDefaultSource(env, DATASOURCE_URL, "jdbc:mysql://localhost:3306/ishow?serverTimezone=UTC&characterEncoding=utf-8&nullCatalogMeansCurrent=true");
        PropertySourceUtils.putToDefaultSource(env, DATASOURCE_USERNAME, "root");
        PropertySourceUtils.putToDefaultSource(env, DATASOURCE_PASSWORD, "123456");
    }

    @Override
    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
        // With underscore-to-camel-case on, a column such as user_name fills a property userName
        // without an explicit result map.
        PropertySourceUtils.putToDefaultSource(env, UNDERSCORE_TO_CAMEL_CASE, "true");
        PropertySourceUtils.putToDefaultSource(env, MAPPER_LOCATIONS, "mapper/*.xml");
        PropertySourceUtils.putToDefaultSource(env, ALIASES_PACKAGE, "cn.telrilio..*.po");
    }
}
