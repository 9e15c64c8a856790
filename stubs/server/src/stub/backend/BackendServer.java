// Local stand-in for the app's backend server, for runs and tests on this machine only.
// One 127.0.0.1 port serves the masked main API (smart/v1/...), the plain report paths and feedback;
// every answer is computed from the request and the JSON files in the data directory.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String API = "smart/v1/";
    private static final String FEEDBACK = API + "feedback/";
    private static final Set<String> REPORTS = Set.of("ana/prove/", "ana/prov2/", "tete/aa/");
    private static final Pattern COUNTRY = Pattern.compile("[A-Za-z]{2}");
    private static final Pattern SERVER_IP = Pattern.compile("127\\.0\\.0\\.([2-9]|1[0-9]|20)");
    private static final Path RECORD_DIR =
            Path.of(System.getProperty("java.io.tmpdir"), "smartvpn-backend-records");

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject ads, notice, versions, services, ipTable;
    private final Set<String> limited = new HashSet<>();
    private final Map<String, Integer> serverIndex = new HashMap<>(); // VPN server ip -> position in data
    private final Map<String, String> tokenByDevice = new ConcurrentHashMap<>();
    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> records = new ConcurrentHashMap<>();

    private BackendServer(int port, Path dataDir) throws IOException {
        ads = load(dataDir, "ads.json");
        notice = load(dataDir, "notice.json");
        versions = load(dataDir, "versions.json");
        services = load(dataDir, "services.json");
        ipTable = load(dataDir, "ip-countries.json");
        load(dataDir, "limited.json").getAsJsonArray("countries")
                .forEach(c -> limited.add(c.getAsString().toUpperCase()));
        for (JsonElement s : services.getAsJsonArray("services")) {
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("cities")) {
                for (JsonElement ip : c.getAsJsonObject().getAsJsonArray("ip")) {
                    if (!SERVER_IP.matcher(ip.getAsString()).matches()) {
                        throw new IllegalStateException("server ip must be 127.0.0.2-20: " + ip);
                    }
                    serverIndex.putIfAbsent(ip.getAsString(), serverIndex.size());
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port, Path dataDir) {
        try {
            BackendServer server = new BackendServer(port, dataDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Bodies recorded for a report path (e.g. "ana/prove/" or "smart/v1/feedback/"), oldest first. */
    public List<String> records(String path) {
        List<String> list = records.get(normalize(path));
        if (list == null) return List.of();
        synchronized (list) {
            return List.copyOf(list);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
        BackendServer server = start(port, dataDir);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = normalize(ex.getRequestURI().getPath());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("_records/")) {
                send(ex, 200, "application/json", GSON.toJson(recordsJson(path.substring(9))));
            } else if (REPORTS.contains(path) && "POST".equals(ex.getRequestMethod())) {
                record(path, body);
                JsonObject ok = new JsonObject();
                ok.addProperty("code", 0);
                send(ex, 200, "application/json", GSON.toJson(ok));
            } else {
                JsonObject answer = path.startsWith(API) ? api(path.substring(API.length()), ex, body) : null;
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    sendMasked(ex, answer);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "stub error: " + e);
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String name, HttpExchange ex, String body) {
        Map<String, String> fields = fields(body);
        return switch (name) {
            case "login-free-user/" -> login(fields);
            case "ads-config/" -> ok(ads.deepCopy());
            case "notice-config/" -> ok(notice.deepCopy());
            case "version-config/" -> version(ex.getRequestHeaders().getFirst("app-ver"));
            case "view-list-ss/" -> serviceList();
            case "info-ip-local/" -> ok(ipInfo(remoteIp(ex)));
            case "connect-smart-ss/" -> connect(ex, null);
            case "connect-choice-ss/" -> connect(ex, fields.getOrDefault("pokomo", ""));
            case "feedback/" -> feedback(fields);
            default -> null;
        };
    }

    // ---------------------------------------------------------------- main API answers

    private JsonObject login(Map<String, String> fields) {
        String device = fields.get("dev_id");
        if (device == null || device.isBlank()) return fail(1, "dev_id is required");
        String token = tokenByDevice.computeIfAbsent(device, d -> {
            String t = randomText(32);
            issuedTokens.add(t);
            return t;
        });
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        return ok(result);
    }

    private JsonObject version(String appVersion) {
        String app = appVersion == null ? "0" : appVersion;
        String latest = versions.get("latest").getAsString();
        boolean newest = compareVersions(app, latest) >= 0;
        String update = compareVersions(app, versions.get("minimum").getAsString()) < 0 ? "force"
                : newest ? "ok" : "optional";
        JsonObject result = new JsonObject();
        result.add("contents", versions.getAsJsonArray("contents").deepCopy());
        result.addProperty("update", update);
        result.addProperty("newest", newest);
        result.addProperty("latest", latest);
        return ok(result);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private JsonObject serviceList() {
        JsonArray all = new JsonArray(), free = new JsonArray();
        int index = 0;
        for (JsonElement e : services.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("index", index++);
            all.add(s);
            if (!s.getAsJsonArray("mojdi").contains(new JsonPrimitive("premium"))) free.add(s);
        }
        JsonObject result = new JsonObject();
        result.add("all", all);
        result.add("hedera", free);
        return ok(result);
    }

    private JsonObject ipInfo(String ip) {
        JsonObject result = geo(ip).deepCopy();
        result.addProperty("ip", ip);
        result.addProperty("forbidden", limited.contains(result.get("litchi").getAsString().toUpperCase()));
        return result;
    }

    private JsonObject connect(HttpExchange ex, String locationId) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (!issuedTokens.contains(token)) return fail(401, "invalid token");
        String country = callerCountry(ex);
        if (limited.contains(country)) return fail(10070, "limited region");
        JsonArray servers = new JsonArray();
        if (locationId == null) {
            JsonObject routes = services.getAsJsonObject("smart");
            JsonArray route = routes.has(country) ? routes.getAsJsonArray(country) : routes.getAsJsonArray("default");
            for (JsonElement code : route) {
                JsonObject service = findService(code.getAsString());
                if (service == null) continue;
                JsonObject city = service.getAsJsonArray("cities").get(0).getAsJsonObject();
                servers.add(serverInfo(service, city, city.getAsJsonArray("ip").get(0).getAsString()));
            }
        } else {
            for (JsonElement s : services.getAsJsonArray("services")) {
                for (JsonElement c : s.getAsJsonObject().getAsJsonArray("cities")) {
                    if (!locationId.equals(c.getAsJsonObject().get("vigors").getAsString())) continue;
                    for (JsonElement ip : c.getAsJsonObject().getAsJsonArray("ip")) {
                        servers.add(serverInfo(s.getAsJsonObject(), c.getAsJsonObject(), ip.getAsString()));
                    }
                }
            }
            if (servers.isEmpty()) return fail(404, "unknown location");
        }
        JsonObject result = new JsonObject();
        result.add("french", services.getAsJsonArray("use_modes").deepCopy());
        result.add("cradle", servers);
        return ok(result);
    }

    private JsonObject findService(String code) {
        for (JsonElement s : services.getAsJsonArray("services")) {
            if (s.getAsJsonObject().get("litchi").getAsString().equalsIgnoreCase(code)) return s.getAsJsonObject();
        }
        return null;
    }

    private JsonObject serverInfo(JsonObject service, JsonObject city, String ip) {
        JsonObject acc = services.getAsJsonObject("account");
        String slug = city.get("origin_name").getAsString().toLowerCase().replaceAll("[^a-z0-9]+", "-");
        JsonObject account = new JsonObject();
        account.addProperty("port", acc.get("base_port").getAsInt() + serverIndex.get(ip));
        account.addProperty("secret", secretFor(acc.get("secret_salt").getAsString(), ip));
        account.addProperty("method", acc.get("method").getAsString());
        account.addProperty("lager", acc.get("lager").getAsString());
        JsonArray accounts = new JsonArray();
        accounts.add(account);
        JsonObject server = new JsonObject();
        server.addProperty("ip", ip);
        server.addProperty("header", slug + "-" + ip.substring(ip.lastIndexOf('.') + 1) + "."
                + service.get("litchi").getAsString().toLowerCase() + "." + acc.get("domain_suffix").getAsString());
        server.addProperty("wrest", city.get("name").getAsString());
        server.addProperty("gjopa", service.get("name").getAsString());
        server.addProperty("dolmas", service.get("litchi").getAsString());
        server.add("rudd", accounts);
        return server;
    }

    private static String secretFor(String salt, String ip) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((salt + "|" + ip).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash).substring(0, 22);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject feedback(Map<String, String> fields) {
        if (fields.getOrDefault("fbe", "").isBlank() || fields.getOrDefault("fbc", "").isBlank()) {
            return fail(1, "fbe and fbc are required");
        }
        record(FEEDBACK, GSON.toJson(fields));
        return ok(null);
    }

    // ---------------------------------------------------------------- caller and country

    private static String remoteIp(HttpExchange ex) {
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    private JsonObject geo(String ip) {
        JsonObject entries = ipTable.getAsJsonObject("entries");
        return entries.has(ip) ? entries.getAsJsonObject(ip) : ipTable.getAsJsonObject("default");
    }

    /** Saved country header, else the in-memory one (ignored unless it looks like a code), else the ip table. */
    private String callerCountry(HttpExchange ex) {
        for (String header : new String[] {"idles", "IP-Country"}) {
            String value = ex.getRequestHeaders().getFirst(header);
            if (value != null && COUNTRY.matcher(value.trim()).matches()) return value.trim().toUpperCase();
        }
        return geo(remoteIp(ex)).get("litchi").getAsString().toUpperCase();
    }

    // ---------------------------------------------------------------- bodies, answers, records

    private static Map<String, String> fields(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonElement json = strictJson(body);
        if (json != null && json.isJsonObject()) {
            json.getAsJsonObject().entrySet().forEach(e ->
                    out.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else if (json == null && !body.isBlank()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static JsonElement strictJson(String text) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setStrictness(Strictness.STRICT);
            JsonElement value = GSON.getAdapter(JsonElement.class).read(reader);
            return reader.peek() == JsonToken.END_DOCUMENT ? value : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = fail(0, "ok");
        if (result != null) answer.add("result", result);
        return answer;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private void sendMasked(HttpExchange ex, JsonObject answer) throws IOException {
        byte[] data = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        String key = randomText(8 + RANDOM.nextInt(9));
        byte[] keyBytes = key.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < data.length; i++) data[i] ^= keyBytes[i % keyBytes.length];
        ex.getResponseHeaders().set("memos", randomText(6) + key);
        ex.getResponseHeaders().set("IP-Country", geo(remoteIp(ex)).get("litchi").getAsString());
        send(ex, 200, "text/plain", Base64.getEncoder().encodeToString(data));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void record(String path, String body) {
        List<String> list = records.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>()));
        list.add(body);
        JsonElement json = strictJson(body);
        String line = GSON.toJson(json != null ? json : new JsonPrimitive(body)) + "\n";
        synchronized (RECORD_DIR) {
            try {
                Files.createDirectories(RECORD_DIR);
                Files.writeString(RECORD_DIR.resolve(path.replace('/', '_') + ".jsonl"), line,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.err.println("backend stub: cannot append record: " + e);
            }
        }
    }

    private JsonElement recordsJson(String path) {
        if (path.isEmpty()) {
            JsonObject all = new JsonObject();
            records.keySet().stream().sorted().forEach(p -> all.add(p, recordsJson(p)));
            return all;
        }
        JsonArray array = new JsonArray();
        for (String body : records(path)) {
            JsonElement json = strictJson(body);
            array.add(json != null ? json : new JsonPrimitive(body));
        }
        return array;
    }

    private static String normalize(String path) {
        String p = path == null ? "" : path.replaceAll("^/+", "");
        return p.isEmpty() || p.endsWith("/") ? p : p + "/";
    }

    private static String randomText(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        return sb.toString();
    }

    private static JsonObject load(Path dir, String file) throws IOException {
        return GSON.fromJson(Files.readString(dir.resolve(file), StandardCharsets.UTF_8), JsonObject.class);
    }
}
