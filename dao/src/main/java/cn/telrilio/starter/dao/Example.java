package cn.telrilio.starter.dao;

import cn.telrilio.starter.dao.condition.Condition;
import cn.telrilio.starter.dao.condition.Operation;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.NoArgsConstructor;

/**
 * The conditions of a query in call order, with an optional page and sort (null: none).
 */
@Getter
@Setter
public class Example extends Operation {

	private Page page;

	private Sort sort;

	public List<Condition> listCondition() {
		return conditionList;
	}

	@Data
	@NoArgsConstructor
	@AllArgsConstructor
	public static class Page {

		/**
		 * Zero-based.
		 */
		private int pageNum;

		private int pageSize;
	}

	@Data
	@NoArgsConstructor
	@AllArgsConstructor
	public static class Sort {

		private String column;

		private Boolean asc;
	}
}
