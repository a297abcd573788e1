/*
 * Starts the whole setup once, in this order. REST is told to keep error statuses, two local HTTP
 * servers start, and a scheduled task keeps registering three instances with the naming service.
 * The gateway then starts with three routes and gray rules given on the command line. Every test
 * goes through call, which retries /service requests until the gateway has discovered the
 * downstream service. The gateway, servers and executor are static and shared by all tests.
 */
package cn.telrilio.example.gateway;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the gateway through its main method against downstream instances that this test serves
 * and registers in the Nacos stand-in: a normal one, a gray one, and one that does not listen.
 */
@ExtendWith(OutputCaptureExtension.class)
class GatewayTest {

    /**
     * The instance registration endpoint of the naming server on the local machine; register posts
     * to it.
     */
    private static final String NAMING = "http://127.0.0.1:8848/nacos/v1/ns/instance";

    /**
     * The namespace id sent with every registration.
     */
    private static final String NAMESPACE = "9b18b95d-7ba7-4d88-80bf-bf982d5c1cff";

    /**
     * The gateway itself, on the port passed as --server.port.
     */
    private static final String BASE = "http://127.0.0.1:19000";

    /**
     * Shared by registration and by the test requests; start swaps its error handler so that 4xx
     * and 5xx answers come back as entities.
     */
    private static final RestTemplate REST = new RestTemplate();

    /**
     * One thread that sends the registrations again every 5 seconds while the tests run.
     */
    private static final ScheduledExecutorService BEATS = Executors.newSingleThreadScheduledExecutor();

    private static HttpServer normal;

    private static HttpServer gray;

