/*
 * Answers every request to /actuator/health with a fixed status UP map, whatever the application's
 * real state.
 */
package cn.telrilio.starter.monitor.module.tomcat;

import java.util.Collections;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/actuator")
public class HealthController {

    /**
     * One shared immutable map is returned on every call.
     */
    private static final Map<String, String> UP = Collections.singletonMap("status", "UP");

    // 覆盖spring-boot-actuator的HeathEndpoint
    @RequestMapping("health")
    public Map<String,String> up() {
        return UP;
    }
}
