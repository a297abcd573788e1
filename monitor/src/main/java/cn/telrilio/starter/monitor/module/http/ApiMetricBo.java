package cn.telrilio.starter.monitor.module.http;

import lombok.Builder;
import lombok.Data;

/**
 * The metric of one HTTP API call.
 */
@Data
@Builder
public class ApiMetricBo {

    private Integer httpStatus;

    private String errorMsg;

    private Long duration;

    private Integer code;

    /**
     * The handler's mapping as {@code pattern@METHOD}.
     */
    private String url;

    private String upstreamService;
}
