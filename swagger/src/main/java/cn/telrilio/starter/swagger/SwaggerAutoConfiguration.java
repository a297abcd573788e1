/*
 * Sets up Springfox OpenAPI 3.0 docs for a service by registering a default Docket, a web
 * configurer and a module reporter. App's service name becomes the group name, title and contact
 * name, and the autowired Knife4j resolver adds the extensions for the default group. The Docket
 * and the configurer step aside if the application defines its own bean of that type, but the
 * reporter is always registered.
 */
package cn.telrilio.starter.swagger;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.swagger.base.SwaggerModuleReporter;
import cn.telrilio.starter.swagger.base.SwaggerWebConfigurer;

import com.github.xiaoymin.knife4j.spring.extension.OpenApiExtensionResolver;

import io.swagger.annotations.Api;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.oas.annotations.EnableOpenApi;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.service.VendorExtension;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

@EnableOpenApi
@Configuration(proxyBeanMethods = false)
public class SwaggerAutoConfiguration {

	@Autowired
	private OpenApiExtensionResolver resolver;

	@Bean("defaultApi")
	@ConditionalOnMissingBean
	public Docket defaultApi() {
		// Any path is accepted, so the class-level @Api annotation is the only filter on which
		// endpoints appear.
		return new Docket(DocumentationType.OAS_30)
				.apiInfo(buildApiInfo())
				.groupName(App.getServiceName())
				.extensions(resolver.buildExtensions("default"))
				.select()
				.apis(RequestHandlerSelectors.withClassAnnotation(Api.class))
				.paths(PathSelectors.any())
				.build();
	}

	@Bean
	@ConditionalOnMissingBean
	public SwaggerWebConfigurer swaggerWebConfigurer() {
		return new SwaggerWebConfigurer();
	}

	/**
	 * A new ApiInfo is built on each call; the version string is fixed and the vendor extension
	 * list is empty.
	 */
	private ApiInfo buildApiInfo() {
		return new ApiInfoBuilder()
				.title(App.getServiceName())
				.version("2.0")
				.contact(new Contact(App.getServiceName(), null, null))
				.extensions(Arrays.asList(new VendorExtension[0]))
				.description("API文档")
				.build();
	}

	@Bean
	public SwaggerModuleReporter swaggerModuleReporter() {
		return new SwaggerModuleReporter();
	}
}
