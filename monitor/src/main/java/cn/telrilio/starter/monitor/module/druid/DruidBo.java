/*
 * Plain data holder for one SQL statement's execution statistics, tagged with the reporting
 * service; Lombok generates accessors, a builder and both constructors.
 */
package cn.telrilio.starter.monitor.module.druid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DruidBo {

	private String service;

	private String sql;

	private String dbType;

	private Long executeCount;

	private Long errorCount;

	private Long effectedRowCount;

	private Long fetchRowCount;

	private Long maxTimespan;

	private Long totalTime;

	private Long concurrentMax;

}