    @BeforeAll
    static void start() throws IOException {
        // Without this override, RestTemplate would throw on the gateway's 480 answers and the
        // tests could not read their bodies.
        REST.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }
        });
        // Ports 19101 and 19102 answer requests. 19103 is registered below but never opened, so
        // the dead route has an instance that refuses connections.
        normal = downstream(19101);
        gray = downstream(19102);
        // The first round runs at once on the executor thread, possibly while the gateway is still
        // starting; the retries in call cover that gap.
        BEATS.scheduleAtFixedRate(() -> {
            register("gw-downstream", 19101, "{}");
            // Only this instance carries feature=gray in its metadata, and the gray test expects
            // requests to reach it.
            register("gw-downstream", 19102, "{\"feature\":\"gray\"}");
            register("gw-dead", 19103, "{}");
        }, 0, 5, TimeUnit.SECONDS);
        // Route service strips the first path segment, so /service/fast reaches the downstream as
        // /fast, and it limits execution to 1000 ms, below the 2000 ms that /slow sleeps. absent
        // points at a service that is never registered, and dead at the port nobody listens on. A
        // ServerListRefreshInterval of 1000 makes new registrations visible within about a second.
        // The ishow.gray values name x-version v2 or v3 for gw-downstream and x-tenant t1 for
        // every service.
        ExampleGatewayApplication.main(new String[]{"--spring.profiles.active=local", "--server.port=19000",
                "--ribbon.ServerListRefreshInterval=1000",
                "--spring.cloud.gateway.routes[0].id=service", "--spring.cloud.gateway.routes[0].uri=lb://gw-downstream",
                "--spring.cloud.gateway.routes[0].predicates[0]=Path=/service/**",
                "--spring.cloud.gateway.routes[0].filters[0]=StripPrefix=1", "--spring.cloud.gateway.routes[0].filters[1]=ExecuteTimeout=1000",
                "--spring.cloud.gateway.routes[1].id=absent", "--spring.cloud.gateway.routes[1].uri=lb://absent-service",
                "--spring.cloud.gateway.routes[1].predicates[0]=Path=/absent/**",
                "--spring.cloud.gateway.routes[2].id=dead", "--spring.cloud.gateway.routes[2].uri=lb://gw-dead",
                "--spring.cloud.gateway.routes[2].predicates[0]=Path=/dead/**",
                "--ishow.gray.gw-downstream.x-version=v2,v3", "--ishow.gray.all.x-tenant=t1"});
    }

    @AfterAll
    static void stop() {
        // shutdownNow stops the re-registration, and both servers stop without waiting.
        BEATS.shutdownNow();
        normal.stop(0);
        gray.stop(0);
    }

    /**
     * Every answer is the port followed by the received x-gray-tag header, for example "19101
     * null" when no tag arrived. This shows which instance served the request and which tag the
     * gateway forwarded. Paths ending in /slow sleep 2000 ms first. The backlog is 10.
     */
    private static HttpServer downstream(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 10);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/slow")) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still sends the answer.
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = (port + " " + exchange.getRequestHeaders().getFirst("x-gray-tag")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool keeps a sleeping /slow request from blocking the requests behind it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /**
     * Registers the instance with URI template variables, which RestTemplate expands and encodes,
     * so the JSON metadata needs no escaping here.
     */
    private static void register(String service, int port, String metadata) {
        REST.postForObject(NAMING + "?namespaceId={ns}&serviceName={service}&ip=127.0.0.1&port={port}&metadata={metadata}",
                null, String.class, NAMESPACE, service, port, metadata);
    }

    /**
     * Sends a GET with at most one header; a null header name means no header is sent. For
     * /service paths it retries every 500 ms for up to 30 s while the body holds code 2, that is,
     * while the route cannot find the service yet. Other paths are answered once, because code 2
     * is the expected result there.
     */
    private static ResponseEntity<String> call(String path, String header, String value) throws InterruptedException {
        HttpHeaders headers = new HttpHeaders();
        if (header != null) {
            headers.set(header, value);
        }
        ResponseEntity<String> answer = REST.exchange(BASE + path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (answer.getBody() != null && answer.getBody().contains("\"code\":2,") && path.startsWith("/service")
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
            answer = REST.exchange(BASE + path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
        }
        return answer;
    }

    @Test
    void errorsAreAnsweredWithTheirType() throws InterruptedException {
        // /nothing matches no route, so the gateway answers HTTP 480 with code 2.
        assertThat(call("/nothing", null, null)).extracting(ResponseEntity::getStatusCodeValue, ResponseEntity::getBody)
                .containsExactly(480, "{\"code\":2,\"msg\":\"路由未找到服务\",\"data\":null}");
        // The route exists, but absent-service has no registered instance, which gives the same
        // code 2.
        assertThat(call("/absent/x", null, null).getBody()).isEqualTo("{\"code\":2,\"msg\":\"路由未找到服务\",\"data\":null}");
        // A registered instance whose port refuses connections gives code 3.
        assertThat(call("/dead/x", null, null).getBody()).isEqualTo("{\"code\":3,\"msg\":\"连接下游服务超时\",\"data\":null}");
        // The 1000 ms ExecuteTimeout cuts off the 2000 ms /slow call, which gives code 4, again
        // with HTTP 480.
        ResponseEntity<String> slow = call("/service/slow", null, null);
        assertThat(slow.getStatusCodeValue()).isEqualTo(480);
        assertThat(slow.getBody()).isEqualTo("{\"code\":4,\"msg\":\"请求执行超时\",\"data\":null}");
    }

    @Test
    void fastCallsPassAndAreLogged(CapturedOutput output) throws InterruptedException {
        ResponseEntity<String> fast = call("/service/fast", null, null);
        assertThat(fast.getStatusCodeValue()).isEqualTo(200);
        // With no gray header, the normal instance answers and receives no x-gray-tag.
        assertThat(fast.getBody()).isEqualTo("19101 null");
        // The gateway logs the full URL and client IP before the call and the status after it.
        assertThat(output.getOut()).contains("Start handle url:" + BASE + "/service/fast client_ip:127.0.0.1")
                .contains("Finish handler url:" + BASE + "/service/fast http_status:200 OK");
    }

    @Test
    void grayRulesAndTagReachTheGrayInstance() throws InterruptedException {
        // Makes call wait for discovery once, so the loop starts with the service already known.
        call("/service/fast", null, null);
        // Three rounds make it unlikely that a rule passes only because load balancing happened to
        // choose the right instance.
        for (int i = 0; i < 3; i++) {
            assertThat(call("/service/fast", "x-version", "v2").getBody()).isEqualTo("19102 gray");
            assertThat(call("/service/fast", "x-tenant", "t1").getBody()).isEqualTo("19102 gray");
            // The client's own tag reaches the gray instance; only the port is checked.
            assertThat(call("/service/fast", "x-gray-tag", "gray").getBody()).startsWith("19102");
            // v1 is not in the v2,v3 list, so the normal instance answers.
            assertThat(call("/service/fast", "x-version", "v1").getBody()).isEqualTo("19101 null");
            assertThat(call("/service/fast", null, null).getBody()).isEqualTo("19101 null");
        }
    }
}
