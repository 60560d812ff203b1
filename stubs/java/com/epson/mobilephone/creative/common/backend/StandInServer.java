// STAND-IN (stubs/) for the app's back-end and contents servers, which are not here; the class comment below says more.
package com.epson.mobilephone.creative.common.backend;

import com.epson.mobilephone.creative.common.httpclient.IAHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's servers, which are not here: the back end (news, menu data, push
 * registration) and the contents server (redirect, update info, content lists and content
 * files). It runs on this machine (127.0.0.1, a free port) and serves the files of a folder it is
 * given; it makes up no answer.
 *
 * <p>What it answers (paths as the app sends them):
 * <ul>
 * <li>{@code GET /creative/information?lang=..}: {@code creative/information_<lang>.json} if that
 * file is there, else {@code creative/information.json}.</li>
 * <li>{@code GET /creative/menudata}: {@code creative/menudata.json}.</li>
 * <li>{@code POST /creative/push/register} and {@code /creative/push/delete} (a JSON object with
 * a {@code token}): adds the object to, or removes its token from, {@code creative/push_tokens.json}
 * (a JSON array) and answers {"result":"OK"}; 400 without a token.</li>
 * <li>{@code GET /redirect.aspx?..&PRN=<name>}: 302 to {@code /contents/<name>/} when the folder
 * {@code contents/<name>} is there, else 404.</li>
 * <li>{@code GET /contents/<path>}: the file {@code contents/<path>}.</li>
 * </ul>
 * Anything else, or a file that is not there, is 404.
 *
 * <p>The app is pointed at it by the system property {@link IAHttpClient#SERVER_PROPERTY}
 * ({@link #pointAppHere()} sets it).
 */
public final class StandInServer {

    public static final String PUSH_TOKENS_FILE = "creative/push_tokens.json";

    private final File mRoot;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    private StandInServer(File root) throws IOException {
        mRoot = root.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
    }

    /**
     * Starts a server for the folder on a free port of 127.0.0.1.
     */
    public static StandInServer start(File folder) throws IOException {
        StandInServer server = new StandInServer(folder);
        server.mServer.start();
        return server;
    }

    /** The server's base address, e.g. http://127.0.0.1:43125 */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Sends the app's requests to this server. */
    public StandInServer pointAppHere() {
        System.setProperty(IAHttpClient.SERVER_PROPERTY, url());
        return this;
    }

    public void stop() {
        if (url().equals(System.getProperty(IAHttpClient.SERVER_PROPERTY))) {
            System.clearProperty(IAHttpClient.SERVER_PROPERTY);
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && "/creative/information".equals(path)) {
                File localized = file("creative/information_" + query.getOrDefault("lang", "") + ".json");
                sendFile(exchange, localized != null && localized.isFile() ? localized : file("creative/information.json"));
            } else if ("GET".equals(method) && "/creative/menudata".equals(path)) {
                sendFile(exchange, file("creative/menudata.json"));
            } else if ("POST".equals(method) && "/creative/push/register".equals(path)) {
                updatePushTokens(exchange, true);
            } else if ("POST".equals(method) && "/creative/push/delete".equals(path)) {
                updatePushTokens(exchange, false);
            } else if ("GET".equals(method) && "/redirect.aspx".equals(path)) {
                String name = query.get("PRN");
                File folder = name == null ? null : file("contents/" + name);
                if (folder == null || !folder.isDirectory()) {
                    send(exchange, 404, null);
                } else {
                    exchange.getResponseHeaders().set("Location", url() + "/contents/" + name + "/");
                    send(exchange, 302, null);
                }
            } else if ("GET".equals(method) && path.startsWith("/contents/")) {
                sendFile(exchange, file(URLDecoder.decode(path.substring(1), "UTF-8")));
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    private synchronized void updatePushTokens(HttpExchange exchange, boolean register) throws IOException {
        JSONObject body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, null);
            return;
        }
        String token = body.optString("token", "");
        if (token.isEmpty()) {
            send(exchange, 400, null);
            return;
        }
        File file = new File(mRoot, PUSH_TOKENS_FILE);
        try {
            JSONArray tokens = file.isFile()
                    ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    : new JSONArray();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < tokens.length(); i++) {
                JSONObject entry = tokens.optJSONObject(i);
                if (entry != null && !token.equals(entry.optString("token"))) {
                    kept.put(entry);
                }
            }
            if (register) {
                kept.put(body);
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), kept.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, null);
            return;
        }
        send(exchange, 200, "{\"result\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** The file under the folder for a relative path; null when the path leaves the folder. */
    private File file(String relative) throws IOException {
        File file = new File(mRoot, relative).getCanonicalFile();
        return file.toPath().startsWith(mRoot.toPath()) ? file : null;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(exchange, 404, null);
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json")
                ? "application/json; charset=UTF-8" : "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.put(key, value);
        }
        return query;
    }
}
