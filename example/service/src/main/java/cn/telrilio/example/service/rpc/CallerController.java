/*
 * Exposes /call endpoints that each pass one request on to an /remote endpoint of example-service
 * and return its answer unchanged. The target instance is found through service discovery, not by
 * a fixed address. All but one endpoint go through the DemoClient Feign interface.
 * /call/rest-headers goes through the RestTemplate instead, so GrayTest can check that both routes
 * forward the gray tag.
 */
package cn.telrilio.example.service.rpc;

import cn.telrilio.starter.common.model.ResultBo;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * The caller side: each endpoint makes one call through {@link DemoClient}, or through a
 * RestTemplate that carries the gray starter's interceptor.
 */
@RestController
@RequestMapping("/call")
public class CallerController {

    private final DemoClient demoClient;

    private final RestTemplate restTemplate;

    public CallerController(DemoClient demoClient, RestTemplate restTemplate) {
        this.demoClient = demoClient;
        this.restTemplate = restTemplate;
    }

    @GetMapping("/item")
    public Item item(@RequestParam String name) {
        return demoClient.item(name);
    }

    @GetMapping("/items")
    public List<Item> items() {
        return demoClient.items();
    }

    @GetMapping("/fail")
    public Item fail() {
        return demoClient.fail();
    }

    @GetMapping("/whole")
    public ResultBo<Item> whole(@RequestParam String name) {
        return demoClient.whole(name);
    }

    @GetMapping("/missing")
    public Item missing() {
        return demoClient.missing();
    }

    @GetMapping("/slow")
    public Item slow(@RequestParam String by, @RequestParam long millis) {
        if ("options".equals(by)) {
            return demoClient.slowByOptions(millis);
        }
        if ("property".equals(by)) {
            return demoClient.slowByProperty(millis);
        }
        return demoClient.slowByGlobal(millis);
    }

    @GetMapping("/headers")
    public String headers() {
        return demoClient.headers();
    }

    @GetMapping("/rest-headers")
    public String restHeaders() {
        // The host is the service name, which resolves only because the RestTemplate bean is
        // @LoadBalanced. The raw text from /remote/headers is returned so the caller can read the
        // forwarded tag and the answering port.
        return restTemplate.getForObject("http://example-service/remote/headers", String.class);
    }
}
