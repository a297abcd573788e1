/*
 * Writes into named, map-backed property sources in a Spring environment, creating each source on
 * first use and reusing it afterwards. The "priority" source goes first, so its entries override
 * every other source, while the inner and default sources go last. Every accessor returns the
 * source's live backing map, so a put is seen by the environment straight away. Exclusions for
 * auto-configuration are appended through the priority source.
 */
package cn.telrilio.starter.common.util.spring;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.util.StringUtils;

public abstract class PropertySourceUtils {

    private static final String PRIORITY_PROPERTIES = "priority.properties";

    private static final String INNER_PROPERTIES = "inner.properties";


    /**
     * Under this key the inner source holds a List of package names rather than a string.
     */
    private static final String SCAN_PACKAGES = "custom_scan_packages";

    private static final String EXCLUDE_NAME = "spring.autoconfigure.exclude";

    public static final String SPRING_APPLICATION_NAME = "spring.application.name";


    public static void putToDefaultSource(ConfigurableEnvironment environment, String name, Object object){
        Map<String, Object> source = prepareOrGetDefaultSource(environment);
        source.put(name, object);
    }

    public static Object getFromDefaultSource(ConfigurableEnvironment environment, String name){
        Map<String, Object> source = prepareOrGetDefaultSource(environment);
        return source.get(name);
    }

    public static List<String> getBasePackages(ConfigurableEnvironment environment){
        Map<String, Object> source = prepareOrGetInnerSource(environment);
        // The cast is unchecked, and the result is null until setBasePackages has stored a list.
        return (List<String>) source.get(SCAN_PACKAGES);
    }

    private static Map<String, Object> prepareOrGetInnerSource(ConfigurableEnvironment environment){
        // Added last, so the inner source has the lowest precedence.
        return prepareOrGetMapSource(environment, INNER_PROPERTIES, MutablePropertySources::addLast);
    }

    public static void setBasePackages(ConfigurableEnvironment environment, List<String> basePackages){
        Map<String, Object> location = prepareOrGetInnerSource(environment);
        location.put(SCAN_PACKAGES, basePackages);
    }

    public static void excludeAutoConfiguration(ConfigurableEnvironment environment, String name) {
        // getProperty reads the effective value across all sources, including earlier writes to
        // the priority source, so repeated calls add up: excluding "A" and then "B" stores "A,B".
        String old = environment.getProperty(EXCLUDE_NAME);
        if(StringUtils.hasText(old)){
            putToPrioritySource(environment, EXCLUDE_NAME, old + "," + name);
        } else {
            putToPrioritySource(environment, EXCLUDE_NAME, name);
        }
    }

    public static String getServiceName(Environment environment) {
        return environment.getProperty(SPRING_APPLICATION_NAME);
    }

    public static Map<String, Object> prepareOrGetDefaultSource(ConfigurableEnvironment environment) {
        // Spring Boot uses this same name for its default properties, so if that source already
        // exists its map is reused instead of a new one being made.
        return prepareOrGetMapSource(environment, "defaultProperties", MutablePropertySources::addLast);
    }

    /**
     * put to first of map source
     * @param environment
     * @param name
     * @param object
     */
    public static void putToPrioritySource(ConfigurableEnvironment environment, String name, Object object){
        Map<String, Object> location = prepareOrGetPrioritySource(environment);
        location.put(name, object);
    }

    public static Map<String, Object> prepareOrGetPrioritySource(ConfigurableEnvironment environment) {
        // addFirst gives this source the highest precedence, above system properties and config
        // files.
        return prepareOrGetMapSource(environment, PRIORITY_PROPERTIES, MutablePropertySources::addFirst);
    }


    /**
     * get or prepare Map source
     * @param environment
     * @param sourceName
     * @param sourceLocFunction
     * @return
     */
    public static Map<String, Object> prepareOrGetMapSource(ConfigurableEnvironment environment, String sourceName, BiConsumer<MutablePropertySources, MapPropertySource> sourceLocFunction) {
        MutablePropertySources propertySources = environment.getPropertySources();
        // A source that exists under this name but is not a MapPropertySource makes this cast
        // throw ClassCastException.
        MapPropertySource mapPropertySource = (MapPropertySource) propertySources.get(sourceName);
        Map<String, Object> source;
        if (mapPropertySource == null) {
            source = new HashMap<>(100);
            mapPropertySource = new MapPropertySource(sourceName, source);
            // The placement function decides where the new source goes; callers pass addFirst or
            // addLast.
            sourceLocFunction.accept(propertySources, mapPropertySource);
        } else {
            // The existing map itself is returned, so callers change the live source rather than a
            // copy.
            source = (Map<String, Object>) mapPropertySource.getSource();
        }
        return source;
    }
}
