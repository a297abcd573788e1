/*
 * Marker Condition with no fields, which Operation's or() places between comparisons.
 */
package cn.telrilio.starter.dao.condition;

public class OrCondition implements Condition {


}
