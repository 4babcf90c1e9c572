// Stand-in for the museum's HTTP API (not served): every endpoint of the three HttpApi interfaces,
// computed from museum.json, reached as an HTTP proxy (http.proxyHost/http.proxyPort) for any host.
package com.calvonex.stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every endpoint from the bundled museum.json and placeholder.png rather than from live
 * museum data, answering any host that reaches it as an HTTP proxy; requests only read that data,
 * and only feedback posts change state, kept in memory for the life of the process.
 */
public final class MuseumApiServer {

    private static final String JSON_TYPE = "application/json;charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final String host;
    private final byte[] placeholder;
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    private MuseumApiServer(int port) throws IOException {
        try (InputStream in = MuseumApiServer.class.getResourceAsStream("museum.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        try (InputStream in = MuseumApiServer.class.getResourceAsStream("placeholder.png")) {
            placeholder = in.readAllBytes();
        }
        host = data.get("host").getAsString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "museum-api");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static MuseumApiServer start(int port) throws IOException {
        return new MuseumApiServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every accepted feedback post, as its form fields, oldest first. */
    public List<Map<String, String>> feedback() {
        return feedback;
    }

    public static void main(String[] args) throws IOException {
        MuseumApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // A proxied request carries an absolute URI, a direct one only the path.
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Map<String, String> params = parse(uri.getRawQuery());
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String lower = path.toLowerCase(Locale.ROOT);
            int api = path.indexOf("/api/");
            if (api >= 0) {
                JsonObject answer = answer(path.substring(api + 5), params);
                send(exchange, answer == null ? 404 : 200, JSON_TYPE,
                        GSON.toJson(answer == null ? envelope("0", "Unknown endpoint " + path, null) : answer));
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                // Every .png, .jpg or .jpeg path gets the same placeholder.png bytes labelled
                // image/png, whatever picture the path names, so exhibit, map tile and icon images
                // all look alike.
                send(exchange, 200, "image/png", placeholder);
            } else if (lower.endsWith(".mp3")) {
                // An .mp3 request gets 16 zero bytes as audio/mpeg, not a recording, so the app
                // can start playback but there is no real audio to hear.
                send(exchange, 200, "audio/mpeg", new byte[16]);
            } else if (lower.endsWith(".html") || lower.startsWith("/wapp")) {
                // Any .html path or path under /wapp gets a generated page showing only the museum
                // name as its title and the requested path as its text, not the page's real
                // content.
                send(exchange, 200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + data.getAsJsonObject("museum").get("name").getAsString() + "</title></head><body><p>" + path + "</p></body></html>");
            } else {
                send(exchange, 404, "text/plain;charset=utf-8", "Not found: " + path);
            }
        } finally {
            exchange.close();
        }
    }

    /** The envelope for one endpoint, or null when the endpoint is unknown. */
    private JsonObject answer(String endpoint, Map<String, String> params) {
        int language = number(params, "language", 1);
        switch (endpoint) {
            case "index":
                JsonObject home = new JsonObject();
                home.add("lb", exhibitions("banner"));
                home.add("hot", exhibitions("hot"));
                home.add("jp", exhibitBeans(0, true, true));
                return success(home);
            case "exhibit_search":
                return search(params.getOrDefault("keyword", ""), number(params, "skip", 0), number(params, "take", 50));
            case "exhibit_info":
                int exhibitId = number(params, "exhibit_id", 0);
                JsonObject exhibit = find("exhibits", exhibitId);
                return exhibit == null ? failure("Exhibit " + exhibitId + " not found") : success(exhibit(exhibit));
            case "exhibit_list_by_exhibition":
                int exhibitionId = number(params, "exhibit_id", 0);
                if (exhibitionId != 0 && find("exhibitions", exhibitionId) == null) {
                    return failure("Exhibition " + exhibitionId + " not found");
                }
                return success(exhibitBeans(exhibitionId, number(params, "is_jp", 0) == 1, false));
            case "exhibition_list":
                JsonArray list = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("exhibitions")) {
                    if (number(params, "is_lb", 0) != 1 || flag(element.getAsJsonObject(), "banner")) {
                        list.add(exhibitionBean(element.getAsJsonObject()));
                    }
                }
                return success(list);
            case "exhibition_info_with_exhibit":
                int id = number(params, "exhibition_id", 0);
                JsonObject exhibition = find("exhibitions", id);
                if (exhibition == null) {
                    return failure("Exhibition " + id + " not found");
                }
                JsonObject detail = new JsonObject();
                detail.add("exhibition_info", exhibitionBean(exhibition));
                detail.add("exhibit_list", exhibitBeans(id, false, false));
                return success(detail);
            case "map_exhibit_for_app":
                return success(pois(number(params, "map_id", 0)));
            case "map_list":
                return success(maps(number(params, "floor_id", 0)));
            case "map_service_point":
                return success(services(number(params, "map_id", 0)));
            case "road_list":
                return success(roads(number(params, "map_id", 0)));
            case "feedback/feedback_save":
                return saveFeedback(params);
            case "museum/info":
                JsonObject museum = data.getAsJsonObject("museum");
                JsonObject info = new JsonObject();
                info.add("images", images("/upload/museum/", "", museum.get("images").getAsInt()));
                info.addProperty("content", museum.get("intro").getAsString());
                info.addProperty("uri", host + "/museum/info.html?l=" + language);
                return success(info);
            case "museum/guide":
                JsonObject guide = new JsonObject();
                guide.addProperty("images", host + "/upload/museum/guide.png");
                guide.addProperty("uri", host + "/museum/guide.html?l=" + language);
                return success(guide);
            default:
                return null;
        }
    }

