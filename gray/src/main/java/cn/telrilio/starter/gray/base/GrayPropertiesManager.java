/*
 * Decides whether a request is gray by comparing its headers with header-to-values maps bound from
 * the Spring Environment under GRAY_PREFIX. One map, under ALL_SERVICE, applies to every service,
 * and one map applies per service id. Both maps are rebound on each call.
 */
package cn.telrilio.starter.gray.base;

import static cn.telrilio.starter.gray.constant.GrayConst.ALL_SERVICE;
import static cn.telrilio.starter.gray.constant.GrayConst.GRAY_PREFIX;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpHeaders;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class GrayPropertiesManager implements EnvironmentAware {
    private Environment environment;

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    /**
     * The all-services map is checked first, and a hit there wins; otherwise the service's own map
     * decides. Example: with ishow.gray.all.version=v2 and ishow.gray.orders.user=alice,bob, a
     * request to orders carrying user: bob and no version header misses the all map and matches
     * the service map, so it returns true.
     */
    public boolean isGray(String serviceId, HttpHeaders headers) {
        if (CollectionUtils.isEmpty(headers)) {
            return false;
        }
        Map<String, String> allMap = getProperties(ALL_SERVICE);
        Map<String, String> serviceMap = getProperties(serviceId);
        if (CollectionUtils.isEmpty(serviceMap) && CollectionUtils.isEmpty(allMap)) {
            return false;
        }
        if (!CollectionUtils.isEmpty(allMap)) {
            boolean match = match(headers, allMap);
            if (match) {
                return true;
            }
        }
        if (!CollectionUtils.isEmpty(serviceMap)) {
            return match(headers, serviceMap);
        }
        return false;
    }

    /**
     * One matching entry is enough: the header's first value must equal one of the comma-separated
     * configured values exactly. Values are not trimmed, so "a, b" yields " b" with a leading
     * space. A missing or empty header skips the entry.
     */
    private boolean match(HttpHeaders headers, Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            String headerValue = headers.getFirst(key);
            if (StringUtils.isEmpty(headerValue)) {
                continue;
            }
            Set<String> set = new HashSet<>(Arrays.asList(value.split(",")));
            if (set.contains(headerValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When nothing is bound under the prefix, an empty map is returned rather than null, so
     * callers can test with isEmpty.
     */
    private Map<String, String> getProperties(String serviceId) {
        Binder binder = Binder.get(environment);
        BindResult<Map<String, String>> bind = binder.bind(GRAY_PREFIX + "." + serviceId, Bindable.mapOf(String.class, String.class));
        Map<String, String> grayMap = bind.orElseGet(Collections::emptyMap);
        if (CollectionUtils.isEmpty(grayMap)) {
            return Collections.emptyMap();
        }
        return grayMap;
    }

}
