/*
 * Stand-in server for the ad backend (cloud config, per-mid ad configs, stats upload) and the Inke
 * plugin upgrade service (upgrade API and the plugin zip), plus the placeholder image that the
 * stand-in ad networks show. It listens on 127.0.0.1:80, and with TLS on 127.0.0.1:443 (the key
 * pair the build makes, its certificate trusted by the tests' JVM), where the stand-in hosts file
 * sends the names the code calls. The upgrade API answers over TLS only. Configs come from
 * stubs/server.json. Runs alone through main(), or inside the tests' JVM through start(); the one
 * running server and its state live in JDK-typed objects kept in the system properties, so every
 * Robolectric class loader finds the same server.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String STATE = "stubserver.state";
    private static final String ZIP_NAME = "inkesdk_1.0.0.zip";
    private static final String PLUGIN_APK = "inkesdk.apk";

    public static void main(String[] args) {
        start();
        System.out.println("stand-in server on 127.0.0.1:80 and 443");
    }

    /** Starts the server once per JVM; later calls (from any class loader) reuse it. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (state() != null) return;
            try {
                HttpServer server = null;
                HttpsServer tls = null;
                // Another JVM on this machine may hold the ports for a while; wait for it.
                for (int i = 0; tls == null; i++) {
                    try {
                        if (server == null) server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    } catch (BindException e) {
                        if (i == 120) throw e;
                        Thread.sleep(1000);
                    }
                }
                tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                Map<String, Object> state = new ConcurrentHashMap<>();
                state.put("stats", Collections.synchronizedList(new ArrayList<String>()));
                state.put("overrides", new ConcurrentHashMap<String, HttpHandler>());
                state.put("server", server);
                state.put("tls", tls);
                for (HttpServer s : new HttpServer[] {server, tls}) {
                    s.createContext("/", StubServer::handle);
                    s.setExecutor(Executors.newCachedThreadPool());
                    s.start();
                }
                System.getProperties().put(STATE, state);
            } catch (IOException | InterruptedException | java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The key pair the build made, in stub.tls (a PKCS12 file, password "stubpass"). */
    private static SSLContext sslContext() throws IOException, java.security.GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.tls", "target/stub-tls.p12"))) {
            keys.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stubpass".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Every stat body received, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> stats() {
        start();
        return (List<String>) state().get("stats");
    }

    /** Answers {@code path} with {@code handler} until {@link #reset()}. */
    public static void override(String path, HttpHandler handler) {
        overrides().put(path, handler);
    }

    public static void reset() {
        overrides().clear();
    }

    /** The default plugin zip: inkesdk_6.0.0/inke.json and the plugin APK it names. */
    public static byte[] pluginZip() {
        synchronized (System.getProperties()) {
            start();
            byte[] zip = (byte[]) state().get("zip");
            if (zip != null) return zip;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(out)) {
                    entry(z, "inkesdk_6.0.0/inke.json",
                            ("{\"list\":[{\"filename\":\"" + PLUGIN_APK + "\"}]}").getBytes(StandardCharsets.UTF_8));
                    entry(z, "inkesdk_6.0.0/" + PLUGIN_APK,
                            Files.readAllBytes(Paths.get(System.getProperty("stub.plugin.apk", "target/stub-plugin.apk"))));
                }
                zip = out.toByteArray();
                state().put("zip", zip);
                return zip;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().get(STATE);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, HttpHandler> overrides() {
        start();
        return (Map<String, HttpHandler>) state().get("overrides");
    }

    private static void entry(ZipOutputStream z, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(315532800000L); // fixed, so the md5 stays the same
        z.putNextEntry(e);
        z.write(data);
        z.closeEntry();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            HttpHandler h = overrides().get(path);
            if (h != null) {
                h.handle(ex);
                return;
            }
            String query = ex.getRequestURI().getQuery();
            switch (path) {
                case "/conf/index":
                    json(ex, field(data(), "conf"));
                    break;
                case "/ads/index": {
                    String mid = param(query, "mid");
                    String ads = mid == null ? null : field(field(data(), "ads"), mid);
                    json(ex, ads != null ? ads : "{\"result\":0,\"expired\":0}");
                    break;
                }
                case "/stat/index": {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    System.out.println("stat: " + body);
                    stats().add(body);
                    json(ex, "{\"result\":1}");
                    break;
                }
                case "/app/sdk_upgrade_api": {
                    if (!(ex instanceof HttpsExchange)) {
                        send(ex, 403, "text/plain", "TLS only".getBytes(StandardCharsets.UTF_8));
                        break;
                    }
                    StringBuilder md5 = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("MD5").digest(pluginZip())) {
                        md5.append(String.format("%02x", b));
                    }
                    json(ex, "{\"md5\":\"" + md5 + "\",\"sdk_url\":\"http://web.service.example/plugin/"
                            + ZIP_NAME + "\",\"version\":\"1.0.0\"}");
                    break;
                }
                case "/plugin/" + ZIP_NAME:
                    ranged(ex, pluginZip());
                    break;
                case "/img/ad.png":
                    send(ex, 200, "image/png", Files.readAllBytes(Paths.get(System.getProperty("stub.dir", "stubs"), "placeholder.png")));
                    break;
                default:
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Serves the bytes, honouring "Range: bytes=N-" and "bytes=N-M" with 206 and Content-Range. */
    private static void ranged(HttpExchange ex, byte[] all) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.trim().startsWith("bytes=")) {
            send(ex, 200, "application/zip", all);
            return;
        }
        String[] se = range.trim().substring(6).split("-", -1);
        // Only "N-" and "N-M" work here; a suffix range such as "bytes=-500", which HTTP defines
        // as the last 500 bytes, leaves se[0] empty, so parseInt throws and handle answers 500.
        int start = Integer.parseInt(se[0].trim());
        int end = se[1].trim().isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(se[1].trim()), all.length - 1);
        if (start >= all.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(all, start, part, 0, part.length);
        send(ex, 206, "application/zip", part);
    }

    private static String data() throws IOException {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.dir", "stubs"), "server.json")),
                StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON of {@code key} in the object {@code obj}, or null when it has none. */
    private static String field(String obj, String key) {
        JsonElement value = JsonParser.parseString(obj).getAsJsonObject().get(key);
        return value == null ? null : value.toString();
    }
}
