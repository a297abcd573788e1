package cn.telrilio.starter.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Nacos 1.4 server, not the real one: in memory, over the HTTP API that the Nacos
 * client calls. Config: get, publish and the long-poll listener. Naming: register, beat,
 * deregister, instance list with metadata, service list, and the health check. What is published
 * or registered is what is served; an instance without a beat for 30 seconds is dropped.
 */
public class NacosStandIn {

    private static final String WORD = "\u0002";

    private static final String LINE = "\u0001";

    private static final String GROUP_SEPARATOR = "@@";

    private static final String DEFAULT_GROUP = "DEFAULT_GROUP";

    private static final long BEAT_INTERVAL = 5000L;

    private static final long EXPIRE = 30000L;

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;

    /**
     * tenant + WORD + group + WORD + dataId to content.
     */
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    /**
     * namespace + WORD + group@@service to instance id to instance.
     */
    private final Map<String, Map<String, Instance>> services = new ConcurrentHashMap<>();

    public NacosStandIn(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 100);
        server.setExecutor(Executors.newCachedThreadPool());
        route("/nacos/v1/cs/configs/listener", this::listen);
        route("/nacos/v1/cs/configs", this::config);
        route("/nacos/v1/ns/instance/beat", exchange -> beat(params(exchange)));
        route("/nacos/v1/ns/instance/list", exchange -> list(params(exchange)));
        route("/nacos/v1/ns/instance", this::instance);
        route("/nacos/v1/ns/service/list", exchange -> serviceList(params(exchange)));
        route("/nacos/v1/ns/operator/metrics", exchange -> ok(JSON.writeValueAsString(Collections.singletonMap("status", "UP"))));
    }

    private void route(String path, Action action) {
        server.createContext(path, exchange -> {
            Reply reply;
            try {
                reply = action.apply(exchange);
            } catch (RuntimeException | IOException e) {
                reply = new Reply(500, String.valueOf(e));
            }
            answer(exchange, reply);
        });
    }

    public void start() {
        server.start();
    }

    // ---------------------------------------------------------------- config

    private Reply config(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String key = configKey(params.get("tenant"), params.get("group"), params.get("dataId"));
        String method = exchange.getRequestMethod();
        if ("GET".equals(method)) {
            String content = configs.get(key);
            return content == null ? new Reply(404, "config data not exist") : ok(content);
        }
        if ("DELETE".equals(method)) {
            configs.remove(key);
        } else {
            configs.put(key, params.getOrDefault("content", ""));
        }
        synchronized (configs) {
            configs.notifyAll();
        }
        return ok("true");
    }

    /**
     * Answers the listened configs whose content differs from the md5 the client holds, at once
     * when there are some or when the client asks not to hang, else when one is published or the
     * poll times out.
     */
    private Reply listen(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String listening = params.getOrDefault("Listening-Configs", "");
        boolean noHangup = "true".equals(exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout-No-Hangup"));
        String timeoutHeader = exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout");
        long timeout = timeoutHeader == null ? 30000L : Long.parseLong(timeoutHeader);
        long deadline = System.currentTimeMillis() + Math.max(timeout - 500L, 0L);
        String changed = changed(listening);
        synchronized (configs) {
            while (changed.isEmpty() && !noHangup && System.currentTimeMillis() < deadline) {
                try {
                    configs.wait(Math.max(deadline - System.currentTimeMillis(), 1L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                changed = changed(listening);
            }
        }
        return ok(URLEncoder.encode(changed, "UTF-8"));
    }

    private String changed(String listening) {
        StringBuilder changed = new StringBuilder();
        for (String line : listening.split(LINE)) {
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split(WORD, -1);
            String tenant = words.length > 3 ? words[3] : "";
            String content = configs.get(configKey(tenant, words[1], words[0]));
            String md5 = content == null ? "" : md5(content);
            if (!md5.equals(words[2])) {
                changed.append(words[0]).append(WORD).append(words[1]);
                if (!tenant.isEmpty()) {
                    changed.append(WORD).append(tenant);
                }
                changed.append(LINE);
            }
        }
        return changed.toString();
    }

    private static String configKey(String tenant, String group, String dataId) {
        return (tenant == null ? "" : tenant) + WORD + (group == null || group.isEmpty() ? DEFAULT_GROUP : group) + WORD + dataId;
    }

    // ---------------------------------------------------------------- naming

    private Reply instance(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        Map<String, Instance> instances = instances(params);
        if ("DELETE".equals(exchange.getRequestMethod())) {
            instances.remove(instanceId(params));
        } else {
            Instance instance = new Instance(params);
            instances.put(instance.instanceId, instance);
        }
        return ok("ok");
    }

    private Reply beat(Map<String, String> params) throws IOException {
        Map<String, String> key = new HashMap<>(params);
        if (params.containsKey("beat")) {
            Map<?, ?> beat = JSON.readValue(params.get("beat"), Map.class);
            key.put("ip", String.valueOf(beat.get("ip")));
            key.put("port", String.valueOf(beat.get("port")));
            key.put("clusterName", String.valueOf(beat.get("cluster")));
        }
        Instance instance = instances(key).get(instanceId(key));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("clientBeatInterval", BEAT_INTERVAL);
        result.put("lightBeatEnabled", true);
        if (instance == null) {
            result.put("code", 20404);
        } else {
            instance.lastBeat = System.currentTimeMillis();
            result.put("code", 10200);
        }
        return ok(JSON.writeValueAsString(result));
    }

    private Reply list(Map<String, String> params) throws IOException {
        List<Map<String, Object>> hosts = new ArrayList<>();
        long now = System.currentTimeMillis();
        Map<String, Instance> instances = instances(params);
        instances.values().removeIf(instance -> now - instance.lastBeat > EXPIRE);
        String clusters = params.getOrDefault("clusters", "");
        for (Instance instance : instances.values()) {
            if (clusters.isEmpty() || clusters.contains(instance.clusterName)) {
                hosts.add(instance.toJson());
            }
        }
        Map<String, Object> serviceInfo = new LinkedHashMap<>();
        serviceInfo.put("name", serviceName(params));
        serviceInfo.put("groupName", params.getOrDefault("groupName", DEFAULT_GROUP));
        serviceInfo.put("clusters", clusters);
        serviceInfo.put("cacheMillis", 3000);
        serviceInfo.put("hosts", hosts);
        serviceInfo.put("lastRefTime", now);
        serviceInfo.put("checksum", md5(JSON.writeValueAsString(hosts)));
        serviceInfo.put("allIPs", false);
        return ok(JSON.writeValueAsString(serviceInfo));
    }

    private Reply serviceList(Map<String, String> params) throws IOException {
        String prefix = params.getOrDefault("namespaceId", "") + WORD + params.getOrDefault("groupName", DEFAULT_GROUP) + GROUP_SEPARATOR;
        TreeSet<String> names = new TreeSet<>();
        services.forEach((key, instances) -> {
            if (key.startsWith(prefix) && !instances.isEmpty()) {
                names.add(key.substring(prefix.length()));
            }
        });
        int pageNo = Integer.parseInt(params.getOrDefault("pageNo", "1"));
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", String.valueOf(Integer.MAX_VALUE)));
        List<String> all = new ArrayList<>(names);
        int from = (int) Math.min((long) (pageNo - 1) * pageSize, all.size());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", all.size());
        result.put("doms", all.subList(from, (int) Math.min((long) from + pageSize, all.size())));
        return ok(JSON.writeValueAsString(result));
    }

    private Map<String, Instance> instances(Map<String, String> params) {
        String key = params.getOrDefault("namespaceId", "") + WORD + serviceName(params);
        return services.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
    }

    private static String instanceId(Map<String, String> params) {
        return params.get("ip") + "#" + params.get("port") + "#" + params.getOrDefault("clusterName", "DEFAULT") + "#" + serviceName(params);
    }

    private static String serviceName(Map<String, String> params) {
        String name = params.get("serviceName");
        return name.contains(GROUP_SEPARATOR) ? name : params.getOrDefault("groupName", DEFAULT_GROUP) + GROUP_SEPARATOR + name;
    }

    private static class Instance {

        final String instanceId;

        final String ip;

        final int port;

        final double weight;

        final String clusterName;

        final String serviceName;

        final Map<String, String> metadata;

        volatile long lastBeat = System.currentTimeMillis();

        @SuppressWarnings("unchecked")
        Instance(Map<String, String> params) throws IOException {
            ip = params.get("ip");
            port = Integer.parseInt(params.get("port"));
            weight = Double.parseDouble(params.getOrDefault("weight", "1"));
            clusterName = params.getOrDefault("clusterName", "DEFAULT");
            serviceName = serviceName(params);
            String meta = params.get("metadata");
            metadata = meta == null || meta.isEmpty() ? new HashMap<>() : JSON.readValue(meta, Map.class);
            instanceId = instanceId(params);
        }

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("instanceId", instanceId);
            json.put("ip", ip);
            json.put("port", port);
            json.put("weight", weight);
            json.put("healthy", true);
            json.put("enabled", true);
            json.put("ephemeral", true);
            json.put("clusterName", clusterName);
            json.put("serviceName", serviceName);
            json.put("metadata", metadata);
            return json;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream body = exchange.getRequestBody()) {
            byte[] bytes = readAll(body);
            parse(new String(bytes, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void parse(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
    }

    private static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(String body) {
        return new Reply(200, body);
    }

    private static void answer(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private interface Action {
        Reply apply(HttpExchange exchange) throws IOException;
    }

    private static class Reply {

        final int status;

        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
