/*
 * Stand-in for the TMDB web API (api.themoviedb.org) that the home screen's hero banner reads. A small
 * working replacement on plain JDK com.sun.net.httpserver (Gson reads the data): it searches tmdb.json
 * beside it, {"movie": [...], "tv": [...]} in TMDB's own field names, by title and year, and answers
 *   GET /3/search/{movie|tv}?api_key&query[&year|&first_air_date_year]  (results: id, title/name, dates,
 *       overview, poster_path, backdrop_path)
 *   GET /3/{movie|tv}/{id}?api_key[&append_to_response=credits]          (the whole entry)
 * Run it alone from the repository root with  java -cp <gson jar> stubs/tmdb/TmdbStub.java [port],
 * or in-process (tests): TmdbStub.start(0) listens on 127.0.0.1 on a free port.
 */
package tmdb;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TmdbStub {
    private final HttpServer server;
    private final JsonObject data;

    private TmdbStub(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    public static TmdbStub start(int port) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/tmdb/tmdb.json"))).getAsJsonObject();
        TmdbStub stub = new TmdbStub(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), data);
        stub.server.createContext("/3/", stub::handle);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] path = exchange.getRequestURI().getPath().split("/");
        // Any non-empty api_key is accepted here. The TMDB API checks the key and answers 401 for
        // one it has not issued.
        if (query.getOrDefault("api_key", "").isEmpty()) {
            send(exchange, 401, "{\"status_code\":7,\"status_message\":\"Invalid API key\"}");
        } else if (path.length == 4 && path[2].equals("search") && data.has(path[3])) {
            send(exchange, 200, search(path[3].equals("tv"), data.getAsJsonArray(path[3]), query).toString());
        } else if (path.length == 4 && data.has(path[2]) && details(data.getAsJsonArray(path[2]), path[3], query) != null) {
            send(exchange, 200, details(data.getAsJsonArray(path[2]), path[3], query).toString());
        } else {
            send(exchange, 404, "{\"status_code\":34,\"status_message\":\"The resource you requested could not be found.\"}");
        }
    }

    /** Entries whose title holds the query (any case), from the given year when one is asked for. */
    private static JsonObject search(boolean tv, JsonArray entries, Map<String, String> query) {
        String wanted = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        String year = query.get(tv ? "first_air_date_year" : "year");
        String titleKey = tv ? "name" : "title";
        String dateKey = tv ? "first_air_date" : "release_date";
        JsonArray results = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            String title = entry.get(titleKey).getAsString().toLowerCase(Locale.ROOT);
            // Matching is a plain case-insensitive substring test on the title alone. Every hit
            // comes on page 1 with no total_pages, whereas the TMDB API ranks its results and
            // pages them twenty at a time.
            if (wanted.isEmpty() || !title.contains(wanted)) continue;
            if (year != null && !entry.get(dateKey).getAsString().startsWith(year)) continue;
            JsonObject hit = new JsonObject();
            // Each hit carries only these six fields. TMDB's search results also hold others, such
            // as popularity and vote_average.
            for (String key : new String[] {"id", titleKey, dateKey, "overview", "poster_path", "backdrop_path"}) {
                hit.add(key, entry.get(key));
            }
            results.add(hit);
        }
        JsonObject body = new JsonObject();
        body.addProperty("page", 1);
        body.add("results", results);
        body.addProperty("total_results", results.size());
        return body;
    }

    private static JsonObject details(JsonArray entries, String id, Map<String, String> query) {
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            if (!entry.get("id").getAsString().equals(id)) continue;
            if (!query.getOrDefault("append_to_response", "").contains("credits")) entry.remove("credits");
            return entry;
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TmdbStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("TMDB stand-in on " + stub.baseUrl());
    }
}
