package cn.telrilio.starter.common.util.java;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public abstract class MD5Utils {

    /**
     * The hex MD5 digest of the text's UTF-8 bytes.
     */
    public static String encrypt(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
