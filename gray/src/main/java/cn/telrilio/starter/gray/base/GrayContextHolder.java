/*
 * Holds a per-thread gray flag that the gateway filter sets and clears and the load-balancer rule
 * reads.
 */
package cn.telrilio.starter.gray.base;

public abstract class GrayContextHolder {

    private static ThreadLocal<Boolean> grayAttributeHolder = new ThreadLocal<>();

    public static void setGrayAttribute(Boolean gray) {
        grayAttributeHolder.set(gray);
    }

    public static Boolean getGrayAttribute() {
        // An unset flag, or one set to null, reads as false, so callers never receive null.
        return grayAttributeHolder.get() == null ? false : grayAttributeHolder.get();
    }

    public static void resetGrayAttribute() {
        grayAttributeHolder.remove();
    }

}
