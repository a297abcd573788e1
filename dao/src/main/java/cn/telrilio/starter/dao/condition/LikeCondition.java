package cn.telrilio.starter.dao.condition;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LikeCondition implements Condition {

	private String  column;

	private Object value;

	/**
	 * true: the value starts with the text; false: it ends with it.
	 */
	private Boolean prefix;
}
