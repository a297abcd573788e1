/*
 * A KafkaTemplate for any key and value type, whose producer is built from KafkaProperties plus
 * fixed settings: object serialization, lz4 compression, the trace-header producer interceptor and
 * 64 KiB batches. Each send is timed, and when it completes every collected KafkaProducerCallBack
 * is called with the topic, partition, duration and outcome; KafkaProducerListenerBean logs the
 * same outcome separately. The callback list is filled once in afterSingletonsInstantiated, so the
 * order of use is construction, then singleton completion, then sends.
 */
package cn.telrilio.starter.kafka.template;

import cn.telrilio.starter.common.context.App;
import cn.telrilio.starter.kafka.base.KafkaProducerInterceptor;
import cn.telrilio.starter.kafka.callback.KafkaProducerCallBack;
import cn.telrilio.starter.kafka.config.KafkaProducerListenerBean;
import cn.telrilio.starter.kafka.serializer.KafkaObjSerializer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.support.SendResult;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.ListenableFutureCallback;

/**
 * 对 KafkaTemplate 的重写
 * 1. 增加对 kafka 生产消息的监控
 * 2. 对key value 值的序列化处理
 * 3. 加入全局的拦截操作
 */
public class ObjectKafkaTemplate extends KafkaTemplate<Object, Object> implements SmartInitializingSingleton {

    private static final String PRODUCER_CONFIG_COMPRESSION_TYPE_CONFIG_LZ4 = "lz4";

    /**
     * Read on each completed send; sends made before afterSingletonsInstantiated find it empty and
     * notify no one.
     */
    private List<KafkaProducerCallBack> callBackList = new LinkedList<>();

    /**
     * Defaults autoFlush to false, so records are batched rather than flushed after every send.
     */
    public ObjectKafkaTemplate(KafkaProducerListenerBean listenerBean, KafkaProperties kafkaProperties) {
        this(listenerBean, false, kafkaProperties);
    }

    public ObjectKafkaTemplate(KafkaProducerListenerBean listenerBean, boolean autoFlush,
                               KafkaProperties kafkaProperties) {
        // The producer factory must come from a static method, because no instance state exists
        // before the super constructor call.
        super(producerFactory(kafkaProperties), autoFlush);
        this.setProducerListener(listenerBean);
    }

    protected static ProducerFactory<Object, Object> producerFactory(KafkaProperties kafkaProperties) {
        return new DefaultKafkaProducerFactory<>(producerConfigs(kafkaProperties));
    }

    protected static Map<String, Object> producerConfigs(KafkaProperties kafkaProperties) {
        Map<String, Object> props = new HashMap<>(11);
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaProperties.getBootstrapServers());
        // Retries and acks come from spring.kafka.producer, with defaults 0 and -1 set by
        // KafkaEnvInjector.
        props.put(ProducerConfig.RETRIES_CONFIG, kafkaProperties.getProducer().getRetries());
        props.put(ProducerConfig.ACKS_CONFIG, kafkaProperties.getProducer().getAcks());
        props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, KafkaObjSerializer.class);
        props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, KafkaObjSerializer.class);
        props.put(ProducerConfig.COMPRESSION_TYPE_CONFIG, PRODUCER_CONFIG_COMPRESSION_TYPE_CONFIG_LZ4);
        props.put(ProducerConfig.INTERCEPTOR_CLASSES_CONFIG, KafkaProducerInterceptor.class.getName());
        // Batch size is in bytes: 65536 is 64 KiB per partition batch.
        props.put(ProducerConfig.BATCH_SIZE_CONFIG, 65536);
        return props;
    }

    @Override
    protected ListenableFuture<SendResult<Object, Object>> doSend(ProducerRecord<Object, Object> producerRecord) {
        // The start time is taken before the send, so the reported duration covers the whole send
        // up to completion; for example, a start at 1000 and completion at 1035 report 35.
        long startTime = System.currentTimeMillis();

        ListenableFuture<SendResult<Object, Object>> future = super.doSend(producerRecord);
        future.addCallback(new ListenableFutureCallback<SendResult<Object, Object>>() {

            @Override
            public void onFailure(Throwable ex) {
                // A failed send has no record metadata, so partition -1 is reported.
                invokeCallBack(producerRecord.topic(), -1,
                        System.currentTimeMillis() - startTime, false);
            }

            @Override
            public void onSuccess(SendResult<Object, Object> result) {
                invokeCallBack(producerRecord.topic(), result.getRecordMetadata().partition(),
                        System.currentTimeMillis() - startTime, true);
            }
        });
        return future;
    }

    private void invokeCallBack(String topic, Integer partition, Long duration, Boolean success) {
        for (KafkaProducerCallBack callBack : callBackList) {
            callBack.callBack(topic, partition, duration, success);
        }
    }

    /**
     * Every KafkaProducerCallBack bean of the application is told each send's outcome.
     */
    @Override
    public void afterSingletonsInstantiated() {
        // Runs once all singletons exist, so App.listBeanForType can find callback beans defined
        // anywhere in the context.
        callBackList.addAll(App.listBeanForType(KafkaProducerCallBack.class));
    }

}
