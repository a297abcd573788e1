/*
 * Consumer-side half of trace propagation: for each record, before the listener runs, it fills the
 * listener thread's MDC from the record's traceId and userId headers and a fresh spanId.
 */
package cn.telrilio.starter.kafka.base;

import cn.telrilio.starter.kafka.util.KafkaUtils;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.header.Headers;
import org.slf4j.MDC;
import org.springframework.kafka.listener.RecordInterceptor;
import org.springframework.util.StringUtils;

/**
 * kafka 拦截
 */
public class KafkaRecordInterceptor implements RecordInterceptor<Object, Object> {

    /**
     * Returns the record unchanged; only the MDC changes, and its values stay on the thread until
     * the next record overwrites them.
     */
    @Override

    public ConsumerRecord<Object, Object> intercept(ConsumerRecord<Object, Object> consumerRecord) {
        Headers headers = consumerRecord.headers();
        // A new spanId is drawn for every record, even when the trace continues.
        String spanId = KafkaUtils.randomStr();
        String traceId = KafkaUtils.getHeaderValue(headers, "traceId");
        if (StringUtils.isEmpty(traceId)) {
            // 未开始的链路 spanId 和 traceId相同
            traceId = spanId;
        }
        MDC.put("traceId", traceId);
        MDC.put("spanId", spanId);
        String userId = KafkaUtils.getHeaderValue(headers, "userId");
        // Without the header, userId is removed, so an earlier record's value does not stay.
        if (!StringUtils.isEmpty(userId)) {
            MDC.put("userId", userId);
        } else {
            MDC.remove("userId");
        }
        return consumerRecord;
    }
}
