// Stand-in portal: a small replacement, for this machine only, for the portal that the app pairs with
// (shared/PORTAL.md). It pairs TVs, serves each paired TV its signed config and serves the "requests"
// service from catalogue.tsv, over https on localhost with the self-signed certificate in localhost.p12.
// Run from the project's root: java stubs/StandInPortal.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInPortal {
    static final int EXPIRES_IN = 600;
    static final SecureRandom RANDOM = new SecureRandom();
    static final Pattern CONFIG_KEY = Pattern.compile("\"config_key\"\\s*:\\s*\"([A-Za-z0-9_-]{43})\"");

    static class Pairing {
        String configKey, session, code, deviceToken, serviceToken;
        long expiresAt;
    }

    static final Map<String, Pairing> bySession = new ConcurrentHashMap<>(), byCode = new ConcurrentHashMap<>(), byToken = new ConcurrentHashMap<>();
    static final Set<String> serviceTokens = ConcurrentHashMap.newKeySet();
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static List<String[]> catalogue;
    static int port;

    public static void main(String[] args) throws Exception {
        port = Integer.parseInt(args[0]);
        catalogue = Files.readAllLines(Path.of("stubs/catalogue.tsv")).stream().filter(line -> !line.isBlank()).map(line -> line.split("\t")).toList();
        char[] password = "stand-in".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/localhost.p12")) { store.load(in, password); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try (exchange) { handle(exchange); } catch (Exception e) { e.printStackTrace(); }
        });
        server.start();
        System.out.println("Stand-in portal on https://localhost:" + port);
    }

    static void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String bearer = Optional.ofNullable(exchange.getRequestHeaders().getFirst("Authorization")).orElse("").replaceFirst("^Bearer ", "");
        long now = System.currentTimeMillis();
        switch (method + " " + path) {
            case "POST /api/pair/start" -> {
                Matcher key = CONFIG_KEY.matcher(body);
                if (!key.find() || !validKey(key.group(1))) { send(exchange, 400, "{\"error\":\"invalid config key\"}", null); return; }
                Pairing pairing = new Pairing();
                pairing.configKey = key.group(1);
                pairing.session = token(16);
                pairing.code = code() + "-" + code();
                pairing.expiresAt = now + EXPIRES_IN * 1000L;
                bySession.put(pairing.session, pairing);
                byCode.put(pairing.code, pairing);
                send(exchange, 201, "{\"session\":\"" + pairing.session + "\",\"code\":\"" + pairing.code + "\",\"qr_url\":\"/pair?code="
                    + pairing.code + "\",\"expires_in\":" + EXPIRES_IN + "}", null);
            }
            case "GET /pair" -> {
                Pairing pairing = byCode.get(query.getOrDefault("code", ""));
                if (pairing == null || pairing.deviceToken == null && pairing.expiresAt <= now) { send(exchange, 404, "Unknown or expired code\n", null); return; }
                if (pairing.deviceToken == null) {
                    pairing.serviceToken = token(16);
                    serviceTokens.add(pairing.serviceToken);
                    pairing.deviceToken = token(24);
                    byToken.put(pairing.deviceToken, pairing);
                }
                send(exchange, 200, "Paired: the TV may now fetch its config\n", null);
            }
            case "GET /api/pair/poll" -> {
                Pairing pairing = bySession.get(query.getOrDefault("session", ""));
                if (pairing == null) send(exchange, 404, "{\"error\":\"unknown session\"}", null);
                else if (pairing.deviceToken != null) send(exchange, 200, "{\"status\":\"paired\",\"device_token\":\"" + pairing.deviceToken + "\"}", null);
                else send(exchange, 200, "{\"status\":\"" + (pairing.expiresAt <= now ? "expired" : "pending") + "\"}", null);
            }
            case "GET /api/device/config" -> {
                Pairing pairing = byToken.get(bearer);
                if (pairing == null) { send(exchange, 401, "{\"error\":\"unknown device\"}", null); return; }
                // Canonical form: keys sorted at every level, no white space; "signature" sorts last.
                String canonical = "{\"low_bandwidth\":false,\"services\":{\"requests\":{\"base_url\":\"https://localhost:" + port
                    + "/requests\",\"token\":\"" + pairing.serviceToken + "\"}}}";
                String signature = hmacHex(pairing.configKey, canonical), etag = "\"" + signature.substring(0, 16) + "\"";
                if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) { send(exchange, 304, null, etag); return; }
                send(exchange, 200, canonical.substring(0, canonical.length() - 1) + ",\"signature\":\"" + signature + "\"}", etag);
            }
            case "GET /requests/api/search" -> {
                if (!serviceTokens.contains(bearer)) { send(exchange, 401, "{\"error\":\"unknown token\"}", null); return; }
                String term = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                StringJoiner results = new StringJoiner(",", "{\"results\":[", "]}");
                for (String[] item : catalogue) {
                    if (item[2].toLowerCase(Locale.ROOT).contains(term)) {
                        results.add("{\"id\":" + quote(item[0]) + ",\"kind\":" + quote(item[1]) + ",\"title\":" + quote(item[2]) + "}");
                    }
                }
                send(exchange, 200, results.toString(), null);
            }
            case "POST /requests/api/requests" -> {
                if (!serviceTokens.contains(bearer)) { send(exchange, 401, "{\"error\":\"unknown token\"}", null); return; }
                requests.add(body);
                send(exchange, 201, "{\"requests\":" + requests.size() + "}", null);
            }
            default -> send(exchange, 404, "{\"error\":\"not found\"}", null);
        }
    }

    static boolean validKey(String key) {
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(key);
            return bytes.length == 32 && Base64.getUrlEncoder().withoutPadding().encodeToString(bytes).equals(key);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static String hmacHex(String configKey, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode(configKey), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String token(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    static String code() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(letters.charAt(RANDOM.nextInt(letters.length())));
        return code.toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, String body, String etag) throws Exception {
        if (etag != null) exchange.getResponseHeaders().set("ETag", etag);
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body != null && body.startsWith("{") ? "application/json" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
    }
}
