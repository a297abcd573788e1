/*
 * Probes the classpath once, when the class loads, to report whether web and cloud libraries are
 * present.
 */
package cn.telrilio.starter.common.util.spring;

public abstract class ProjectUtils {

    /**
     * Both flags start as true, and the static block only ever clears them.
     */
    private static boolean WEB_PROJECT = true;

    private static boolean CLOUD_PROJECT = true;

    static {
        try {
            Class.forName("org.springframework.web.servlet.DispatcherServlet");
        } catch (ClassNotFoundException e) {
            // A project counts as web if either the servlet or the reactive dispatcher class can
            // be loaded, so only when both are missing does the flag become false.
            try {
                Class.forName("org.springframework.web.reactive.DispatcherHandler");
            } catch (ClassNotFoundException ex) {
                WEB_PROJECT = false;
            }
        }

        try {
            Class.forName("org.springframework.cloud.client.SpringCloudApplication");
        } catch (ClassNotFoundException e) {
            CLOUD_PROJECT = false;
        }
    }

    public static boolean isWebProject() {
        return WEB_PROJECT;
    }

    public static boolean isCloudProject() {
        return CLOUD_PROJECT;
    }
}
