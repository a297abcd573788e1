/*
 * Wraps every servlet request with per-request metric collection. It opens the HttpRequestContext
 * before passing the request down the chain. In a finally block it builds an ApiMetricBo from the
 * context's start time, recorded throwable and resolved url, plus the response status and the
 * upstream-service header. It hands that metric to the reporter chain under the "API" key, then
 * calls finish(). Exceptions thrown while reporting are logged at warn and swallowed, so they do
 * not replace the request's own outcome.
 */
package cn.telrilio.starter.monitor.module.http;

import cn.telrilio.starter.common.exception.BizRuntimeException;
import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.monitor.reporter.MetricReporterChain;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.util.StringUtils;

@Slf4j
public class HttpMetricFilter implements Filter, Ordered {

    /**
     * Request header copied into upstreamService; when the caller does not send it, the field is
     * null.
     */
    public static final String X_UPSTREAM_SERVICE = "x-upstream-service";

    @Autowired
    private MetricReporterChain reporterChain;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            HttpRequestContext.before();
            chain.doFilter(request, response);
        } finally {
            // Reporting reads the per-request context, so it runs before finish(). The finally
            // block makes it run even when the chain throws.
            reportMetric((HttpServletRequest) request, (HttpServletResponse) response);
            HttpRequestContext.finish();
        }
    }

    @Override
    public int getOrder() {
        // Integer.MIN_VALUE is the highest precedence under Ordered, so this filter wraps the
        // others and its timing covers them.
        return Integer.MIN_VALUE;
    }

    private void reportMetric(HttpServletRequest request, HttpServletResponse response) {
        try {
            HttpRequestContext.RequestBo metric = HttpRequestContext.getMetric();
            Pair<Integer, String> pair = getPair(metric.getThrowable());
            String url = getUrl(metric, request);
            ApiMetricBo build = ApiMetricBo.builder()
                    .httpStatus(response.getStatus())
                    .errorMsg(pair.getRight())
                    .duration(System.currentTimeMillis() - metric.getStartTime())
                    .code(pair.getLeft())
                    .url(url)
                    .upstreamService(request.getHeader(X_UPSTREAM_SERVICE))
                    .build();
            reporterChain.report("API", build);
        } catch (Exception e) {
            log.warn("Report api metric to kafka fail,", e);
        }
    }

    /**
     * Prefers the url resolved from the handler mapping; when that is null or empty it falls back
     * to the raw URI, e.g. GET /orders/7 gives "/orders/7@GET".
     */
    private String getUrl(HttpRequestContext.RequestBo requestBo, HttpServletRequest request) {
        String url = requestBo.getUrl();
        if (!StringUtils.isEmpty(url)) {
            return url;
        }
        return request.getRequestURI() + "@" + request.getMethod();
    }

    /**
     * With no throwable the result is code 0 and a null message. A BizRuntimeException contributes
     * its own code, and any other throwable gives -1; in both cases the message comes from
     * getMessage().
     */
    private Pair<Integer, String> getPair(Throwable throwable) {
        int code = 0;
        String errorMsg = null;
        if (throwable != null) {
            if (throwable instanceof BizRuntimeException) {
                code = ((BizRuntimeException) throwable).getCode();
            } else {
                code = -1;
            }
            errorMsg = throwable.getMessage();
        }
        return new Pair<>(code, errorMsg);
    }
}
