/*
 * Holds one column and one value as a Condition; Lombok supplies the builder, accessors and both
 * constructors.
 */
package cn.telrilio.starter.dao.condition;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EqCondition implements Condition {

	private String  column;

	private Object value;
}
