/*
 * Fills in default datasource and MyBatis settings through PropertySourceUtils.putToDefaultSource,
 * split by profile hook of the inherited post-processor. onLocal adds a localhost MySQL connection
 * with credentials, while onAllProfiles adds column-to-property naming, mapper XML location and
 * type-alias package settings.
 */
package cn.telrilio.starter.mybatis.base;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;

public class MybatisConfigInjector extends AbstractProfileEnvironmentPostProcessor {

	/**
	 * Keys are the standard Spring Boot datasource properties, so the auto-configured DataSource
	 * picks these values up.
	 */
	private static final String DATASOURCE_URL = "spring.datasource.url";
	private static final String DATASOURCE_USERNAME = "spring.datasource.username";
	private static final String DATASOURCE_PASSWORD = "spring.datasource.password";

	/**
	 * Keys use the mybatis-spring-boot-starter "mybatis." prefix and are read when that starter
	 * builds the SqlSessionFactory.
	 */
	private static final String UNDERSCORE_TO_CAMEL_CASE = "mybatis.configuration.map-underscore-to-camel-case";
	private static final String MAPPER_LOCATIONS = "mybatis.mapper-locations";
	private static final String ALIASES_PACKAGE = "mybatis.type-aliases-package";

	@Override
	public void onLocal(ConfigurableEnvironment env, SpringApplication application) {
		/**
		 * Local env datasource default config
		 */
		PropertySourceUtils.putToDefaultSource(env, DATASOURCE_URL,
										"jdbc:mysql://localhost:3306/ishow?serverTimezone=UTC&characterEncoding=utf-8&nullCatalogMeansCurrent=true");
		PropertySourceUtils.putToDefaultSource(env, DATASOURCE_USERNAME, "root");
		PropertySourceUtils.putToDefaultSource(env, DATASOURCE_PASSWORD, "123456");
	}

	@Override
	public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
		// Setting "true" lets a column like user_name fill a field userName without explicit
		// result mappings.
		PropertySourceUtils.putToDefaultSource(env, UNDERSCORE_TO_CAMEL_CASE, "true");
		PropertySourceUtils.putToDefaultSource(env, MAPPER_LOCATIONS, "mapper/*.xml");
		PropertySourceUtils.putToDefaultSource(env, ALIASES_PACKAGE, "cn.telrilio..*.po");
	}
}