    // ---- endpoints

    /** Case-insensitive match on name, number or id; exact id or number matches come first. */
    private JsonObject search(String keyword, int skip, int take) {
        String word = keyword.trim().toLowerCase(Locale.ROOT);
        if (word.isEmpty()) {
            return failure("Keyword is required");
        }
        List<JsonObject> exact = new ArrayList<>();
        List<JsonObject> partial = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("exhibits")) {
            JsonObject exhibit = element.getAsJsonObject();
            String id = exhibit.get("id").getAsString();
            String number = exhibit.get("number").getAsString().toLowerCase(Locale.ROOT);
            if (word.equals(id) || word.equals(number)) {
                exact.add(exhibit);
            } else if (id.contains(word) || number.contains(word)
                    || exhibit.get("name").getAsString().toLowerCase(Locale.ROOT).contains(word)) {
                partial.add(exhibit);
            }
        }
        exact.addAll(partial);
        JsonArray result = new JsonArray();
        for (int i = Math.max(skip, 0); i < exact.size() && result.size() < take; i++) {
            result.add(exhibitBean(exact.get(i), false));
        }
        return success(result);
    }

    private JsonObject saveFeedback(Map<String, String> params) {
        if (params.getOrDefault("phone", "").trim().isEmpty()) {
            return failure("Phone is required");
        }
        if (params.getOrDefault("content", "").trim().isEmpty()) {
            return failure("Content is required");
        }
        // Accepted feedback is only appended to the in-memory list read through feedback(), so it
        // is lost when the process ends.
        feedback.add(Collections.unmodifiableMap(new LinkedHashMap<>(params)));
        // A save is answered with status and message alone, no data.
        return success(null);
    }

    /** Exhibitions whose flag is set, as ThemeBean. */
    private JsonArray exhibitions(String flag) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("exhibitions")) {
            JsonObject exhibition = element.getAsJsonObject();
            if (flag(exhibition, flag)) {
                JsonObject theme = exhibitionCommon(exhibition);
                theme.add("exhibition_img", images("/upload/exhibition/", exhibition.get("id").getAsString(), exhibition.get("images").getAsInt()));
                theme.addProperty("visit_hour", exhibition.get("hours").getAsString());
                theme.addProperty("list_img", "/upload/exhibition/" + exhibition.get("id").getAsString() + "_list.png");
                theme.addProperty("intro_url", host + "/exhibition/" + exhibition.get("id").getAsString() + ".html");
                result.add(theme);
            }
        }
        return result;
    }

    /** Exhibits of one exhibition (0 = all), optionally only the featured ones, as ExhibitBean. */
    private JsonArray exhibitBeans(int exhibitionId, boolean featuredOnly, boolean relativeImage) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("exhibits")) {
            JsonObject exhibit = element.getAsJsonObject();
            if ((exhibitionId == 0 || exhibit.get("exhibition").getAsInt() == exhibitionId) && (!featuredOnly || flag(exhibit, "featured"))) {
                result.add(exhibitBean(exhibit, relativeImage));
            }
        }
        return result;
    }

    private JsonArray pois(int floor) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("pois")) {
            JsonObject poi = element.getAsJsonObject();
            JsonArray exhibits = new JsonArray();
            for (JsonElement id : poi.getAsJsonArray("exhibits")) {
                exhibits.add(exhibit(find("exhibits", id.getAsInt())));
            }
            // A POI lies on the floor of its exhibits, as the app reads it from exhibit[0].map_id.
            if (floor == 0 || (exhibits.size() > 0 && exhibits.get(0).getAsJsonObject().get("map_id").getAsInt() == floor)) {
                JsonObject item = new JsonObject();
                item.add("autonum", poi.get("autonum"));
                item.add("mx_and", poi.get("autonum"));
                item.addProperty("exhibit_count", exhibits.size());
                item.add("x", poi.get("x"));
                item.add("y", poi.get("y"));
                item.add("exhibit", exhibits);
                result.add(item);
            }
        }
        return result;
    }

    private JsonArray maps(int floorId) {
        JsonArray result = new JsonArray();
        String tiles = data.get("map_host").getAsString() + "/resource_zip/map/";
        for (JsonElement element : data.getAsJsonArray("floors")) {
            JsonObject floor = element.getAsJsonObject();
            int id = floor.get("id").getAsInt();
            if (floorId == 0 || floorId == id) {
                JsonObject map = new JsonObject();
                map.addProperty("map_id", id);
                map.addProperty("floor_id", id);
                map.add("width", floor.get("width"));
                map.add("height", floor.get("height"));
                map.add("map_name", floor.get("name"));
                map.addProperty("map_path", tiles + id + "/1_1000_%d_%d.png");
                map.addProperty("road_path", tiles + id + "/route.png");
                map.addProperty("map_route", tiles + id + "/route.png");
                result.add(map);
            }
        }
        return result;
    }

    private JsonArray services(int floor) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("services")) {
            JsonObject service = element.getAsJsonObject();
            if (floor == 0 || service.get("floor").getAsInt() == floor) {
                JsonObject item = new JsonObject();
                item.add("map_id", service.get("floor"));
                item.add("x", service.get("x"));
                item.add("y", service.get("y"));
                item.addProperty("img", host + "/upload/service/" + service.get("kind").getAsString() + ".png");
                result.add(item);
            }
        }
        return result;
    }

    private JsonArray roads(int floor) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("routes")) {
            JsonObject route = element.getAsJsonObject();
            if (floor == 0 || route.get("floor").getAsInt() == floor) {
                JsonObject item = new JsonObject();
                item.add("road_id", route.get("id"));
                item.add("road_name", route.get("name"));
                item.add("content", route.get("content"));
                item.addProperty("road_img", host + "/upload/route/" + route.get("id").getAsString() + ".png");
                result.add(item);
            }
        }
        return result;
    }

    // ---- beans

    /** ExhibitBean of the search and list screens; the home page joins a relative image path to its host. */
    private JsonObject exhibitBean(JsonObject exhibit, boolean relativeImage) {
        String id = exhibit.get("id").getAsString();
        JsonObject exhibition = find("exhibitions", exhibit.get("exhibition").getAsInt());
        int floor = exhibition.get("floor").getAsInt();
        JsonObject bean = new JsonObject();
        bean.addProperty("exhibit_id", exhibit.get("id").getAsInt());
        bean.addProperty("exhibit_img", (relativeImage ? "" : host) + "/upload/exhibit/" + id + "_1.png");
        bean.add("exhibit_name", exhibit.get("name"));
        bean.addProperty("exhibit_list_app", host + "/upload/exhibit/" + id + "_list.png");
        bean.add("exhibition_name", exhibition.get("name"));
        bean.addProperty("audio", audio(exhibit));
        bean.addProperty("audio_time", audioTime(exhibit));
        bean.add("floor", find("floors", floor).get("name"));
        bean.addProperty("floor_id", floor);
        bean.addProperty("curtime", 0);
        bean.add("exhibit_num", exhibit.get("number"));
        return bean;
    }

    /** Exhibit of the detail screen and the map, placed at its POI. */
    private JsonObject exhibit(JsonObject exhibit) {
        int id = exhibit.get("id").getAsInt();
        JsonObject exhibition = find("exhibitions", exhibit.get("exhibition").getAsInt());
        JsonObject floor = find("floors", exhibition.get("floor").getAsInt());
        JsonObject poi = null;
        for (JsonElement element : data.getAsJsonArray("pois")) {
            if (element.getAsJsonObject().getAsJsonArray("exhibits").contains(new JsonPrimitive(id))) {
                poi = element.getAsJsonObject();
            }
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("exhibit_id", id);
        bean.add("exhibit_name", exhibit.get("name"));
        bean.addProperty("exhibit_icon1", host + "/upload/exhibit/" + id + "_icon.png");
        bean.addProperty("exhibit_image", host + "/upload/exhibit/" + id + "_1.png");
        bean.addProperty("exhibit_list_app", host + "/upload/exhibit/" + id + "_list.png");
        bean.add("map_id", floor.get("id"));
        bean.addProperty("x", poi == null ? 0 : poi.get("x").getAsDouble());
        bean.addProperty("y", poi == null ? 0 : poi.get("y").getAsDouble());
        bean.add("exhibit_num", exhibit.get("number"));
        bean.add("content", exhibit.get("intro"));
        bean.addProperty("timelong", audioTime(exhibit));
        bean.addProperty("audiotime", exhibit.get("audio").getAsString());
        bean.addProperty("audio", audio(exhibit));
        bean.add("map_width", floor.get("width"));
        bean.add("map_height", floor.get("height"));
        bean.add("exhibit_imgs", images("/upload/exhibit/", String.valueOf(id), exhibit.get("images").getAsInt()));
        bean.addProperty("content_url", host + "/exhibit/" + id + ".html");
        bean.addProperty("share_url", host + "/share/exhibit/" + id + ".html");
        bean.addProperty("is_like", 0);
        bean.addProperty("is_collection", 0);
        bean.add("desc", exhibit.get("intro"));
        bean.add("exhibition_name", exhibition.get("name"));
        bean.addProperty("auto_string", poi == null ? "" : poi.get("autonum").getAsString());
        return bean;
    }

    /** ExhibitionBean of the exhibition list and detail. */
    private JsonObject exhibitionBean(JsonObject exhibition) {
        String id = exhibition.get("id").getAsString();
        JsonObject bean = exhibitionCommon(exhibition);
        bean.addProperty("exhibition_img", host + "/upload/exhibition/" + id + "_1.png");
        bean.add("desc", exhibition.get("intro"));
        bean.add("exhibition_depart", exhibition.get("depart"));
        bean.add("big_imgs", images("/upload/exhibition/", id, exhibition.get("images").getAsInt()));
        return bean;
    }

    /** The fields ThemeBean and ExhibitionBean share. */
    private JsonObject exhibitionCommon(JsonObject exhibition) {
        int id = exhibition.get("id").getAsInt();
        int count = 0;
        for (JsonElement element : data.getAsJsonArray("exhibits")) {
            if (element.getAsJsonObject().get("exhibition").getAsInt() == id) {
                count++;
            }
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("exhibition_id", id);
        bean.add("exhibition_name", exhibition.get("name"));
        bean.add("exhibition_address", exhibition.get("address"));
        bean.add("exhibition_date", exhibition.get("date"));
        bean.addProperty("exhibit_count", count);
        bean.add("content", exhibition.get("intro"));
        bean.addProperty("icon_unselect", host + "/upload/exhibition/" + id + "_icon.png");
        bean.addProperty("icon_selected", host + "/upload/exhibition/" + id + "_icon_selected.png");
        bean.add("floor", find("floors", exhibition.get("floor").getAsInt()).get("name"));
        return bean;
    }

    // ---- helpers

    /** host + folder + prefix_k.png for k in 1..count (no prefix: k.png). */
    private JsonArray images(String folder, String prefix, int count) {
        JsonArray result = new JsonArray();
        for (int k = 1; k <= count; k++) {
            result.add(host + folder + (prefix.isEmpty() ? "" : prefix + "_") + k + ".png");
        }
        return result;
    }

    private String audio(JsonObject exhibit) {
        return exhibit.get("audio").getAsInt() > 0 ? host + "/audio/" + exhibit.get("id").getAsString() + ".mp3" : "";
    }

    private static String audioTime(JsonObject exhibit) {
        int seconds = exhibit.get("audio").getAsInt();
        return seconds > 0 ? String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60) : "";
    }

    private JsonObject find(String array, int id) {
        for (JsonElement element : data.getAsJsonArray(array)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }

    private static int number(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonObject success(JsonElement data) {
        return envelope("1", "success", data);
    }

    private static JsonObject failure(String message) {
        return envelope("0", message, null);
    }

    private static JsonObject envelope(String status, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("msg", message);
        envelope.add("data", data);
        return envelope;
    }

    /** Query string or form body (UTF-8) into a map; a later repeat of a name wins. */
    private static Map<String, String> parse(String encoded) {
        Map<String, String> result = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return result;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
