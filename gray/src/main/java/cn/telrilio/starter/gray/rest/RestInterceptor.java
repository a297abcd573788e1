/*
 * RestTemplate interceptor that copies the gray header value returned by WebUtils onto each
 * outgoing request before passing it on.
 */
package cn.telrilio.starter.gray.rest;

import static cn.telrilio.starter.gray.constant.GrayConst.GRAY_ATTRIBUTE_HEADER;

import cn.telrilio.starter.common.util.spring.WebUtils;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class RestInterceptor implements ClientHttpRequestInterceptor {
    @Override
    public ClientHttpResponse intercept(HttpRequest httpRequest, byte[] bytes, ClientHttpRequestExecution clientHttpRequestExecution) throws IOException {
        String value = WebUtils.getHeader(GRAY_ATTRIBUTE_HEADER);
        // set replaces any existing gray header instead of adding a second value; blank values
        // leave the request unchanged.
        if (StringUtils.isNotBlank(value)) {
            httpRequest.getHeaders().set(GRAY_ATTRIBUTE_HEADER, value);
        }
        // The request proceeds whether or not it was marked gray.
        return clientHttpRequestExecution.execute(httpRequest, bytes);
    }
}
