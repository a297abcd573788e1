/*
 * Declares the Feign calls to the /remote endpoints of example-service. Some methods map the same
 * path more than once, so each mapping can carry different starter annotations.
 */
package cn.telrilio.example.service.rpc;

import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.rpc.annotation.Decode;
import cn.telrilio.starter.rpc.annotation.Options;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Calls the example service through discovery; found without {@code @EnableFeignClients}.
 */
@FeignClient(name = "example-service", path = "/remote", decode404 = true)
public interface DemoClient {

    @GetMapping("/item")
    Item item(@RequestParam("name") String name);

    @GetMapping("/items")
    List<Item> items();

    @GetMapping("/fail")
    Item fail();

    @Decode(igrone = true)
    @GetMapping("/item")
    ResultBo<Item> whole(@RequestParam("name") String name);

    /**
     * The remote answers HTTP 404 here. decode404 = true tells Feign to decode that body rather
     * than raise an error.
     */
    @GetMapping("/missing")
    Item missing();

    @GetMapping("/slow")
    Item slowByGlobal(@RequestParam("millis") long millis);

    @Options(readTimeoutMills = 600)
    @GetMapping("/slow")
    Item slowByOptions(@RequestParam("millis") long millis);

    @Options(readTimeoutMills = 600)
    @GetMapping("/slow")
    Item slowByProperty(@RequestParam("millis") long millis);

    @GetMapping("/headers")
    String headers();
}
