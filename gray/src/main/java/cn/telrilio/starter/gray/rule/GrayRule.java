/*
 * Ribbon rule that splits the load balancer's reachable servers by Nacos metadata into gray-tagged
 * and untagged groups, then round-robins within the group that matches the thread's gray flag.
 * When the preferred group is empty, it logs a warning and falls back to all reachable servers.
 */
package cn.telrilio.starter.gray.rule;

import static cn.telrilio.starter.gray.constant.GrayConst.GRAY_ATTRIBUTE_TAG;
import static cn.telrilio.starter.gray.constant.GrayConst.GRAY_ATTRIBUTE_VALUE;

import cn.telrilio.starter.gray.base.GrayContextHolder;

import com.alibaba.cloud.nacos.ribbon.NacosServer;
import com.google.common.base.Optional;
import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.Server;
import com.netflix.loadbalancer.ZoneAvoidanceRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class GrayRule extends ZoneAvoidanceRule {
    private final static Logger log = LoggerFactory.getLogger(GrayRule.class);

    // Client config is intentionally ignored.
    @Override
    public void initWithNiwsConfig(IClientConfig iClientConfig) {
    }

    @Override
    public Server choose(Object key) {
        // Read on the calling thread at choose time; it is false unless the gateway filter set it
        // during this subscription.
        boolean isGray = GrayContextHolder.getGrayAttribute();
        List<Server> serverList = getLoadBalancer().getReachableServers();
        List<Server> grayServerList = new ArrayList<>();
        List<Server> noMetaServerList = new ArrayList<>();
        for (Server server : serverList) {
            // The cast requires every reachable server to be a Nacos server.
            NacosServer nacosServer = (NacosServer) server;
            Map<String, String> metadata = nacosServer.getMetadata();
            // Only a value exactly equal to "gray" under the "feature" key counts; for example,
            // feature=Gray or feature=beta goes to the normal list.
            if (GRAY_ATTRIBUTE_VALUE.equals(metadata.get(GRAY_ATTRIBUTE_TAG))) {
                grayServerList.add(server);
                continue;
            }
            noMetaServerList.add(server);
        }
        if (!isGray) {
            if (CollectionUtils.isEmpty(noMetaServerList)) {
                log.warn("{} not find normal instance", key);
                return originChoose(serverList, key);
            }
            return originChoose(noMetaServerList, key);
        } else {
            if (CollectionUtils.isEmpty(grayServerList)) {
                log.warn("{} not find isGray instance", key);
                return originChoose(serverList, key);
            }
            return originChoose(grayServerList, key);
        }
    }

    /**
     * Round-robins among the given list using the inherited zone-avoidance predicate and returns
     * null when the predicate leaves no eligible server, including when the list is empty.
     */
    private Server originChoose(List<Server> servers, Object key) {
        Optional<Server> server = getPredicate().chooseRoundRobinAfterFiltering(servers, key);
        if (server.isPresent()) {
            return server.get();
        }
        return null;
    }


}
