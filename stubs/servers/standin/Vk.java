// Stand-in for VK's API (https://api.vk.com/method/...), which can't be reached here. It answers
// users.search, users.get and photos.get from the small data file vk-users.tsv, filtering for
// real, and serves each user's photos as plain placeholders it makes. It listens with TLS on this
// machine's port 443; the test JVM's settings (pom.xml: jdk.net.hosts.file, trustStore) point
// api.vk.com at it. Every method needs an access_token.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Vk {
    public static final String HOST = "https://api.vk.com";
    static final int[] PHOTO_SIZES = {75, 130, 604};

    /** One user of the data file. */
    public static final class User {
        public final String id, firstName, lastName, bdate, cityTitle, countryTitle;
        public final int sex, relation, city, country, photos, friends, lastSeenDays, canWrite;

        User(String[] f) {
            id = f[0];
            firstName = f[1];
            lastName = f[2];
            sex = Integer.parseInt(f[3]);
            bdate = f[4];
            relation = Integer.parseInt(f[5]);
            city = Integer.parseInt(f[6]);
            cityTitle = f[7];
            country = Integer.parseInt(f[8]);
            countryTitle = f[9];
            photos = Integer.parseInt(f[10]);
            friends = Integer.parseInt(f[11]);
            lastSeenDays = Integer.parseInt(f[12]);
            canWrite = Integer.parseInt(f[13]);
        }

        public String photo(int size) {
            return HOST + "/stand-in/photo/" + id + "_" + size + ".png";
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private HttpsServer server;
    /** For tests: when set, every API method answers this VK error code. */
    public volatile int failWith = 0;

    public Vk(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                User user = new User(line.split("\t"));
                users.put(user.id, user);
            }
        }
    }

    public User user(String id) {
        return users.get(id);
    }

    public void start(Path keyStore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/method/", this::method);
        server.createContext("/stand-in/photo/", this::photo);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void method(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/method/".length());
        Map<String, String> params = Http.form(exchange.getRequestURI().getRawQuery(), Http.body(exchange));
        JSONObject reply = new JSONObject();
        try {
            if (failWith != 0) {
                reply.put("error", error(failWith, "Stand-in told to fail", params));
            } else if (params.getOrDefault("access_token", "").isEmpty()) {
                reply.put("error", error(5, "User authorization failed: no access_token passed.", params));
            } else if (name.equals("users.search")) {
                reply.put("response", search(params));
            } else if (name.equals("users.get")) {
                reply.put("response", get(params));
            } else if (name.equals("photos.get")) {
                reply.put("response", photos(params));
            } else {
                reply.put("error", error(3, "Unknown method passed", params));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Http.reply(exchange, reply.toString());
    }

    private static JSONObject error(int code, String message, Map<String, String> params) throws JSONException {
        JSONArray request = new JSONArray();
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.put(new JSONObject().put("key", param.getKey()).put("value", param.getValue()));
        }
        return new JSONObject().put("error_code", code).put("error_msg", message).put("request_params", request);
    }

    private static boolean matches(Map<String, String> params, String key, int value) {
        String wanted = params.get(key);
        return wanted == null || wanted.isEmpty() || wanted.equals("0") || Integer.parseInt(wanted) == value;
    }

    JSONObject search(Map<String, String> params) throws JSONException {
        List<User> found = new ArrayList<>();
        for (User user : users.values()) {
            String[] bdate = user.bdate.split("\\.");
            if (matches(params, "sex", user.sex) && matches(params, "status", user.relation)
                    && matches(params, "country", user.country) && matches(params, "city", user.city)
                    && matches(params, "birth_day", Integer.parseInt(bdate[0]))
                    && matches(params, "birth_month", Integer.parseInt(bdate[1]))
                    && (bdate.length == 3 ? matches(params, "birth_year", Integer.parseInt(bdate[2])) : !params.containsKey("birth_year"))
                    && (!"1".equals(params.get("has_photo")) || user.photos > 0)) {
                found.add(user);
            }
        }
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int count = Integer.parseInt(params.getOrDefault("count", "20"));
        JSONArray items = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + count; i++) {
            User user = found.get(i);
            items.put(new JSONObject().put("id", Integer.parseInt(user.id))
                    .put("first_name", user.firstName).put("last_name", user.lastName));
        }
        return new JSONObject().put("count", found.size()).put("items", items);
    }

    JSONArray get(Map<String, String> params) throws JSONException {
        JSONArray reply = new JSONArray();
        for (String id : params.getOrDefault("user_ids", "").split(",")) {
            User user = users.get(id.trim());
            if (user == null) {
                continue;
            }
            reply.put(new JSONObject().put("id", Integer.parseInt(user.id))
                    .put("first_name", user.firstName).put("last_name", user.lastName)
                    .put("sex", user.sex).put("relation", user.relation).put("bdate", user.bdate)
                    .put("city", new JSONObject().put("id", user.city).put("title", user.cityTitle))
                    .put("country", new JSONObject().put("id", user.country).put("title", user.countryTitle))
                    .put("counters", new JSONObject().put("photos", user.photos).put("friends", user.friends))
                    .put("last_seen", new JSONObject().put("time", System.currentTimeMillis() / 1000 - user.lastSeenDays * 86400L))
                    .put("can_write_private_message", user.canWrite));
        }
        return reply;
    }

    JSONObject photos(Map<String, String> params) throws JSONException {
        User user = users.get(params.getOrDefault("owner_id", ""));
        JSONArray items = new JSONArray();
        if (user != null && user.photos > 0) {
            JSONObject photo = new JSONObject().put("id", 1).put("owner_id", Integer.parseInt(user.id));
            for (int size : PHOTO_SIZES) {
                photo.put("photo_" + size, user.photo(size));
            }
            items.put(photo);
        }
        return new JSONObject().put("count", items.length()).put("items", items);
    }

    private void photo(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/stand-in/photo/".length());
        String[] parts = file.replace(".png", "").split("_");
        if (parts.length != 2 || users.get(parts[0]) == null) {
            Http.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Http.reply(exchange, 200, "image/png", png(Integer.parseInt(parts[1]), users.get(parts[0]).id.hashCode()));
    }

    /** A square PNG of one colour, picked from the user's id. */
    static byte[] png(int size, int seed) throws IOException {
        byte[] rgb = {(byte) (64 + (seed & 0x7f)), (byte) (64 + ((seed >> 7) & 0x7f)), (byte) (64 + ((seed >> 14) & 0x7f))};
        java.io.ByteArrayOutputStream pixels = new java.io.ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels, new Deflater(9))) {
            for (int y = 0; y < size; y++) {
                out.write(0);
                for (int x = 0; x < size; x++) {
                    out.write(rgb);
                }
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
