package cn.telrilio.starter.kafka.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;

public abstract class KafkaUtils {

    /**
     * A fresh 16-hex-digit id, as a span id.
     */
    public static String randomStr() {
        return Long.toHexString(UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE);
    }

    /**
     * The last header of that key as UTF-8 text, or null.
     */
    public static String getHeaderValue(Headers headers, String key) {
        Header header = headers.lastHeader(key);
        if (header == null || header.value() == null) {
            return null;
        }
        return new String(header.value(), StandardCharsets.UTF_8);
    }
}
