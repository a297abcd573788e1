/*
 * Feign request interceptor that copies the gray header value returned by WebUtils onto each
 * outgoing Feign request.
 */
package cn.telrilio.starter.gray.feign;

import static cn.telrilio.starter.gray.constant.GrayConst.GRAY_ATTRIBUTE_HEADER;

import cn.telrilio.starter.common.util.spring.WebUtils;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.apache.commons.lang.StringUtils;

public class GrayInterceptor implements RequestInterceptor {

    @Override
    public void apply(RequestTemplate requestTemplate) {
        String value = WebUtils.getHeader(GRAY_ATTRIBUTE_HEADER);
        // Blank values are skipped, so no empty gray header is sent downstream.
        if (StringUtils.isNotBlank(value)) {
            requestTemplate.header(GRAY_ATTRIBUTE_HEADER, value);
        }
    }
}
