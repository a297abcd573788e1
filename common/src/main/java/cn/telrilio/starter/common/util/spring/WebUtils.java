/*
 * Gives static access to the HTTP request, response and headers bound to the current thread. Each
 * method returns null when no request attributes are bound, as on threads that are not serving a
 * request.
 */
package cn.telrilio.starter.common.util.spring;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class WebUtils {

    private static RequestAttributes getAttribute() {
        return RequestContextHolder.getRequestAttributes();
    }

    public static HttpServletRequest getRequest() {
        RequestAttributes attribute = getAttribute();
        if (attribute == null) {
            return null;
        }
        // The cast assumes the bound attributes are servlet-based; other RequestAttributes types
        // throw ClassCastException here.
        return ((ServletRequestAttributes) attribute).getRequest();
    }

    public static HttpServletResponse getResponse() {
        RequestAttributes attribute = getAttribute();
        if (attribute == null) {
            return null;
        }
        return ((ServletRequestAttributes) attribute).getResponse();
    }

    public static String getHeader(String key) {
        HttpServletRequest request = getRequest();
        if (request == null) {
            return null;
        }
        // Header names are looked up by the servlet container, which matches them
        // case-insensitively.
        return request.getHeader(key);
    }
}
