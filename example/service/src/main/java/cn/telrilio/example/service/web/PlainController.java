package cn.telrilio.example.service.web;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Not annotated with {@code @Api}, so left out of the API docs.
 */
@RestController
public class PlainController {

    @GetMapping("/plain")
    public String plain() {
        return "plain";
    }
}
