// Stub server: a small working stand-in for the platform's REST API, which can't be had here.
// It serves, on loopback, what the library calls: the config, users, tokens, channels and their
// guide (also under the CDN root when started with the CDN on), the player tracking endpoint and
// an APK file. State is kept in memory and starts from stubs/stub-data.json, whose programme
// times are offsets in seconds from the server's start. One line is printed per request.
// Start it with: mvn -q test-compile exec:java -Dstub.port=8089 [-Dstub.cdn=true]
package com.evdevia.pvpclient.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    /** An answer other than 200: its status, and the reason sent in the X-Message header. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final String root;
    /** The config document; tests may change its mobile map. */
    public final ObjectNode config = mapper.createObjectNode();
    /** The query of each hit on the tracking endpoint. */
    public final List<Map<String, String>> trackingHits = new CopyOnWriteArrayList<>();
    /** The bytes served as the APK. */
    public final byte[] apk = new byte[5000];
    private final Map<String, ObjectNode> usersById = new ConcurrentHashMap<>();
    private final Map<String, String> mongoIdsByToken = new ConcurrentHashMap<>();
    private final List<ObjectNode> channels = new ArrayList<>();

    public StubServer(int port, boolean cdn) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonNode data = mapper.readTree(new File("stubs/stub-data.json"));
        config.put("instanceId", data.get("instanceId").asText());
        if (cdn) {
            config.put("cdnUrl", root + "/cdn");
        }
        ObjectNode mobile = config.putObject("mobile");
        mobile.setAll((ObjectNode) data.get("mobile"));
        mobile.put("apkBaseUrl", root + "/apk/");
        mobile.put("apkDownloadUrl", root + "/apk/" + data.get("apk").asText());
        for (JsonNode user : data.get("users")) {
            addUser(user);
        }
        for (JsonNode channel : data.get("channels")) {
            ObjectNode copy = channel.deepCopy();
            for (JsonNode programme : copy.get("programmes")) {
                ((ObjectNode) programme).put("start", startSeconds + programme.get("start").asLong());
                ((ObjectNode) programme).put("end", startSeconds + programme.get("end").asLong());
            }
            channels.add(copy);
        }
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + i / 256);
        }
        server.createContext("/", this::handle);
    }

    /** The root URL that an app hands to initConfig. */
    public String baseUrl() {
        return root + "/api";
    }

    public String trackingUrl() {
        return root + "/track";
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(Integer.getInteger("stub.port", 8089), Boolean.getBoolean("stub.cdn")).start();
        System.out.println("Stub server at " + stub.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        System.out.println(method + " " + path);
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/track")) {
                trackingHits.add(query);
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/apk/")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("/api/")) {
                sendJson(exchange, api(method + " " + path.substring(5), exchange, query));
            } else if (config.has("cdnUrl") && path.startsWith("/cdn/channels/") && method.equals("GET")) {
                sendJson(exchange, api("GET " + path.substring(5), exchange, query));
            } else {
                throw new Refusal(404, "Not found");
            }
        } catch (Refusal refusal) {
            exchange.getResponseHeaders().add("X-Message", refusal.getMessage());
            sendJson(exchange, refusal.status, mapper.createObjectNode().put("error", refusal.getMessage()));
        } catch (RuntimeException e) {
            exchange.getResponseHeaders().add("X-Message", String.valueOf(e.getMessage()));
            sendJson(exchange, 400, mapper.createObjectNode().put("error", String.valueOf(e.getMessage())));
        }
    }

    private ObjectNode api(String call, HttpExchange exchange, Map<String, String> query) throws IOException {
        String[] parts = call.split("/");
        switch (parts[0]) {
            case "GET config":
                return data(config);
            case "POST user":
                return data(publicUser(postUser((ObjectNode) mapper.readTree(exchange.getRequestBody()))));
            case "GET user":
                return data(publicUser(userOfToken(exchange)));
            case "POST token":
                return data(postToken(mapper.readTree(exchange.getRequestBody())));
            case "DELETE token":
                if (mongoIdsByToken.remove(token(exchange)) == null) {
                    throw new Refusal(401, "Not logged in");
                }
                return data(mapper.createObjectNode());
            case "GET channels":
                if (parts.length > 1 && (parts[1].equals("channel") || parts[1].equals("epg"))) {
                    return channels(parts[1].equals("epg"), parts.length > 2 ? parts[2] : null, query);
                }
        }
        throw new Refusal(404, "Not found");
    }

    private ObjectNode data(JsonNode value) {
        ObjectNode answer = mapper.createObjectNode();
        answer.set("data", value);
        return answer;
    }

    private ObjectNode addUser(JsonNode posted) {
        ObjectNode user = mapper.createObjectNode()
                .put("id", posted.get("id").asText())
                .put("email", posted.path("email").asText(""))
                .put("password", posted.get("password").asText());
        user.putObject("_id").put("$oid", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        usersById.put(user.get("id").asText(), user);
        return user;
    }

    private ObjectNode publicUser(ObjectNode user) {
        ObjectNode copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private String mongoId(JsonNode user) {
        return user.get("_id").get("$oid").asText();
    }

    /**
     * Creates a user; an id that exists answers that user when the password is the same, so a
     * device logs in again. With convertFromUserId, that user (by its _id) takes the posted id,
     * email and password, keeping its _id.
     */
    private ObjectNode postUser(ObjectNode posted) {
        String id = posted.path("id").asText("");
        String password = posted.path("password").asText("");
        if (id.isEmpty() || password.isEmpty()) {
            throw new Refusal(400, "An id and a password are needed");
        }
        ObjectNode existing = usersById.get(id);
        if (posted.hasNonNull("convertFromUserId")) {
            String from = posted.get("convertFromUserId").asText();
            ObjectNode user = userWithMongoId(from).orElseThrow(() -> new Refusal(404, "No user to convert"));
            if (existing != null && existing != user) {
                throw new Refusal(409, "That id is taken");
            }
            usersById.remove(user.get("id").asText());
            user.put("id", id).put("email", posted.path("email").asText("")).put("password", password);
            usersById.put(id, user);
            return user;
        }
        if (existing != null) {
            if (!existing.get("password").asText().equals(password)) {
                throw new Refusal(409, "That id is taken");
            }
            return existing;
        }
        return addUser(posted);
    }

    private ObjectNode postToken(JsonNode login) {
        ObjectNode user = usersById.get(login.path("id").asText(""));
        if (user == null || !user.get("password").asText().equals(login.path("password").asText())) {
            throw new Refusal(401, "Wrong id or password");
        }
        String token = UUID.randomUUID().toString();
        mongoIdsByToken.put(token, mongoId(user));
        return mapper.createObjectNode().put("token", token);
    }

    private String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private ObjectNode userOfToken(HttpExchange exchange) {
        String mongoId = mongoIdsByToken.get(token(exchange));
        return userWithMongoId(mongoId).orElseThrow(() -> new Refusal(401, "Not logged in"));
    }

    private Optional<ObjectNode> userWithMongoId(String mongoId) {
        return usersById.values().stream().filter(u -> mongoId(u).equals(mongoId)).findFirst();
    }

    /**
     * Channels matching the filter (and the id, when one is in the path), sorted and paged; meta
     * total counts the matches before paging. The guide form cuts each channel's programmes to
     * the window [programSearchMin, programSearchMax] when one is given.
     */
    private ObjectNode channels(boolean epg, String id, Map<String, String> query) throws IOException {
        if (!config.get("instanceId").asText().equals(query.get("instanceId"))) {
            throw new Refusal(403, "Unknown instance");
        }
        JsonNode filter = json(query, "filter");
        List<ObjectNode> matches = new ArrayList<>();
        for (ObjectNode channel : channels) {
            if ((id == null || id.equals(channel.get("id").asText())) && matches(channel, filter)) {
                matches.add(channel);
            }
        }
        if (id != null && matches.isEmpty()) {
            throw new Refusal(404, "No such channel");
        }
        JsonNode sortParameter = json(query, "sort");
        if (sortParameter.size() > 0) {
            Map.Entry<String, JsonNode> sort = sortParameter.fields().next();
            Comparator<ObjectNode> order = Comparator.comparing(c -> c.path(sort.getKey()).asText());
            matches.sort(sort.getValue().asInt() < 0 ? order.reversed() : order);
        }
        JsonNode pager = json(query, "pager");
        int pageSize = pager.path("pageSize").asInt(matches.size());
        int from = Math.min(matches.size(), (pager.path("page").asInt(1) - 1) * pageSize);
        long min = Long.parseLong(query.getOrDefault("programSearchMin", String.valueOf(Long.MIN_VALUE)));
        long max = Long.parseLong(query.getOrDefault("programSearchMax", String.valueOf(Long.MAX_VALUE)));
        ArrayNode page = mapper.createArrayNode();
        for (ObjectNode channel : matches.subList(from, Math.min(matches.size(), from + pageSize))) {
            ObjectNode copy = channel.deepCopy();
            JsonNode programmes = copy.remove("programmes");
            if (epg) {
                ArrayNode schedules = copy.putArray("schedules");
                for (JsonNode programme : programmes) {
                    if (programme.get("end").asLong() > min && programme.get("start").asLong() < max) {
                        schedules.add(programme);
                    }
                }
            }
            page.add(copy);
        }
        if (!epg && id != null) {
            return data(page.get(0));
        }
        ObjectNode answer = data(page);
        answer.putObject("meta").put("total", matches.size());
        return answer;
    }

    /** A JSON query parameter; an empty object where it is missing or empty. */
    private JsonNode json(Map<String, String> query, String name) throws IOException {
        String value = query.get(name);
        return mapper.readTree(value == null || value.isEmpty() ? "{}" : value);
    }

    /**
     * {"field": value} matches equal values; {"field": {"$exists": 1}} matches channels that have
     * the field. The entry is compared by its id.
     */
    private boolean matches(ObjectNode channel, JsonNode filter) {
        for (Map.Entry<String, JsonNode> condition : (Iterable<Map.Entry<String, JsonNode>>) filter::fields) {
            JsonNode have = channel.get(condition.getKey());
            if (have != null && have.has("id")) {
                have = have.get("id");
            }
            JsonNode want = condition.getValue();
            boolean ok = want.has("$exists") ? (have != null) == want.get("$exists").asBoolean()
                    : have != null && have.asText().equals(want.asText());
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, JsonNode body) throws IOException {
        sendJson(exchange, 200, body);
    }

    private void sendJson(HttpExchange exchange, int status, JsonNode body) throws IOException {
        send(exchange, status, "application/json", mapper.writeValueAsBytes(body));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
