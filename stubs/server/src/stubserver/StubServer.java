/*
 * Stand-in for the app's backend server (not to be had here): a JDK HttpsServer on 127.0.0.1:443
 * that answers the URLs the app calls (api.service.example, api2.service.example, maps.example;
 * the JVM's hosts file points those names here) from the data files in stubs/server/data. Every
 * answer is computed from the request: lists filtered by the ids asked for, version comparison,
 * the hospital that contains a GPS fix, beacon records newer than the client's, shortest routes
 * over the walk graphs, and a plain floor image per floor.
 *
 * Run alone: java -cp <test classes and gson> -Dstub.keystore=... -Dstub.data=... stubserver.StubServer
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final Pattern FLOOR_IMAGE = Pattern.compile("/static/(\\w+)/(\\w+)01\\.png");
    private final Gson gson = new Gson();
    private final Path dataDir;
    private HttpsServer server;
    private ExecutorService executor;

    public StubServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Serves the data folder that -Dstub.data names until the process ends. */
    public static void main(String[] args) throws Exception {
        new StubServer(Paths.get(System.getProperty("stub.data"))).open();
        System.out.println("stub server on https://127.0.0.1:443");
    }

    public void open() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (host.equals("maps.example")) {
                Matcher m = FLOOR_IMAGE.matcher(path);
                byte[] png = m.matches() ? floorImage(m.group(1), m.group(2)) : null;
                send(exchange, png == null ? 404 : 200, "image/png", png);
                return;
            }
            JsonObject answer;
            switch (path) {
                case "/hospitals/":
                    answer = hospitals();
                    break;
                case "/map/floors/":
                    answer = floors(query.get("bdg_id"), query.get("bd_id"));
                    break;
                case "/map/floor/departments/":
                    answer = departments(query.get("bdg_id"), query.get("bd_id"));
                    break;
                case "/map/room/list/":
                    answer = rooms(query.get("bdg_id"));
                    break;
                case "/location/gps/":
                    answer = gps(JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8)).getAsJsonObject());
                    break;
                case "/beacons/":
                    answer = beacons(query.get("bdg_id"), query.get("bd_id"), query.get("update_time"));
                    break;
                case "/version/check/":
                    answer = version(query.get("version"));
                    break;
                case "/navigation/":
                    answer = new Navigator(this).route(query);
                    break;
                default:
                    if (path.startsWith("/static/apk/")) {
                        send(exchange, 200, "application/vnd.android.package-archive", unsignedArchive());
                    } else {
                        send(exchange, 404, "text/plain", new byte[0]);
                    }
                    return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    JsonElement read(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    /** The hospital's data file, or null for an unknown id. */
    JsonObject hospital(String bdgId) {
        if (bdgId == null || !bdgId.matches("\\d+")) {
            return null;
        }
        JsonElement data = read(bdgId + ".json");
        return data == null ? null : data.getAsJsonObject();
    }

    /** {hospital, building, null}, or an error answer in the third place for an unknown id. */
    private JsonObject[] find(String bdgId, String bdId) {
        JsonObject hospital = hospital(bdgId);
        JsonObject building = hospital == null ? null : building(hospital, bdId);
        JsonObject error = hospital == null ? error(1122, "bdg_id not exist")
                : building == null ? error(1140, "bd_id error") : null;
        return new JsonObject[]{hospital, building, error};
    }

    static JsonObject building(JsonObject hospital, String bdId) {
        for (JsonElement b : hospital.getAsJsonArray("buildings")) {
            if (b.getAsJsonObject().get("bd_id").getAsString().equals(bdId)) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", 0);
        answer.addProperty("errmsg", "ok");
        answer.add("data", data);
        return answer;
    }

    static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", message);
        return answer;
    }

    private JsonObject hospitals() {
        JsonArray list = new JsonArray();
        for (JsonElement h : read("hospitals.json").getAsJsonArray()) {
            JsonObject copy = h.getAsJsonObject().deepCopy();
            copy.remove("bounds");
            copy.remove("map_size");
            list.add(copy);
        }
        return ok(list);
    }

    private JsonObject floors(String bdgId, String bdId) {
        JsonObject[] found = find(bdgId, bdId);
        if (found[2] != null) {
            return found[2];
        }
        JsonObject building = found[1];
        JsonArray list = new JsonArray();
        for (JsonElement f : building.getAsJsonArray("floors")) {
            JsonObject floor = f.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("df_building", bdId);
            item.add("fl_id", floor.get("fl_id"));
            item.add("fl_num", floor.get("fl_num"));
            item.add("fl_sub", floor.get("fl_sub"));
            list.add(item);
        }
        return ok(list);
    }

    private JsonObject departments(String bdgId, String bdId) {
        JsonObject[] found = find(bdgId, bdId);
        if (found[2] != null) {
            return found[2];
        }
        JsonObject building = found[1];
        JsonArray list = new JsonArray();
        for (JsonElement f : building.getAsJsonArray("floors")) {
            JsonObject item = new JsonObject();
            item.add("fl_id", f.getAsJsonObject().get("fl_id"));
            item.addProperty("fls_id", "1");
            item.add("info", f.getAsJsonObject().get("departments"));
            list.add(item);
        }
        return ok(list);
    }

    private JsonObject rooms(String bdgId) {
        JsonObject hospital = hospital(bdgId);
        if (hospital == null) {
            return error(1122, "bdg_id not exist");
        }
        JsonArray list = new JsonArray();
        for (JsonElement b : hospital.getAsJsonArray("buildings")) {
            JsonArray floors = new JsonArray();
            for (JsonElement f : b.getAsJsonObject().getAsJsonArray("floors")) {
                JsonArray rooms = new JsonArray();
                for (JsonElement r : f.getAsJsonObject().getAsJsonArray("rooms")) {
                    JsonObject room = r.getAsJsonObject().deepCopy();
                    room.remove("rect");
                    rooms.add(room);
                }
                JsonObject area = new JsonObject();
                area.addProperty("fls_id", "1");
                area.add("rooms", rooms);
                JsonArray areas = new JsonArray();
                areas.add(area);
                JsonObject floor = new JsonObject();
                floor.add("fl_id", f.getAsJsonObject().get("fl_id"));
                floor.add("fl_num", f.getAsJsonObject().get("fl_num"));
                floor.add("data_fls", areas);
                floors.add(floor);
            }
            JsonObject bd = new JsonObject();
            bd.add("bd_id", b.getAsJsonObject().get("bd_id"));
            bd.add("data_bd", floors);
            list.add(bd);
        }
        return ok(list);
    }

    /** The open hospital whose bounds hold the fix, with the fix in that campus map's coordinates. */
    private JsonObject gps(JsonObject body) {
        if (!body.has("lon") || !body.has("lat")) {
            return error(1312, "input coordinate error");
        }
        double lon = body.get("lon").getAsDouble(), lat = body.get("lat").getAsDouble();
        for (JsonElement h : read("hospitals.json").getAsJsonArray()) {
            JsonObject hospital = h.getAsJsonObject();
            JsonArray b = hospital.getAsJsonArray("bounds");
            double minLon = b.get(0).getAsDouble(), minLat = b.get(1).getAsDouble();
            double maxLon = b.get(2).getAsDouble(), maxLat = b.get(3).getAsDouble();
            if (lon >= minLon && lon <= maxLon && lat >= minLat && lat <= maxLat) {
                JsonArray size = hospital.getAsJsonArray("map_size");
                JsonArray point = new JsonArray();
                point.add((float) ((lon - minLon) / (maxLon - minLon) * size.get(0).getAsDouble()));
                point.add((float) ((maxLat - lat) / (maxLat - minLat) * size.get(1).getAsDouble()));
                point.add(0);
                JsonObject data = new JsonObject();
                data.addProperty("bdg_id", hospital.get("bdg_id").getAsString());
                data.add("point", point);
                return ok(data);
            }
        }
        return error(3002, "location not in any hospital");
    }

    /** Records "bd#fl#fls#major#minor#x#y" of a building, when the data is newer than the client's. */
    private JsonObject beacons(String bdgId, String bdId, String clientTime) {
        JsonObject[] found = find(bdgId, bdId);
        if (found[2] != null) {
            return found[2];
        }
        JsonObject hospital = found[0], building = found[1];
        String updateTime = hospital.get("beacon_update_time").getAsString();
        JsonObject answer = error(0, "ok");
        answer.addProperty("uuid", hospital.get("beacon_uuid").getAsString());
        answer.addProperty("update_time", updateTime);
        JsonArray records = new JsonArray();
        if (clientTime == null || clientTime.compareTo(updateTime) < 0) {
            for (JsonElement f : building.getAsJsonArray("floors")) {
                String flId = f.getAsJsonObject().get("fl_id").getAsString();
                for (JsonElement beacon : f.getAsJsonObject().getAsJsonArray("beacons")) {
                    records.add(bdId + "#" + flId + "#1#" + beacon.getAsString());
                }
            }
        }
        // A building without beacons has nothing to update either.
        answer.addProperty("is_update", records.size() > 0 ? 1 : 0);
        answer.add("data", records);
        return answer;
    }

    private JsonObject version(String clientVersion) {
        JsonObject data = read("version.json").getAsJsonObject();
        if (clientVersion == null) {
            return error(1, "version missing");
        }
        String latest = data.get("latest").getAsString();
        JsonObject answer = error(0, "ok");
        answer.addProperty("has_new", compareVersions(clientVersion, latest) < 0);
        answer.addProperty("current", latest);
        answer.addProperty("url", "https://api2.service.example/static/apk/" + data.get("apk").getAsString());
        answer.add("change_log", data.get("change_log"));
        answer.add("min_version", data.get("min_version"));
        answer.addProperty("is_supported", compareVersions(clientVersion, data.get("min_version").getAsString()) >= 0);
        answer.add("img_version", data.get("img_version"));
        return answer;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** An archive that is no signed APK, so the app's signature check must refuse it. */
    private byte[] unsignedArchive() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("unsigned update placeholder".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A plain 320x240 image in a colour of its own for each floor of a known building. */
    private byte[] floorImage(String bdId, String flId) throws IOException {
        for (JsonElement h : read("hospitals.json").getAsJsonArray()) {
            JsonObject hospital = hospital(h.getAsJsonObject().get("bdg_id").getAsString());
            JsonObject building = hospital == null ? null : building(hospital, bdId);
            if (building == null) {
                continue;
            }
            for (JsonElement f : building.getAsJsonArray("floors")) {
                JsonObject floor = f.getAsJsonObject();
                if (floor.get("fl_id").getAsString().equals(flId)) {
                    BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
                    float hue = (floor.get("fl_num").getAsInt() * 0.17f) % 1f;
                    java.awt.Graphics2D g = image.createGraphics();
                    g.setColor(Color.getHSBColor(hue, 0.35f, 0.95f));
                    g.fillRect(0, 0, 320, 240);
                    g.dispose();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    return png.toByteArray();
                }
            }
        }
        return null;
    }
}
