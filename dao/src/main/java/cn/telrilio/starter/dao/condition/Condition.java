/*
 * Marker type for every entry that Operation stores in its condition list.
 */
package cn.telrilio.starter.dao.condition;

public interface Condition {
}
