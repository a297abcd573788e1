/*
 * Plain holder for the gateway's shared integer error codes, exposed as public static constants.
 */
package cn.telrilio.starter.gateway.constant;

public class GatewayConst {

    /**
     * 鉴权失败错误码
     */
    public static final Integer AUTHORIZE_FAIL = 481;
    /**
     * 网关异常错误码，详情参考{@link GatewayExceptionType}
     */
    public static final Integer GATEWAY_ERROR = 480;

}
