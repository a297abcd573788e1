/*
 * Once the application has started, as a CommandLineRunner, walks every handler method known to
 * RequestMappingHandlerMapping. For each Java Method it registers a key of context path + url
 * pattern + "@" + HTTP method in HttpRequestContext. HttpRequestAdvice later resolves the invoked
 * Method against these keys, so metrics are grouped by mapped pattern rather than by concrete URI.
 */
package cn.telrilio.starter.monitor.module.http;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * <p>
 * controller层缓存请求url与method映射
 *
 */
@Slf4j
public class RequestMappingResolver implements CommandLineRunner {

    public static final String ALL = "ALL";

    @Autowired
    private RequestMappingHandlerMapping handlerMapping;
    /**
     * Defaults to an empty string when the property is absent, so the keys then carry no prefix.
     */
    @Value("${server.servlet.context-path:}")
    private String contextPath;

    @Override
    public void run(String... args) throws Exception {

        Map<RequestMappingInfo, HandlerMethod> handlerMethods = handlerMapping.getHandlerMethods();
        handlerMethods.forEach((key, value) -> {
            Method method = value.getMethod();
            PatternsRequestCondition patternsCondition = key.getPatternsCondition();
            Set<String> urls = patternsCondition.getPatterns();
            // 支持多个url对同一个方法，此处只取了一个
            String url = urls.stream().findFirst().get();
            RequestMethodsRequestCondition methodsCondition = key.getMethodsCondition();
            Set<RequestMethod> methods = methodsCondition.getMethods();
            String requestMethod;
            // A mapping with no method restriction is keyed "ALL", e.g. context "/app" and pattern
            // "/api/{id}" give "/app/api/{id}@ALL". With several methods, only the first in
            // iteration order is kept.
            if (CollectionUtils.isEmpty(methods)) {
                requestMethod = ALL;
            } else {
                requestMethod = methods.stream().findFirst().get().toString();
            }
            HttpRequestContext.registerMethodToUrlMapping(method, contextPath + url + "@" + requestMethod);
            log.info("Collect method:{}  url:{}", method.getDeclaringClass().getSimpleName() + "#" + method.getName(),
                    contextPath + url + "@" + requestMethod);
        });
    }
}
