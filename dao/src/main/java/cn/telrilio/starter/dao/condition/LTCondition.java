/*
 * Holds a less-than comparison of a column against value; include chooses whether an equal value
 * also matches.
 */
package cn.telrilio.starter.dao.condition;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * LT 条件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LTCondition implements Condition {

	private String  column;
	private Object value;
	private boolean include;


}
