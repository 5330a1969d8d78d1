// Stand-in for the DawnCloud app's server, which can't be had: it serves the endpoints of
// the server contract (README) under /api/ on 127.0.0.1, from an in-memory store loaded from a seed
// file (never written back). Posted data joins the store; uploaded photos go to a directory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class StandInServer {
    private static final String PREFIX = "/api/";

    private final HttpServer http;
    private final Store store;
    private final Api api;

    private StandInServer(HttpServer http, Store store, Path uploadDir) {
        this.http = http;
        this.store = store;
        this.api = new Api(store, uploadDir);
    }

    /** Loads the seed and starts listening on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port, Path seedFile, Path uploadDir) {
        try {
            JsonObject seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StandInServer server = new StandInServer(http, new Store(seed), uploadDir);
            http.createContext(PREFIX, server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/api/"; the app appends the contract's paths to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
    }

    /** A deep copy of one collection of the store, e.g. "fuel_requests"; empty if unknown. */
    public JsonArray table(String name) {
        synchronized (store) {
            return store.copy(name);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] raw;
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            Body body = Body.read(exchange.getRequestHeaders().getFirst("Content-Type"), raw);
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            JsonObject answer;
            int status = 200;
            try {
                synchronized (store) {
                    answer = api.answer(exchange.getRequestMethod(), path, body);
                }
                if (answer == null) {
                    status = 404;
                    answer = error("no such endpoint: " + exchange.getRequestMethod() + " " + path);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = error(e.toString());
            }
            send(exchange, status, answer);
        } finally {
            exchange.close();
        }
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("error", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Args: [port (default 8085)] [seed file (default stubs/server/seed.json)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json");
        Path uploads = Files.createTempDirectory("standin-uploads");
        StandInServer server = start(port, seed, uploads);
        System.out.println(server.baseUrl());
        System.out.println("uploads: " + uploads);
    }
}
