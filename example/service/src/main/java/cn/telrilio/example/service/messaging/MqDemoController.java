/*
 * Sends text to the t-demo-mq RocketMQ topic through the shared producer and reads stored messages
 * back by their offset message id. A caller can therefore check which traceId property a message
 * was stored with.
 */
package cn.telrilio.example.service.messaging;

import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mq")
public class MqDemoController {

    private final DefaultMQProducer producer;

    public MqDemoController(DefaultMQProducer producer) {
        this.producer = producer;
    }

    /**
     * Sends a message, with its own traceId when given; answers the broker's message id.
     */
    @PostMapping("/send")
    public String send(@RequestParam String text, @RequestParam(required = false) String traceId) throws Exception {
        // The text is sent as UTF-8 bytes.
        Message message = new Message("t-demo-mq", text.getBytes(StandardCharsets.UTF_8));
        // Without the traceId parameter, this method sets no traceId property on the message.
        if (traceId != null) {
            message.putUserProperty("traceId", traceId);
        }
        SendResult result = producer.send(message);
        // The offset message id is answered because traceId below looks the message up with
        // viewMessage, which takes that id.
        return result.getOffsetMsgId();
    }

    /**
     * The stored message's traceId, read back from the broker.
     */
    @GetMapping("/{offsetMsgId}")
    public String traceId(@PathVariable String offsetMsgId) throws Exception {
        // Returns null when the stored message has no traceId property.
        return producer.viewMessage(offsetMsgId).getUserProperty("traceId");
    }
}
