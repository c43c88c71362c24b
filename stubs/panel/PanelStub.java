/*
 * Stand-in for the IPTV panel (the player_api.php server the app logs into). A small working
 * replacement on plain JDK com.sun.net.httpserver (Gson reads the data): it serves panel.json
 * beside it and the small media files in media/. Run it alone from the repository root with
 *   java -cp <gson jar> stubs/panel/PanelStub.java [port]
 * or start it in-process (tests): PanelStub.start(0) listens on 127.0.0.1 on a free port.
 */
package panel;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PanelStub {
    private static final Pattern STREAM_PATH = Pattern.compile("^/(live|movie|series)/([^/]+)/([^/]+)/(\\d+)\\.(\\w+)$");
    private final File dir;
    private final JsonObject data;
    private final HttpServer server;

    private PanelStub(File dir, int port) throws IOException {
        this.dir = dir;
        this.data = new Gson().fromJson(Files.readString(new File(dir, "panel.json").toPath()), JsonObject.class);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the panel on 127.0.0.1 (port 0 picks a free one), reading stubs/panel from the working directory. */
    public static PanelStub start(int port) throws IOException {
        return new PanelStub(new File("stubs/panel"), port);
    }

    /** The base URL the app saves as its server ("http://127.0.0.1:port/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PanelStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("panel stub at " + stub.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/player_api.php")) {
                playerApi(ex, q);
            } else if (path.equals("/xmltv.php")) {
                JsonObject account = account(q.get("username"), q.get("password"));
                if (!allowed(account)) send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/xml", xmltv().getBytes(StandardCharsets.UTF_8));
            } else {
                stream(ex, path, q);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject account = account(q.get("username"), q.get("password"));
        if (account == null) {
            json(ex, "{\"user_info\":{\"auth\":0}}");
            return;
        }
        String action = q.getOrDefault("action", "");
        if (action.isEmpty()) {
            if ("Banned".equals(account.get("status").getAsString())) {
                send(ex, 200, "text/plain", "User blocked".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // A real player_api.php panel's login reply also carries a server_info object and more
            // user_info fields. This stub answers with user_info alone, holding four fields.
            JsonObject info = new JsonObject();
            info.addProperty("username", account.get("username").getAsString());
            info.addProperty("auth", 1);
            info.addProperty("status", account.get("status").getAsString());
            info.addProperty("exp_date", account.get("exp_date").getAsString());
            JsonObject body = new JsonObject();
            body.add("user_info", info);
            json(ex, body.toString());
            return;
        }
        if (!allowed(account)) {
            json(ex, "{\"user_info\":{\"auth\":0}}");
            return;
        }
        switch (action) {
            case "get_live_categories": case "get_vod_categories": case "get_series_categories":
                json(ex, data.get(action.substring(4)).toString());
                break;
            case "get_live_streams": case "get_vod_streams": case "get_series":
                json(ex, byCategory(data.getAsJsonArray(action.substring(4)), q.get("category_id")).toString());
                break;
            case "get_vod_info":
                json(ex, vodInfo(q.get("vod_id")));
                break;
            case "get_series_info":
                json(ex, seriesInfo(q.get("series_id")));
                break;
            case "get_short_epg":
                json(ex, shortEpg(q.get("stream_id"), q.get("limit")));
                break;
            default:
                json(ex, "[]");
        }
    }

    private JsonObject account(String user, String pass) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("username").getAsString().equals(user) && a.get("password").getAsString().equals(pass)) return a;
        }
        return null;
    }

    /** Content is served to an active account whose exp_date (epoch seconds) lies ahead. */
    private static boolean allowed(JsonObject account) {
        return account != null && "Active".equals(account.get("status").getAsString())
            && account.get("exp_date").getAsLong() * 1000 > System.currentTimeMillis();
    }

    private static JsonArray byCategory(JsonArray items, String categoryId) {
        if (categoryId == null || categoryId.isEmpty()) return items;
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (categoryId.equals(e.getAsJsonObject().get("category_id").getAsString())) out.add(e);
        }
        return out;
    }

    private static JsonObject byId(JsonArray items, String key, String id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private String vodInfo(String vodId) {
        JsonObject movie = byId(data.getAsJsonArray("vod_streams"), "stream_id", vodId);
        if (movie == null) return "{\"info\":[],\"movie_data\":[]}";
        JsonObject info = new JsonObject();
        for (String k : new String[] {"plot", "genre", "cast", "releaseDate", "duration", "rating"}) {
            if (movie.has(k)) info.add(k, movie.get(k));
        }
        info.add("movie_image", movie.get("stream_icon"));
        JsonArray backdrops = new JsonArray();
        backdrops.add(movie.get("stream_icon"));
        info.add("backdrop_path", backdrops);
        JsonObject body = new JsonObject();
        body.add("info", info);
        body.add("movie_data", movie);
        return body.toString();
    }

    private String seriesInfo(String seriesId) {
        JsonObject series = byId(data.getAsJsonArray("series"), "series_id", seriesId);
        if (series == null) return "{\"seasons\":[],\"info\":[],\"episodes\":[]}";
        JsonObject body = new JsonObject();
        body.add("info", series);
        // For a known series this stub sends only info and episodes, with no seasons list. A real
        // panel's get_series_info reply also lists the seasons.
        body.add("episodes", data.getAsJsonObject("episodes").get(seriesId));
        return body.toString();
    }

    /** Programmes of a channel, with times relative to now (start_min and minutes of each). */
    private List<long[]> times(JsonArray programmes) {
        // Times are rebuilt from the current minute on every request, so the same panel.json
        // always gives a guide around now. A real panel's guide holds fixed broadcast times.
        long now = System.currentTimeMillis() / 1000 / 60 * 60;
        List<long[]> out = new ArrayList<>();
        for (JsonElement e : programmes) {
            long start = now + e.getAsJsonObject().get("start_min").getAsLong() * 60;
            out.add(new long[] {start, start + e.getAsJsonObject().get("minutes").getAsLong() * 60});
        }
        return out;
    }

    private String shortEpg(String streamId, String limit) {
        JsonObject stream = byId(data.getAsJsonArray("live_streams"), "stream_id", streamId);
        JsonArray listings = new JsonArray();
        JsonObject epg = data.getAsJsonObject("epg");
        String channel = stream == null ? "" : stream.get("epg_channel_id").getAsString();
        if (epg.has(channel)) {
            JsonArray programmes = epg.getAsJsonArray(channel);
            List<long[]> times = times(programmes);
            int max = limit == null ? 4 : Integer.parseInt(limit);
            Base64.Encoder b64 = Base64.getEncoder();
            for (int i = 0; i < programmes.size() && listings.size() < max; i++) {
                if (times.get(i)[1] * 1000 <= System.currentTimeMillis()) continue;
                JsonObject p = programmes.get(i).getAsJsonObject();
                JsonObject l = new JsonObject();
                l.addProperty("epg_id", channel);
                l.addProperty("title", b64.encodeToString(p.get("title").getAsString().getBytes(StandardCharsets.UTF_8)));
                l.addProperty("description", b64.encodeToString(p.get("desc").getAsString().getBytes(StandardCharsets.UTF_8)));
                l.addProperty("channel_id", channel);
                l.addProperty("start_timestamp", String.valueOf(times.get(i)[0]));
                l.addProperty("stop_timestamp", String.valueOf(times.get(i)[1]));
                listings.add(l);
            }
        }
        JsonObject body = new JsonObject();
        body.add("epg_listings", listings);
        return body.toString();
    }

    private String xmltv() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss Z");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        JsonObject epg = data.getAsJsonObject("epg");
        for (JsonElement e : data.getAsJsonArray("live_streams")) {
            String channel = e.getAsJsonObject().get("epg_channel_id").getAsString();
            if (epg.has(channel) && xml.indexOf("<channel id=\"" + channel + "\">") < 0) {
                xml.append("<channel id=\"").append(channel).append("\"><display-name>")
                    .append(escape(e.getAsJsonObject().get("name").getAsString())).append("</display-name></channel>\n");
            }
        }
        for (Map.Entry<String, JsonElement> channel : epg.entrySet()) {
            JsonArray programmes = channel.getValue().getAsJsonArray();
            List<long[]> times = times(programmes);
            for (int i = 0; i < programmes.size(); i++) {
                JsonObject p = programmes.get(i).getAsJsonObject();
                xml.append("<programme start=\"").append(fmt.format(times.get(i)[0] * 1000))
                    .append("\" stop=\"").append(fmt.format(times.get(i)[1] * 1000))
                    .append("\" channel=\"").append(channel.getKey()).append("\"><title>")
                    .append(escape(p.get("title").getAsString())).append("</title><desc>")
                    .append(escape(p.get("desc").getAsString())).append("</desc></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    /** /live/u/p/<id>.m3u8 (its segments are <id>.ts?part=n), /live/u/p/<id>.ts, /movie/u/p/<id>.<ext>, /series/u/p/<episode id>.<ext>. */
    private void stream(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher m = STREAM_PATH.matcher(path);
        if (!m.matches()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!allowed(account(m.group(2), m.group(3)))) {
            send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String kind = m.group(1), id = m.group(4), ext = m.group(5);
        boolean exists;
        if (kind.equals("live")) {
            exists = byId(data.getAsJsonArray("live_streams"), "stream_id", id) != null;
        } else if (kind.equals("movie")) {
            exists = byId(data.getAsJsonArray("vod_streams"), "stream_id", id) != null;
        } else {
            exists = false;
            for (Map.Entry<String, JsonElement> series : data.getAsJsonObject("episodes").entrySet()) {
                for (Map.Entry<String, JsonElement> season : series.getValue().getAsJsonObject().entrySet()) {
                    exists |= byId(season.getValue().getAsJsonArray(), "id", id) != null;
                }
            }
        }
        File media = new File(dir, "media");
        if (!exists) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (kind.equals("live") && ext.equals("m3u8")) {
            // Every live channel gets the same live.m3u8, with each segment line rewritten to this
            // channel's id. For id 42, seg3.ts becomes 42.ts?part=3, and all channels share the
            // same segment files. A real panel streams each channel's own content.
            String playlist = Files.readString(new File(media, "live.m3u8").toPath())
                .replaceAll("(?m)^seg(\\d+)\\.ts$", id + ".ts?part=$1");
            send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        } else if (kind.equals("live") && ext.equals("ts")) {
            String part = q.getOrDefault("part", "0").replaceAll("\\D", "");
            File segment = new File(media, "seg" + part + ".ts");
            if (segment.exists()) send(ex, 200, "video/mp2t", Files.readAllBytes(segment.toPath()));
            else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (!kind.equals("live")) {
            // Any movie or episode, whatever extension was asked for, gets the same sample.mp4
            // typed video/mp4. A real panel serves each title's own file.
            send(ex, 200, "video/mp4", Files.readAllBytes(new File(media, "sample.mp4").toPath()));
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
