// Stand-in for the app's REST backend (ActivityUtils.API_URL, and PhotosFragment.API_URL for
// snphotos), which can't be had here: a small HTTP server on loopback that keeps its rows in memory.
// Bodies of POST and PUT are form-encoded, DELETE takes query parameters, answers are JSON with the
// field names the app's model classes read. A field left out leaves a value unchanged.
//
// Run: java backend.BackendServer <port, 0 = a free one> [seed.json]
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** Seconds a token stays valid. */
    static final int TOKEN_LIFETIME = 3600;

    private final HttpServer mServer;
    private final Store mStore;
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final List<Route> mRoutes = new ArrayList<>();

    public BackendServer(int port, Store store) throws IOException {
        mStore = store;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        new Routes(store).register(this);
    }

    public static void main(String[] args) throws IOException {
        Store store = new Store();
        if (args.length > 1) {
            try (Reader reader = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                store.seed(new JsonParser().parse(reader).getAsJsonObject());
            }
        }
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, store);
        server.start();
        System.out.println("backend listening on " + server.url());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public Store store() {
        return mStore;
    }

    /** The base URL the app's Retrofit clients take, ending in "/api/". */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/";
    }

    interface Handler {
        Object handle(Request request);
    }

    void route(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, path, handler));
    }

    /** One request: path parameters, query parameters and form fields. */
    static class Request {
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query;
        final Map<String, String> form;
        final String token;

        Request(Map<String, String> query, Map<String, String> form, String token) {
            this.query = query;
            this.form = form;
            this.token = token;
        }

        String param(String name) {
            if (path.containsKey(name)) return path.get(name);
            if (form.containsKey(name)) return form.get(name);
            return query.get(name);
        }

        long longParam(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) throw new HttpError(422, name + " is required");
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new HttpError(422, name + " must be a number");
            }
        }
    }

    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile("/api/" + regex);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            body = dispatch(method, path, query, form, auth, token);
        } catch (HttpError e) {
            status = e.status;
            body = Collections.singletonMap("error", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = Collections.singletonMap("error", String.valueOf(e));
        }
        byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(String method, String path, Map<String, String> query, Map<String, String> form,
                            String auth, String token) {
        boolean pathFound = false;
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathFound = true;
            if (!route.method.equals(method)) continue;
            // a request without credentials is served; one with a token that isn't valid is refused
            if (auth != null && !mStore.tokenIsValid(token)) {
                throw new HttpError(401, "invalid or expired token");
            }
            Request request = new Request(query, form, token);
            for (int i = 0; i < route.names.size(); i++) {
                request.path.put(route.names.get(i), urlDecode(m.group(i + 1)));
            }
            synchronized (mStore) {
                return route.handler.handle(request);
            }
        }
        throw new HttpError(pathFound ? 405 : 404, "no route for " + method + " " + path);
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                values.put(urlDecode(pair), "");
            } else {
                values.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
