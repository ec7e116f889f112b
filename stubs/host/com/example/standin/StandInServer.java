/*
 * Stand-in for the servers the app names (agent api.gamehub.example, core api.gamesdk.example, pay
 * payapi.gamesdk.example), which cannot be had here: one JDK HTTP server on 127.0.0.1 that answers
 * each path from the request. The app reaches it through the zk.server system property.
 */
package com.example.standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger(1000);
    /** Keys (a path, or /config?_action=...) answered with state 0. */
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    /** in_purchase answered by the discount and hardcore_purchase keys; 1 (channel payment) when unset. */
    private final Map<String, Integer> inPurchase = new ConcurrentHashMap<>();
    /** Keys answered with this HTTP status and no body, or with a dropped connection where it is 0. */
    private final Map<String, Integer> failing = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> lastRequests = new ConcurrentHashMap<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void refuse(String key) {
        refused.add(key);
    }

    public void fail(String key, int status) {
        failing.put(key, status);
    }

    public void setInPurchase(String key, int value) {
        inPurchase.put(key, value);
    }

    /** The fields of the last request to key, or null. */
    public Map<String, Object> last(String key) {
        return lastRequests.get(key);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String key = exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> params = body.startsWith("{")
                ? GSON.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType()) : parseForm(body);
        lastRequests.put(key, params);
        Integer status = failing.get(key);
        if (status != null) {
            if (status > 0) {
                exchange.sendResponseHeaders(status, -1);
            }
            exchange.close();
            return;
        }
        Map<String, Object> answer = new HashMap<>();
        if (key.startsWith("/pay/page")) {
            reply(exchange, "text/html", "<html><body>stand-in pay page: " + query + "</body></html>");
            return;
        }
        if (refused.contains(key)) {
            answer.put("state", 0);
            answer.put("msg", key + " refused");
        } else {
            answer.put("state", 1);
            answer.put("data", data(key, params));
        }
        String json = GSON.toJson(answer);
        System.out.println("[stand-in server] " + key + " <- " + params + "\n[stand-in server] " + key + " -> " + json);
        reply(exchange, "application/json", json);
    }

    private static void reply(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> data(String key, Map<String, Object> params) {
        Map<String, Object> data = new HashMap<>();
        String path = key.split("\\?")[0];
        switch (path) {
            case "/v2/user/login": {
                Map<?, ?> auth = (Map<?, ?>) params.get("auth_info");
                data.put("open_id", auth.get("user_id"));
                data.put("user_id", "u" + auth.get("user_id"));
                data.put("access_token", "at-" + auth.get("token"));
                break;
            }
            case "/user/authorize":
                data.put("chl_info", json(params.get("chl_info")));
                data.put("user_id", "agent-" + json(params.get("chl_info")).get("open_id"));
                data.put("session_id", UUID.randomUUID().toString());
                break;
            case "/user/custom/login":
                data.put("user_id", json(params.get("chl_info")).get("user_id"));
                data.put("session_id", UUID.randomUUID().toString());
                break;
            case "/v2/sdk/order": {
                Map<String, Object> order = json(params.get("order_info"));
                data.put("order_no", "A" + orders.incrementAndGet());
                data.put("real_price", order.get("total_charge"));
                data.put("callback_url", order.get("callback_url"));
                break;
            }
            case "/v2/pay/order":
                data.put("order_no", "C" + orders.incrementAndGet());
                data.put("total_charge", params.get("total_charge"));
                break;
            case "/v2/sdk/game/discount":
                data.put("in_purchase", inPurchase.getOrDefault(key, 1));
                break;
            case "/config":
                if (key.endsWith("pay_config")) {
                    data.put("pay_url", url() + "/pay/page?order_no=" + params.get("order_no"));
                } else {
                    data.put("in_purchase", inPurchase.getOrDefault(key, 1));
                }
                break;
            default:
                break;
        }
        return data;
    }

    private static Map<String, Object> json(Object text) {
        return GSON.fromJson(String.valueOf(text), new TypeToken<Map<String, Object>>() { }.getType());
    }

    private static Map<String, Object> parseForm(String body) {
        Map<String, Object> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
