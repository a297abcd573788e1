/*
 * Base for parsers that map a raw operation result to a pair of a write flag and a count.
 */
package cn.telrilio.starter.monitor.module.mongo.parser.result;

import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.common.util.ClassUtils;

public abstract class ResultParser<T> {

    private Class<T> clazz;

    public ResultParser() {
        // Reads the concrete subclass's first type argument; support then accepts any non-null
        // result assignable to it.
        clazz = ClassUtils.getClassGenericType(getClass(), 0);
    }

    /**
     * 获取执行信息
     *
     * @param result 执行结果
     * @return 是否 写操作, 操作结果
     */
    public abstract Pair<Boolean, Long> parse(Object result);

    /**
     * 是否支持
     */
    public boolean support(Object result) {
        return result != null && clazz.isAssignableFrom(result.getClass());
    }


}
