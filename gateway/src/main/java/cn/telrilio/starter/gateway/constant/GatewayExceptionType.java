/*
 * Pairs of numeric sub-code and user-facing message for gateway failures, numbered 1 to 4;
 * interface fields are implicitly public static final.
 */
package cn.telrilio.starter.gateway.constant;

import cn.telrilio.starter.common.model.Pair;

public interface GatewayExceptionType {

    Pair<Integer, String> SYSTEM_ERROR = new Pair<>(1, "请求繁忙，稍后重试");

    Pair<Integer, String> ROUTE_NOT_FOUND = new Pair<>(2, "路由未找到服务");

    Pair<Integer, String> CONNECTION_TIMEOUT = new Pair<>(3, "连接下游服务超时");

    Pair<Integer, String> RED_TIMEOUT = new Pair<>(4, "请求执行超时");

}
