/*
 * Property keys for RPC timeouts; the global read key resolves to
 * "ishow.rpc.global.read-timeout-mills".
 */
package cn.telrilio.starter.rpc.constant;

public interface RpcConst {
    String FEIGN_PREFIX = "ishow.rpc";

    String READ_TIMEOUT = "read-timeout-mills";
    String CONNECTION_TIMEOUT = "connection-timeout-mills";

    String GLOBAL_READ_TIMEOUT = FEIGN_PREFIX + ".global." + READ_TIMEOUT;
    String GLOBAL_CONNECTION_TIMEOUT = FEIGN_PREFIX + ".global." + CONNECTION_TIMEOUT;
}
