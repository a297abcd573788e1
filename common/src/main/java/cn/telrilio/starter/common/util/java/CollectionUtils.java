/*
 * Turns any value into a list of its string forms: one entry per element of a collection or array,
 * or a single entry otherwise.
 */
package cn.telrilio.starter.common.util.java;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class CollectionUtils {

    /**
     * The elements of a collection or array as text, or the single value as a one-element list.
     */
    public static List<String> toArray(Object value) {
        if (value instanceof Collection) {
            List<String> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                // String.valueOf turns a null element into the text "null" rather than skipping
                // it.
                list.add(String.valueOf(element));
            }
            return list;
        }
        // java.lang.reflect.Array also reads primitive arrays, so int[]{1, 2} gives ["1", "2"]. A
        // null value is not a Collection and fails here with NullPointerException.
        if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            List<String> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                list.add(String.valueOf(Array.get(value, i)));
            }
            return list;
        }
        return Collections.singletonList(String.valueOf(value));
    }
}
