/*
 * Stand-in for the app's stamp server (the host behind App.httpHost), which cannot be had here. A
 * small HTTP server on 127.0.0.1 that serves the stamp API under /app/, the option pages named by
 * apri_start.php and generated placeholder images under /sozai/. Every answer is computed from
 * stubs/data/stamps.json and from what each uid saved (favourites, category order and checks).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StampServer {
    private static final int PAGE_SIZE = 20;
    private static final int IMG_SIZE = 120;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    /** Every stamp by id, in data order (series by series); ids start at 1001. */
    private final Map<String, JsonObject> stamps = new LinkedHashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, JsonObject> series = new LinkedHashMap<>();
    private final Map<String, JsonObject> specials = new LinkedHashMap<>();
    private final Map<String, List<String>> specialStamps = new HashMap<>();
    /** Per uid: favourite stamp ids in the order they were added. */
    private final Map<String, LinkedHashSet<String>> favorites = new HashMap<>();
    /** Per uid: the saved category order, each entry {id, "true"|"false"}. */
    private final Map<String, List<String[]>> cateOrders = new HashMap<>();

    private StampServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile().toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        int next = 1001;
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            series.put(s.get("id").getAsString(), s);
            JsonArray words = s.getAsJsonArray("words");
            JsonArray cates = s.getAsJsonArray("cates");
            String folder = s.get("folder").getAsString();
            for (int k = 0; k < s.get("count").getAsInt(); k++) {
                String word = words.get(k % words.size()).getAsString();
                JsonObject st = new JsonObject();
                st.addProperty("id", String.valueOf(next++));
                st.addProperty("name", k < words.size() ? word : word + " " + (k / words.size() + 1));
                st.addProperty("caption", s.get("name").getAsString() + " No." + (k + 1));
                st.addProperty("img", String.format("/sozai/%s/%s_%03d.png", folder, folder, k + 1));
                st.addProperty("series_id", s.get("id").getAsString());
                st.addProperty("cate_id", cates.get(k % cates.size()).getAsString());
                stamps.put(st.get("id").getAsString(), st);
            }
            // A series shows its first stamp.
            s.addProperty("img", String.format("/sozai/%s/%s_001.png", folder, folder));
        }
        for (JsonElement e : data.getAsJsonArray("specials")) {
            JsonObject sp = e.getAsJsonObject();
            List<String> ids = new ArrayList<>();
            // Each entry is one stamp id or an inclusive range "from-to".
            for (JsonElement r : sp.getAsJsonArray("stamps")) {
                String[] range = r.getAsString().split("-");
                int to = Integer.parseInt(range[range.length - 1]);
                for (int id = Integer.parseInt(range[0]); id <= to; id++) {
                    ids.add(String.valueOf(id));
                }
            }
            specials.put(sp.get("id").getAsString(), sp);
            specialStamps.put(sp.get("id").getAsString(), ids);
        }
        executor = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes any free port.
     */
    public static StampServer start(int port) {
        try {
            return new StampServer(port);
        } catch (IOException e) {
            throw new RuntimeException("stamp server: " + e, e);
        }
    }

    /**
     * For example "http://127.0.0.1:8080"; the app appends "/app/..." and "/sozai/..." to it.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StampServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    /**
     * System property "stubs.data", else stubs/data/stamps.json in the working directory or the
     * nearest parent that has it.
     */
    private static File dataFile() throws IOException {
        String prop = System.getProperty("stubs.data");
        if (prop != null) {
            return new File(prop);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/data/stamps.json");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IOException("stubs/data/stamps.json not found");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String name = path.startsWith("/app/") ? path.substring(5) : "";
            JsonArray page = pagePath(name);
            JsonObject res;
            if (path.startsWith("/sozai/") && path.length() > 14 && path.charAt(13) == '/') {
                send(ex, 200, "image/png", png(path));
            } else if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", html(page).getBytes(StandardCharsets.UTF_8));
            } else if ((res = answer(name, params)) != null) {
                send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(res).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * The API answer for one /app/ name, or null for an unknown name.
     */
    private JsonObject answer(String name, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        int pg = Integer.parseInt(p.getOrDefault("pg", "1"));
        switch (name) {
            case "apri_start.php":
                return apriStart();
            case "get_home_pickup.php":
                JsonObject pick = data.getAsJsonObject("pickup_webpage").deepCopy();
                pick.add("data", data.get("pickup").deepCopy());
                return pick;
            case "get_home_sozai.php":
                return homeSozai(uid, p.get("kubun"), pg);
            case "get_sozai.php":
                JsonObject st = stamps.get(p.get("sozai_id"));
                return st == null ? result(1, null) : result(0, sozaiItem(st, uid));
            case "get_sozai_list.php":
                return sozaiList(uid, p, pg);
            case "get_series.php":
                JsonObject s = series.get(p.get("series_id"));
                return s == null ? result(1, null) : result(0, item(s));
            case "get_special.php":
                JsonObject sp = specials.get(p.get("special_id"));
                return sp == null ? result(1, null) : result(0, item(sp));
            case "get_cate_list.php":
                return cateList(uid, p.get("cate_id"));
            case "get_cate_rank.php":
                List<JsonElement> rank = new ArrayList<>();
                for (JsonObject r : ranked(stampsOf("cate_id", p.get("cate_id")), "id")) {
                    rank.add(item(r));
                }
                return paged(rank, pg);
            case "save_favorite_change.php":
                JsonObject fav = JsonParser.parseString(p.get("sdata")).getAsJsonObject();
                setFavorite(uid, fav.get("id").getAsString(), fav.has("favorite") && fav.get("favorite").getAsBoolean());
                return result(0, null);
            case "save_cate_change.php":
                saveCateOrder(uid, JsonParser.parseString(p.get("sdata")).getAsJsonArray());
                return result(0, null);
            default:
                return null;
        }
    }

    private JsonObject apriStart() {
        JsonObject res = data.getAsJsonObject("apri").deepCopy();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("pages").entrySet()) {
            res.addProperty(e.getKey(), baseUrl() + "/app/" + e.getValue().getAsJsonArray().get(0).getAsString());
        }
        return res;
    }

    /**
     * The option page entry [path, title, body] served at /app/NAME, or null.
     */
    private JsonArray pagePath(String name) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("pages").entrySet()) {
            if (e.getValue().getAsJsonArray().get(0).getAsString().equals(name)) {
                return e.getValue().getAsJsonArray();
            }
        }
        return null;
    }

    private static String html(JsonArray page) {
        String title = page.get(1).getAsString();
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + page.get(2).getAsString() + "</p></body></html>";
    }

    /**
     * kubun 1 series by ranking, 2 the newest stamps in rows of four (20 rows a page), 3 specials,
     * 4 the uid's checked categories in its saved order.
     */
    private JsonObject homeSozai(String uid, String kubun, int pg) {
        List<JsonElement> list = new ArrayList<>();
        if ("1".equals(kubun)) {
            for (JsonObject s : ranked(series.values(), "series_id")) {
                list.add(homeItem(s, "series_id"));
            }
        } else if ("2".equals(kubun)) {
            List<JsonObject> all = new ArrayList<>(stamps.values());
            int count = Math.min(all.size(), data.get("new_count").getAsInt());
            for (int i = 0; i < count; i += 4) {
                StringBuilder img = new StringBuilder();
                for (int j = i; j < Math.min(i + 4, count); j++) {
                    JsonObject st = all.get(all.size() - 1 - j);
                    img.append(j > i ? ";" : "").append(st.get("id").getAsString()).append(':').append(st.get("img").getAsString());
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", i / 4 + 1);
                row.addProperty("img", img.toString());
                list.add(row);
            }
        } else if ("3".equals(kubun)) {
            for (JsonObject sp : specials.values()) {
                JsonObject it = homeItem(sp, "special_id");
                it.addProperty("sozai_id", specialStamps.get(sp.get("id").getAsString()).get(0));
                list.add(it);
            }
        } else if ("4".equals(kubun)) {
            for (String[] c : cateOrder(uid)) {
                if (Boolean.parseBoolean(c[1])) {
                    JsonObject it = homeItem(categories.get(c[0]), "cate_id");
                    it.addProperty("caption", stampsOf("cate_id", c[0]).size() + " stamps");
                    list.add(it);
                }
            }
        }
        JsonObject res = paged(list, pg);
        res.addProperty("cnt", String.valueOf(res.getAsJsonArray("data").size()));
        return res;
    }

    /**
     * kubun 1 a series, 2 a special, 3 a category, 4 the uid's favourites (latest first).
     */
    private JsonObject sozaiList(String uid, Map<String, String> p, int pg) {
        List<JsonObject> found = switch (p.getOrDefault("kubun", "")) {
            case "1" -> stampsOf("series_id", p.get("series_id"));
            case "2" -> specialStamps.getOrDefault(p.get("special_id"), List.of()).stream().map(stamps::get).toList();
            case "3" -> stampsOf("cate_id", p.get("cate_id"));
            case "4" -> favoriteStamps(uid);
            default -> List.of();
        };
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject st : found) {
            list.add(sozaiItem(st, uid));
        }
        return paged(list, pg);
    }

    private synchronized List<JsonObject> favoriteStamps(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : favorites.getOrDefault(uid, new LinkedHashSet<>())) {
            list.add(0, stamps.get(id));
        }
        return list;
    }

    /**
     * The uid's categories in its saved order, the given cate_id first.
     */
    private JsonObject cateList(String uid, String cateId) {
        List<String[]> order = cateOrder(uid);
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i)[0].equals(cateId)) {
                order.add(0, order.remove(i));
                break;
            }
        }
        JsonArray arr = new JsonArray();
        for (String[] c : order) {
            JsonObject it = item(categories.get(c[0]));
            it.addProperty("has_check", Boolean.parseBoolean(c[1]));
            arr.add(it);
        }
        return result(0, arr);
    }

    private synchronized List<String[]> cateOrder(String uid) {
        List<String[]> saved = cateOrders.get(uid);
        if (saved != null) {
            return new ArrayList<>(saved);
        }
        List<String[]> order = new ArrayList<>();
        for (JsonObject c : categories.values()) {
            order.add(new String[]{c.get("id").getAsString(), c.get("check").getAsString()});
        }
        return order;
    }

    /**
     * Entries are "id:true|false" in the new order; categories the list leaves out keep their
     * place after it.
     */
    private synchronized void saveCateOrder(String uid, JsonArray sdata) {
        Map<String, String[]> order = new LinkedHashMap<>();
        for (JsonElement e : sdata) {
            String[] c = e.getAsString().split(":");
            if (categories.containsKey(c[0])) {
                order.putIfAbsent(c[0], new String[]{c[0], String.valueOf(Boolean.parseBoolean(c[1]))});
            }
        }
        for (String[] c : cateOrder(uid)) {
            order.putIfAbsent(c[0], c);
        }
        cateOrders.put(uid, new ArrayList<>(order.values()));
    }

    private synchronized void setFavorite(String uid, String id, boolean favorite) {
        LinkedHashSet<String> set = favorites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        set.remove(id);
        if (favorite && stamps.containsKey(id)) {
            set.add(id);
        }
    }

    /**
     * Most favourited first over all uids, counting each favourite stamp under its value of key
     * ("id" for stamps, "series_id" for series); ties keep data order.
     */
    private synchronized List<JsonObject> ranked(Collection<JsonObject> list, String key) {
        Map<String, Integer> counts = new HashMap<>();
        for (LinkedHashSet<String> set : favorites.values()) {
            for (String id : set) {
                counts.merge(stamps.get(id).get(key).getAsString(), 1, Integer::sum);
            }
        }
        List<JsonObject> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing(o -> -counts.getOrDefault(o.get("id").getAsString(), 0)));
        return sorted;
    }

    private List<JsonObject> stampsOf(String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : stamps.values()) {
            if (st.get(key).getAsString().equals(value)) {
                list.add(st);
            }
        }
        return list;
    }

    private synchronized JsonObject sozaiItem(JsonObject st, String uid) {
        JsonObject it = item(st);
        it.addProperty("series_id", st.get("series_id").getAsString());
        it.addProperty("favorite", favorites.getOrDefault(uid, new LinkedHashSet<>()).contains(st.get("id").getAsString()));
        return it;
    }

    /**
     * {"id","name",["caption"],"img"} of a stamp, series, special or category.
     */
    private static JsonObject item(JsonObject src) {
        JsonObject it = new JsonObject();
        it.addProperty("id", src.get("id").getAsString());
        it.addProperty("name", src.get("name").getAsString());
        if (src.has("caption")) {
            it.addProperty("caption", src.get("caption").getAsString());
        }
        it.addProperty("img", src.get("img").getAsString());
        return it;
    }

    private static JsonObject homeItem(JsonObject src, String idKey) {
        JsonObject it = item(src);
        it.addProperty("id", src.get("id").getAsInt());
        it.addProperty(idKey, src.get("id").getAsString());
        return it;
    }

    private static JsonObject result(int error, JsonElement payload) {
        JsonObject res = new JsonObject();
        res.addProperty("error", error);
        if (payload != null) {
            res.add("data", payload);
        }
        return res;
    }

    /**
     * One page (1-based) of 20; total_pg is 0 for an empty list.
     */
    private static JsonObject paged(List<JsonElement> list, int pg) {
        JsonArray arr = new JsonArray();
        for (int i = Math.max(0, (pg - 1) * PAGE_SIZE); i < Math.min(list.size(), pg * PAGE_SIZE); i++) {
            arr.add(list.get(i));
        }
        JsonObject res = result(0, arr);
        res.addProperty("total_pg", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return res;
    }

    /**
     * A solid square whose colour comes from the path, drawn pixel by pixel so no display is
     * needed.
     */
    private static byte[] png(String path) throws IOException {
        int[] pixels = new int[IMG_SIZE * IMG_SIZE];
        Arrays.fill(pixels, 0x404040 | (path.hashCode() & 0xbfbfbf));
        BufferedImage img = new BufferedImage(IMG_SIZE, IMG_SIZE, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, IMG_SIZE, IMG_SIZE, pixels, 0, IMG_SIZE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
