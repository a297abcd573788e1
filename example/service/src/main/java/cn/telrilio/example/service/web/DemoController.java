/*
 * Offers /demo endpoints that exercise the starter's validation, exception answers and App
 * context. Each handler either echoes its input in a ResultBo with code 0 or throws.
 * ErrorAnswerTest and MonitorTest check the answers and metrics that follow.
 */
package cn.telrilio.example.service.web;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.common.exception.BizRuntimeException;
import cn.telrilio.starter.common.model.ResultBo;

import javax.validation.Valid;

import io.swagger.annotations.Api;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "demo")
@RestController
@RequestMapping("/demo")
public class DemoController {

    @PostMapping("/form")
    public ResultBo<DemoForm> form(@Valid @RequestBody DemoForm form) {
        return new ResultBo<>(0, "ok", form);
    }

    @GetMapping("/query")
    public ResultBo<DemoForm> query(@Valid DemoForm form) {
        return new ResultBo<>(0, "ok", form);
    }

    @GetMapping("/biz")
    public ResultBo<Void> biz() {
        // Always throws. ErrorAnswerTest expects code 1001 with this message in the body and 1001
        // in the result-code header.
        throw new BizRuntimeException(1001, "余额不足");
    }

    @GetMapping("/header")
    public ResultBo<String> header(@RequestHeader("token") String token) {
        return new ResultBo<>(0, "ok", token);
    }

    @GetMapping("/param")
    public ResultBo<Integer> param(@RequestParam("n") int n) {
        // A missing n and a non-numeric n both fail before this body runs, and each gives a
        // different -1 answer.
        return new ResultBo<>(0, "ok", n);
    }

    @GetMapping("/property")
    public ResultBo<String> property(@RequestParam("key") String key) {
        // The msg slot carries the service name, and data carries the property value for the key.
        return new ResultBo<>(0, App.getServiceName(), App.getProperty(key));
    }

    @GetMapping("/error")
    public ResultBo<Void> error() {
        // MonitorTest expects this text in the reported errorMsg. ErrorAnswerTest expects the HTTP
        // answer to show -1 with a fixed message instead of this text.
        throw new IllegalStateException("unexpected");
    }
}
