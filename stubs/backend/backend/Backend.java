/*
 * Stand-in of the driver app's backend (the real one is not part of this project): an HTTP server
 * on this machine that answers the app's Driver/* calls in its envelope
 * {status, message, data, limit}, on in-memory state seeded with reference data. Tests start it
 * in-process; `Backend.main` runs it alone. Admin calls under /admin/* play the parts that belong
 * to the rider app and the operators (a rider booking a trip, say).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class Backend {
    public static final int PORT = 8089;

    private static final Gson GSON = new Gson();

    /** The state the calls work on; tests read it to see what the app stored. */
    public final State state = new State();

    private final HttpServer server;
    private final Map<String, Function<Request, Reply>> driverCalls = new HashMap<>();
    private final Map<String, Function<Request, Reply>> adminCalls = new HashMap<>();
    private final Map<String, Function<Request, Reply>> mapCalls = new HashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.createContext("/files/", this::file);
        state.fileBase = "http://127.0.0.1:" + port + "/files/";
        DriverApi driverApi = new DriverApi(state);
        driverApi.register(driverCalls);
        server.createContext("/mpos/transactionProcessor/", exchange -> {
            byte[] reply;
            try {
                reply = driverApi.wallet.gateway(Request.readAll(exchange.getRequestBody()));
            } catch (Exception e) {
                reply = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(reply.length == 0 ? 500 : 200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        new AdminApi(state).register(adminCalls);
        new MapApi().register(mapCalls);
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            Request request = Request.read(exchange);
            Function<Request, Reply> call = null;
            if (path.startsWith("/Driver/")) {
                call = driverCalls.get(path.substring("/Driver/".length()));
            } else if (path.startsWith("/maps/api/")) {
                call = mapCalls.get(path.substring("/maps/api/".length()));
            } else if (path.startsWith("/admin/")) {
                call = adminCalls.get(path.substring("/admin/".length()));
            }
            reply = call == null ? Reply.error(404, "Unknown call " + path) : call.apply(request);
        } catch (RuntimeException e) {
            reply = Reply.error(400, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        byte[] body = GSON.toJson(reply.envelope()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An uploaded file, or 404. */
    private void file(HttpExchange exchange) throws IOException {
        byte[] bytes = state.files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) out.write(bytes);
        }
    }

    /** One call: its headers, its form or multipart text fields and its files. */
    public static final class Request {
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String field(String name) {
            String value = fields.get(name);
            if (value == null) throw new IllegalArgumentException(name + " is required");
            return value;
        }

        public String field(String name, String fallback) {
            return fields.getOrDefault(name, fallback);
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) parseForm(query, request.fields);
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, request);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), request.fields);
            }
            return request;
        }

        private static void parseForm(String form, Map<String, String> into) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The envelope the app reads: status 200 carries data, any other status a message. */
    public static final class Reply {
        final int status;
        final String message;
        final JsonElement data;
        final JsonObject limit;
        /** A body sent as it is, for the map host that uses no envelope. */
        JsonObject raw;

        Reply(int status, String message, JsonElement data, JsonObject limit) {
            this.status = status;
            this.message = message;
            this.data = data;
            this.limit = limit;
        }

        public static Reply ok(String message, JsonElement data) {
            return new Reply(200, message, data, null);
        }

        public static Reply page(String message, JsonElement data, JsonObject limit) {
            return new Reply(200, message, data, limit);
        }

        public static Reply raw(JsonObject body) {
            Reply reply = new Reply(200, "", body, null);
            reply.raw = body;
            return reply;
        }

        public static Reply error(int status, String message) {
            return new Reply(status, message, new JsonObject(), null);
        }

        JsonObject envelope() {
            if (raw != null) return raw;
            JsonObject envelope = new JsonObject();
            envelope.addProperty("status", status);
            envelope.addProperty("message", message);
            envelope.add("data", data);
            if (limit != null) envelope.add("limit", limit);
            return envelope;
        }
    }
}
