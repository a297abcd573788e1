/*
 * In addResourceHandlers, maps two URL patterns to classpath folders under META-INF/resources,
 * using the ResourceHandlerRegistry that Spring MVC passes in.
 */
package cn.telrilio.starter.swagger.base;

import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Serves knife4j's {@code doc.html} and its webjars.
 */
public class SwaggerWebConfigurer implements WebMvcConfigurer {

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // A request for doc.html is read from classpath:/META-INF/resources/doc.html.
        registry.addResourceHandler("doc.html").addResourceLocations("classpath:/META-INF/resources/");
        // The path after /webjars/ is resolved under META-INF/resources/webjars/; for example,
        // /webjars/a.js maps to classpath:/META-INF/resources/webjars/a.js.
        registry.addResourceHandler("/webjars/**").addResourceLocations("classpath:/META-INF/resources/webjars/");
    }
}
