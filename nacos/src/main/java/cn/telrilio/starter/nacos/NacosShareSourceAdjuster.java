/*
 * Runs while the application context initializes and moves each property source whose name
 * contains SHARED_CONFIG_KEY out of its own slot. Its entries are merged into defaultProperties
 * when that source exists; otherwise the source is re-added at the end, the lowest precedence.
 */
package cn.telrilio.starter.nacos;

import static cn.telrilio.starter.nacos.NacosConst.SHARED_CONFIG_KEY;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertySource;
import org.springframework.util.CollectionUtils;

public class NacosShareSourceAdjuster implements ApplicationContextInitializer, Ordered {
    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        ConfigurableEnvironment environment = applicationContext.getEnvironment();

        // Matches are gathered into a list first, so sources can be removed afterwards without
        // changing the sequence being streamed; blank names never match.
        List<PropertySource<?>> sourceList = environment.getPropertySources()
                .stream()
                .filter(propertySource -> {
                    String name = propertySource.getName();
                    if (StringUtils.isNotBlank(name) && name.contains(SHARED_CONFIG_KEY)) {
                        return true;
                    }
                    return false;
                })
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(sourceList)) {
            return;
        }

        // Move the shared sources into the default properties, or to the end if there are none
        for (PropertySource<?> source : sourceList) {
            environment.getPropertySources().remove(source.getName());
            // The list follows precedence order, highest first, so for a key in two shared
            // sources, putAll lets the lower one win: a=1 then a=2 leaves a=2; an existing a=3 in
            // defaults is replaced.
            if (environment.getPropertySources().contains("defaultProperties")) {
                PropertySource<?> defaultSource = environment.getPropertySources().get("defaultProperties");
                // Both sources must be backed by a Map, or these casts throw ClassCastException.
                Map defaultMap = (Map) defaultSource.getSource();
                defaultMap.putAll((Map) source.getSource());
            } else {
                environment.getPropertySources().addLast(source);
            }
        }
    }

    @Override
    public int getOrder() {
        // Runs after initializers with order up to HIGHEST_PRECEDENCE + 10.
        return Ordered.HIGHEST_PRECEDENCE + 11;
    }
}
