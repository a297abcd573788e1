/*
 * Serves the /remote endpoints called by DemoClient and the load-balanced RestTemplate. Each
 * answer is wrapped in a ResultBo, with code 0 on success. Every Item carries this instance's
 * server.port, so callers and tests can tell which instance answered.
 */
package cn.telrilio.example.service.rpc;

import cn.telrilio.starter.common.model.ResultBo;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The callee side of {@link DemoClient}: answers in the {code,msg,data} envelope.
 */
@RestController
@RequestMapping("/remote")
public class RemoteController {

    @Value("${server.port}")
    private int port;

    @GetMapping("/item")
    public ResultBo<Item> item(@RequestParam String name) {
        return new ResultBo<>(0, "ok", new Item(name, port));
    }

    @GetMapping("/items")
    public ResultBo<List<Item>> items() {
        return new ResultBo<>(0, "ok", Arrays.asList(new Item("a", port), new Item("b", port)));
    }

    @GetMapping("/fail")
    public ResultBo<Item> fail() {
        // A non-zero code with null data gives the caller a business failure to handle.
        return new ResultBo<>(2001, "库存不足", null);
    }

    @GetMapping("/slow")
    public ResultBo<Item> slow(@RequestParam long millis) throws InterruptedException {
        // Blocks the request thread for millis before answering, so a caller's read timeout can be
        // compared against it. A negative value makes Thread.sleep throw IllegalArgumentException.
        Thread.sleep(millis);
        return new ResultBo<>(0, "ok", new Item("slow", port));
    }

    /**
     * The NOT_FOUND status sends HTTP 404, while the body still holds a ResultBo with code 404.
     */
    @GetMapping("/missing")
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResultBo<Item> missing() {
        return new ResultBo<>(404, "missing", null);
    }

    /**
     * The headers a caller passed on.
     */
    @GetMapping("/headers")
    public ResultBo<String> headers(HttpServletRequest request) {
        // Joins the three headers and the port with spaces. A missing header shows up as the text
        // null, which is why GrayTest expects "null 18080" for a call without the gray tag.
        return new ResultBo<>(0, "ok", request.getHeader("X-Upstream-Service") + " " + request.getHeader("userId")
                + " " + request.getHeader("x-gray-tag") + " " + port);
    }
}
