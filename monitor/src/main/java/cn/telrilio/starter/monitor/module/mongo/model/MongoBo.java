/*
 * One command's aggregated counts and timings for a reporting window, tagged with the service
 * name; Lombok @Data supplies the accessors.
 */
package cn.telrilio.starter.monitor.module.mongo.model;

import lombok.Data;

/**
 * mongo监控指标信息
 */
@Data
public class MongoBo {

    private String service;

    private String command;

    private Long executeCount;

    private Long errorCount;

    private Long effectedRowCount;

    private Long fetchRowCount;

    private Long totalTime;

    private Long maxTimespan;

    private Long minTimespan;
}
