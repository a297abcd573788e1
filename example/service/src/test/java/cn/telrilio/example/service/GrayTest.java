/*
 * Starts a second instance of the example in a child process on port 18090, registered with gray
 * feature metadata. It then checks that calls carrying x-gray-tag reach it while plain calls reach
 * 18080. Once that instance is stopped, gray calls must fall back to 18080.
 */
package cn.telrilio.example.service;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

class GrayTest extends RunningExample {

    private static String call(String path, boolean gray) {
        HttpHeaders headers = new HttpHeaders();
        if (gray) {
            headers.set("x-gray-tag", "gray");
        }
        return REST.exchange(BASE + path, HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
    }

    /**
     * Polls every 500 ms for up to 60 seconds until the answer contains the wanted text. On
     * timeout it returns quietly, and the assertions that follow fail.
     */
    private static void await(String path, boolean gray, String wanted) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (System.currentTimeMillis() < deadline && !call(path, gray).contains(wanted)) {
            Thread.sleep(500);
        }
    }

    @Test
    void grayCallsReachTheGrayInstanceAndOthersTheNormalOnes() throws Exception {
        // Runs the application class from the same classpath and JVM home, with its output written
        // to target/gray-instance.log.
        Process grayInstance = new ProcessBuilder(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-exports", "java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), ExampleServiceApplication.class.getName(),
                "--spring.profiles.active=local", "--server.port=18090", "--spring.cloud.nacos.discovery.metadata.feature=gray"))
                .redirectErrorStream(true).redirectOutput(new File("target/gray-instance.log")).start();
        try {
            // Waits until discovery routes gray calls to the new instance. Four rounds then show
            // the routing holds and was not chance.
            await("/call/item?name=g", true, "18090");
            for (int i = 0; i < 4; i++) {
                assertThat(call("/call/item?name=g", true)).contains("\"port\":18090");
                assertThat(call("/call/item?name=n", false)).contains("\"port\":18080");
            }
            // The RestTemplate route must forward the tag too; otherwise the remote sees no header
            // and prints null.
            assertThat(call("/call/rest-headers", true)).contains("gray 18090");
            assertThat(call("/call/rest-headers", false)).contains("null 18080");
        } finally {
            grayInstance.destroy();
            grayInstance.waitFor(30, TimeUnit.SECONDS);
        }
        // After the instance is destroyed, the test waits until gray calls are answered by the
        // normal instance again.
        await("/call/item?name=g", true, "18080");
        assertThat(call("/call/item?name=g", true)).contains("\"port\":18080");
    }
}
