package cn.telrilio.starter.monitor.model;

import lombok.Builder;
import lombok.Data;

/**
 * One metric as reported: its kind, the service, when, and the measured value.
 */
@Data
@Builder
public class MetricBo {

    private String metric;

    private String service;

    private Long timestamp;

    private Object value;
}
