package cn.telrilio.starter.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * Stand-in launcher for local runs and tests, not part of any starter: starts on 127.0.0.1 the
 * servers that the starters' {@code local} profile points at and this machine lacks. Kafka
 * (spring-kafka-test's embedded broker) on 9092, MongoDB (mongo-java-server, in memory) on 27017,
 * a RocketMQ name server on 9876 with one broker, and the Nacos stand-in on 8848.
 */
public class StubServers {

    public static final String HOST = "127.0.0.1";

    public static void main(String[] args) throws Exception {
        Path home = Files.createTempDirectory("stubs");

        EmbeddedKafkaBroker kafka = new EmbeddedKafkaBroker(1, false, 1).kafkaPorts(9092);
        kafka.afterPropertiesSet();
        log("Kafka", kafka.getBrokersAsString());

        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind(HOST, 27017);
        log("MongoDB", HOST + ":27017");

        // As RocketMQ's own start scripts do: requests carry the current protocol version.
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(9876);
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setRocketmqHome(home.toString());
        namesrvConfig.setKvConfigPath(home.resolve("kvConfig.json").toString());
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        start(namesrv.initialize());
        namesrv.start();
        log("RocketMQ name server", HOST + ":9876");

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setRocketmqHome(home.toString());
        brokerConfig.setNamesrvAddr(HOST + ":9876");
        brokerConfig.setBrokerIP1(HOST);
        brokerConfig.setAutoCreateTopicEnable(true);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(10911);
        MessageStoreConfig store = new MessageStoreConfig();
        store.setStorePathRootDir(home.resolve("store").toString());
        store.setStorePathCommitLog(home.resolve("store/commitlog").toString());
        store.setMappedFileSizeCommitLog(64 * 1024 * 1024);
        BrokerController broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), store);
        start(broker.initialize());
        broker.start();
        log("RocketMQ broker", HOST + ":10911");

        new NacosStandIn(HOST, 8848).start();
        log("Nacos stand-in", HOST + ":8848");

        System.out.println("STUBS READY");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            broker.shutdown();
            namesrv.shutdown();
            mongo.shutdown();
            kafka.destroy();
        }));
        Thread.currentThread().join();
    }

    private static void start(boolean initialized) {
        if (!initialized) {
            throw new IllegalStateException("RocketMQ failed to initialize");
        }
    }

    private static void log(String what, String where) {
        System.out.println(what + " listening on " + where);
    }
}
