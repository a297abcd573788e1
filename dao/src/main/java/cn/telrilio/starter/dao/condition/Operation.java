/*
 * Fluent builder that records query conditions in call order, for example eq("a",1).or().eq("b",2)
 * adds three entries. Each method appends one Condition and returns the same instance. and() and
 * or() append separate connector entries rather than grouping anything, so the order of the list
 * carries the logic.
 */
package cn.telrilio.starter.dao.condition;

import java.util.LinkedList;
import java.util.List;

public class Operation {

	/**
	 * Kept in insertion order, with no checks for duplicates or repeated connectors.
	 */
	protected List<Condition> conditionList;

	{
		// An instance initializer, so every constructor, including a subclass constructor, starts
		// with an empty list.
		conditionList = new LinkedList<>();
	}

	/**
	 * eq
	 */
	public Operation eq(String column, Object value) {
		conditionList.add(EqCondition.builder().column(column).value(value).build());
		return this;
	}

	/**
	 * or
	 */
	public Operation or() {
		conditionList.add(new OrCondition());
		return this;
	}

	/**
	 * and
	 */
	public Operation and() {
		conditionList.add(new AndCondition());
		return this;
	}

	/**
	 * not eq
	 */
	public Operation notEq(String column, Object value) {
		conditionList.add(NotEqCondition.builder().column(column).value(value).build());
		return this;
	}

	/**
	 * in
	 */
	public Operation in(String column, Object value) {
		conditionList.add(InCondition.builder().column(column).value(value).build());
		return this;
	}

	/**
	 * not in
	 */
	public Operation notIn(String column, Object value) {
		conditionList.add(NotInCondition.builder().column(column).value(value).build());
		return this;
	}

	/**
	 * between
	 */
	public Operation between(String column, Object left, boolean includeLeft, Object right, boolean includeRight) {
		conditionList.add(BetweenCondition.builder().column(column).left(left).includeLeft(includeLeft).right(right).includeRight(includeRight).build());
		return this;
	}

	public Operation between(String column, Object left, Object right) {
		// Both bounds are inclusive, so between("age", 18, 30) matches 18 and 30.
		return between(column, left, true, right, true);
	}

	/**
	 * gt
	 */
	public Operation gt(String column, Object value, Boolean include) {

		// include is unboxed into the builder's primitive field, so a null Boolean throws
		// NullPointerException here; lt behaves the same way.
		conditionList.add(GTCondition.builder().column(column).value(value).include(include).build());
		return this;

	}

	/**
	 * lt
	 */
	public Operation lt(String column, Object value, Boolean include) {

		conditionList.add(LTCondition.builder().column(column).value(value).include(include).build());
		return this;

	}

	/**
	 * like
	 */
	public Operation like(String column, Object value, Boolean prefix) {

		conditionList.add(LikeCondition.builder().column(column).value(value).prefix(prefix).build());
		return this;

	}



}
