/*
 * Pins down the expected behaviour of the JSON, exception-unwrapping and property-source helpers
 * through small cases. The JSON cases cover dropping null fields, unknown fields, generic element
 * types and bad input. The exception cases cover peeling wrappers and a depth limit. The property
 * cases cover which source wins a lookup and where each named source sits in the environment's
 * order.
 */
package cn.telrilio.starter.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.telrilio.starter.common.exception.BizRuntimeException;
import cn.telrilio.starter.common.util.ExceptionUtils;
import cn.telrilio.starter.common.util.JsonUtils;
import cn.telrilio.starter.common.util.spring.PropertySourceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

class UtilsTest {

    @Data
    static class Item {
        private String name;
        private Integer size;
    }

    @Test
    void jsonUtilsRoundTripsAndReadsGenerics() {
        Item item = new Item();
        item.setName("a");
        // size is null and absent from the output, so null fields are expected to be left out.
        assertThat(JsonUtils.serialize(item)).isEqualTo("{\"name\":\"a\"}");
        // The unknown field "other" must be ignored rather than fail the read.
        assertThat(JsonUtils.deserialize("{\"name\":\"b\",\"other\":1}", Item.class).getName()).isEqualTo("b");
        // The element class is passed separately, so the list holds Item objects with size 2
        // rather than maps.
        List<Item> items = JsonUtils.deserializeGeneric("[{\"name\":\"c\",\"size\":2}]", List.class, Item.class);
        assertThat(items.get(0)).isInstanceOf(Item.class);
        assertThat(items.get(0).getSize()).isEqualTo(2);
        // The key class and value class follow the container class, turning a nested map into
        // Map<String, Item>.
        Map<String, Item> map = JsonUtils.convertGenericBean(Collections.singletonMap("k", Collections.singletonMap("name", "d")), Map.class, String.class, Item.class);
        assertThat(map.get("k").getName()).isEqualTo("d");
        assertThat(JsonUtils.convert(Collections.singletonMap("name", "e"), Item.class).getName()).isEqualTo("e");
        // Empty text is expected to give null, while malformed JSON below must raise
        // IllegalArgumentException.
        assertThat(JsonUtils.deserialize("", Item.class)).isNull();
        assertThatThrownBy(() -> JsonUtils.deserialize("{", Item.class)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void exceptionUtilsUnwrapsToBizOrRootWithinDepth() {
        BizRuntimeException biz = new BizRuntimeException(7, "biz");
        RuntimeException wrapped = new RuntimeException(new IllegalStateException(biz));
        // Four wrapper layers are expected to be peeled, returning the BizRuntimeException
        // instance itself.
        assertThat(ExceptionUtils.getRealException(new UndeclaredThrowableException(new InvocationTargetException(wrapped)))).isSameAs(biz);
        IllegalStateException root = new IllegalStateException("root");
        // With no BizRuntimeException in the chain, the root cause comes back.
        assertThat(ExceptionUtils.getRealException(new RuntimeException(root))).isSameAs(root);
        Throwable deep = root;
        // Six wrappers over the root make seven levels; the result is expected to be an
        // intermediate wrapper, so unwrapping stops at a depth limit.
        for (int i = 0; i < 6; i++) {
            deep = new RuntimeException(deep);
        }
        assertThat(ExceptionUtils.getRealException(deep)).isNotSameAs(root).hasRootCause(root);
        // A null throwable gives null; the cast selects the Throwable overload.
        assertThat(ExceptionUtils.getRealException((Throwable) null)).isNull();
    }

    @Test
    void propertySourcesKeepTheirPrecedence() {
        StandardEnvironment env = new StandardEnvironment();
        // An application source placed first outranks the defaults, so putting "a" into the
        // default source leaves env's answer as "app".
        env.getPropertySources().addFirst(new MapPropertySource("app", Collections.singletonMap("a", "app")));
        PropertySourceUtils.putToDefaultSource(env, "a", "default");
        PropertySourceUtils.putToDefaultSource(env, "b", "default");
        assertThat(env.getProperty("a")).isEqualTo("app");
        assertThat(env.getProperty("b")).isEqualTo("default");
        assertThat(PropertySourceUtils.getFromDefaultSource(env, "b")).isEqualTo("default");
        // The priority source must beat even the app source added first.
        PropertySourceUtils.putToPrioritySource(env, "a", "priority");
        assertThat(env.getProperty("a")).isEqualTo("priority");
        PropertySourceUtils.excludeAutoConfiguration(env, "X");
        PropertySourceUtils.excludeAutoConfiguration(env, "Y");
        // Each exclude is appended comma-separated rather than overwriting the previous one.
        assertThat(env.getProperty("spring.autoconfigure.exclude")).isEqualTo("X,Y");
        assertThat(PropertySourceUtils.getBasePackages(env)).isNull();
        PropertySourceUtils.setBasePackages(env, Arrays.asList("p"));
        assertThat(PropertySourceUtils.getBasePackages(env)).containsExactly("p");
        // priority.properties must head the sources, and defaultProperties followed by
        // inner.properties must end them, which explains the lookups above.
        assertThat(env.getPropertySources().stream().map(s -> s.getName()))
                .startsWith("priority.properties").endsWith("defaultProperties", "inner.properties");
    }
}
