// Stand-in for the price list server named in TAMPricePointService (prices-api.example), not that
// server: the JDK's HTTP server on 127.0.0.1. For GET <base><api key>?versionOnly=true it answers
// {"version": n}, otherwise {"version": n, "pricePoints": [{"key", "encodedKey", "price"}, ...]},
// read on each request from a JSON file of {"<api key>": {"version": n, "pricePoints": [...]}}.
// An api key missing from the file gets 404.
package pricesapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriceServer {

    private static final String PATH = "/adserver/ssp/prices/";

    private final HttpServer server;
    private final Path file;
    /**
     * Each request's api key and query, in order ("key?versionOnly=true").
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private PriceServer(Path file) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * Starts a server on an ephemeral port that serves the given file.
     */
    public static PriceServer start(Path file) throws IOException {
        return new PriceServer(file);
    }

    /**
     * The base to set as TAMPricePointService.pricePointBaseUrl.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String apiKey = exchange.getRequestURI().getPath().substring(PATH.length());
        String query = exchange.getRequestURI().getQuery();
        requests.add(apiKey + "?" + query);
        JsonObject entry = JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject(apiKey);
        byte[] body = new byte[0];
        if (entry != null) {
            JsonObject answer = new JsonObject();
            answer.add("version", entry.get("version"));
            if (!"versionOnly=true".equals(query)) {
                answer.add("pricePoints", entry.get("pricePoints"));
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(entry != null ? 200 : 404, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
