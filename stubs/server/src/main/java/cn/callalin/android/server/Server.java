package cn.callalin.android.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, which can't be had here: a plain HTTP server on a loopback port,
 * keeping its data in memory. Each part of the app registers the endpoints that its jobs call
 * (see the register lines in the constructor); a handler stores what the app posts and answers
 * from what was stored.
 */
public final class Server {

    /** One endpoint: answers a request with an object that is sent as JSON (or a byte[] as it is). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** What the app sent: method, path, query and form parameters, headers and the raw body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            body = readAll(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        /** The text fields of a multipart/form-data body go into params, like form fields. */
        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String partHeaders = part.substring(0, headerEnd);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(partHeaders);
                if (!name.find() || partHeaders.contains("filename=")) {
                    continue;
                }
                String value = part.substring(headerEnd + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private final HttpServer http;
    /** Uploads add routes (/files/N) from the server's threads while other requests look theirs up. */
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        // Each part registers its endpoints here, one line a part.
        FeedbackEndpoints.register(this);
        MessageEndpoints.register(this);
        AccountEndpoints.register(this);
        RouteEndpoints.register(this);
        ShareEndpoints.register(this);
        PushEndpoints.register(this);
        FeedEndpoints.register(this);
        MapEndpoints.register(this);
        FrameworkEndpoints.register(this);
        CoreEndpoints.register(this);
        PlaceEndpoints.register(this);
        UcenterEndpoints.register(this);
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static Server start(int port) throws IOException {
        Server server = new Server(port);
        server.http.start();
        return server;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL that the app's API host setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // A route registered as a folder ("/vt/") answers every path under it.
            Handler handler = routes.getOrDefault(path, routes.get(path.substring(0, path.lastIndexOf('/') + 1)));
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = handler.handle(new Request(exchange));
            if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server until the process ends: `java ... Server [port]` (default 8080). */
    public static void main(String[] args) throws IOException {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server on " + server.baseUrl());
    }
}
