/*
 * Carries one SQL statement's Druid statistics from SqlMetricUploader to the reporter chain;
 * Lombok generates the accessors, the builder and both constructors.
 */
package cn.telrilio.starter.monitor.module.druid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Druid SQL  Metric
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SqlMetricBo {

    /**
     * Filled by the uploader from App.getServiceName(), so that reports from different services
     * can be told apart.
     */
    private String service;

    /**
     * 执行的SQL
     */
    private String sql;

    /**
     * 数据库类型
     */
    private String dbType;

    /**
     * 执行次数
     */
    private Long executeCount;

    /**
     * 错误次数
     */
    private Long errorCount;

    /**
     * 影响的行数
     */
    private Long effectedRowCount;

    /**
     * 返回的行数
     */
    private Long fetchRowCount;

    /**
     * 最大耗时
     */
    private Long maxTimespan;

    /**
     * 总耗时
     */
    private Long totalTime;

    /**
     * 并发
     */
    private Long concurrentMax;

}
