// Stand-in for the app's unreachable servers: http on :80, https on :443 and the chat socket on :996,
// on this machine; the JVM reaches them through -Djdk.net.hosts.file=stubs/server/hosts.
package com.qm.marry.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qm.marry.module.function.encrypt.SecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every host name of the hosts file lands here; requests are told apart by path (and Host for /api/Q1).
 * /api/* answers are SecurityUtil.encrypt(json) (the app decrypts every answer); "v1" request fields are
 * decrypted with the same class. Other paths: Qiniu (zone query, form upload), uploaded files (/f/KEY),
 * the pay stand-in pages (/pay/NO) and the agreement pages (/marry/Res/...), all plain.
 * Start it after Robolectric's set-up (a test's @Before): the TLS engine comes from Conscrypt when that
 * provider is installed, as Robolectric does, else from SunJSSE.
 */
public final class Servers implements AutoCloseable {
    /** All state (users, likes, orders, files...) and the HTTP API. */
    public final Api api = new Api();
    /** The chat socket. */
    public final ImServer im;
    /** "METHOD scheme://host/path?query" of every request, in order. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "servers");
        t.setDaemon(true);
        return t;
    });

    public static Servers start() throws Exception {
        return new Servers();
    }

    private Servers() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        http.createContext("/", ex -> handle(ex, "http"));
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", ex -> handle(ex, "https"));
        https.setExecutor(pool);
        im = new ImServer(api, pool, lo);
        http.start();
        https.start();
    }

    /** The key pair made by tools/net-certs.sh lies beside the trust store the JVM was given. */
    private static SSLContext sslContext() throws Exception {
        File trust = new File(System.getProperty("javax.net.ssl.trustStore", "target/net/truststore.jks"));
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(trust.getAbsoluteFile().getParentFile(), "server.jks"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex, String scheme) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            String method = ex.getRequestMethod();
            log.add(method + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query));
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/api/")) {
                JSONObject params = params(query, body);
                if (params.containsKey("v1")) {
                    String plain = SecurityUtil.decrypt(params.getString("v1"));
                    params = plain.isEmpty() ? new JSONObject() : JSON.parseObject(plain);
                }
                JSONObject res = api.handle(method, host, path.substring(5), params);
                send(ex, res == null ? 404 : 200, "text/plain; charset=utf-8",
                        SecurityUtil.encrypt(res == null ? "{}" : res.toJSONString()).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("uc.qbox.me") && path.startsWith("/v2/query")) {
                send(ex, 200, "application/json", Qiniu.zone().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("uplog.qbox.me")) {                          // the SDK's usage log: accepted, dropped
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (Qiniu.UP_HOSTS.contains(host) && method.equals("POST")) {
                Object[] r = Qiniu.upload(body, ex.getRequestHeaders().getFirst("Content-Type"), api.files);
                send(ex, (Integer) r[0], "application/json", ((String) r[1]).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/f/") && api.files.containsKey(path.substring(3))) {
                String key = path.substring(3);
                send(ex, 200, key.endsWith(".jpg") ? "image/jpeg" : key.endsWith(".mp4") ? "video/mp4"
                        : key.endsWith(".aac") ? "audio/aac" : "application/octet-stream", api.files.get(key));
            } else if (path.endsWith(".png")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.startsWith("/pay/") || path.startsWith("/marry/Res/")) {
                send(ex, 200, "text/html; charset=utf-8", api.page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The query, or the JSON body, as one object of parameters. */
    private static JSONObject params(String query, byte[] body) throws IOException {
        JSONObject p = body.length > 0 ? JSON.parseObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
        if (query != null) for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p == null ? new JSONObject() : p;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", "r" + System.nanoTime());   // Qiniu's SDK wants one
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    /** A 1x1 picture for the icons of the config (discover entries). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z/C/HgAGgwJ/lK3Q6wAAAABJRU5ErkJggg==");

    @Override
    public void close() throws IOException {
        http.stop(0);
        https.stop(0);
        im.close();
        pool.shutdownNow();
    }
}
