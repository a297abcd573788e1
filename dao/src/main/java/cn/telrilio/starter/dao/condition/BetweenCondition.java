/*
 * Holds one range comparison on a column, with left and right bounds and a flag for each saying
 * whether that bound is inclusive.
 */
package cn.telrilio.starter.dao.condition;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Between 条件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BetweenCondition implements Condition  {

	private String  column;
	private Object left;
	private Object right;
	private boolean includeLeft = true;
	private boolean includeRight = true;

}
