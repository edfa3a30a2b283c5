// Stand-in for VK's API (https://api.vk.com/method/...), which can't be reached here. It answers
// users.search, users.get and photos.get, filtering for real, and serves each user's photos as
// plain placeholders it makes. Its people are made from their ids by a fixed rule: for every day
// from 1900 to 2099 and both sexes, one person in each city of the app's City list (in Russia)
// and one in each other country of its Country list, with name, relation status and counters
// drawn from the id. It listens with TLS on this machine's port 443; the test JVM's settings
// (pom.xml: jdk.net.hosts.file, trustStore) point api.vk.com at it. Every method needs an
// access_token.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zenroro.analyzer.City;
import com.zenroro.analyzer.Country;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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
    static final LocalDate FIRST_DAY = LocalDate.of(1900, 1, 1);
    static final long DAYS = ChronoUnit.DAYS.between(FIRST_DAY, LocalDate.of(2100, 1, 1));
    static final int FIRST_ID = 100_000_000;
    static final String[] FEMALE_NAMES = {"Анна", "Мария", "Елена", "Дарья", "Алина", "Ирина", "Екатерина", "Ольга"};
    static final String[] MALE_NAMES = {"Александр", "Дмитрий", "Максим", "Сергей", "Андрей", "Алексей", "Артём", "Илья"};
    static final String[] LAST_NAMES = {"Иванов", "Смирнов", "Кузнецов", "Попов", "Васильев", "Петров", "Соколов", "Новиков"};

    /** Where a person lives: a city of Russia, or another country (no city). */
    static final class Place {
        final int city, country;
        final String cityTitle, countryTitle;

        Place(int city, String cityTitle, int country, String countryTitle) {
            this.city = city;
            this.cityTitle = cityTitle;
            this.country = country;
            this.countryTitle = countryTitle;
        }
    }

    /** One person, made from the id. */
    public static final class User {
        public final String id, firstName, lastName, bdate, cityTitle, countryTitle;
        public final int sex, relation, city, country, photos, friends, lastSeenDays, canWrite;

        User(long number, LocalDate birth, int sex, Place place) {
            id = String.valueOf(FIRST_ID + number);
            this.sex = sex;
            bdate = birth.getDayOfMonth() + "." + birth.getMonthValue() + "." + birth.getYear();
            firstName = (sex == 1 ? FEMALE_NAMES : MALE_NAMES)[draw(number, 1, FEMALE_NAMES.length)];
            lastName = LAST_NAMES[draw(number, 2, LAST_NAMES.length)] + (sex == 1 ? "а" : "");
            relation = draw(number, 3, 9);
            city = place.city;
            cityTitle = place.cityTitle;
            country = place.country;
            countryTitle = place.countryTitle;
            photos = 1 + draw(number, 4, 40);
            friends = draw(number, 5, 400);
            lastSeenDays = draw(number, 6, 45);
            canWrite = draw(number, 7, 5) == 0 ? 0 : 1;
        }

        public String photo(int size) {
            return HOST + "/stand-in/photo/" + id + "_" + size + ".png";
        }
    }

    /** A number from 0 to below bound, fixed for the person and the trait. */
    static int draw(long number, int trait, int bound) {
        long h = (number * 31 + trait) * 0x9E3779B97F4A7C15L;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        return (int) Long.remainderUnsigned(h ^ (h >>> 29), bound);
    }

    private final List<Place> places = new ArrayList<>();
    private HttpsServer server;
    /** For tests: when set, every API method answers this VK error code. */
    public volatile int failWith = 0;
    /** For tests: when set, the photos can't be had (404). */
    public volatile boolean photosDown = false;

    public Vk() {
        Map<Integer, String> countries = new TreeMap<>();
        Country.getCountryList().forEach((name, id) -> countries.put(id, name));
        Map<Integer, String> cities = new TreeMap<>();
        City.getCityIdList().forEach((name, id) -> cities.put(id, name));
        cities.remove(0);
        cities.forEach((id, name) -> places.add(new Place(id, name, 1, countries.get(1))));
        countries.remove(1);
        countries.forEach((id, name) -> places.add(new Place(0, "", id, name)));
    }

    /** The person born on that day (counted from FIRST_DAY), of that sex, at that place. */
    User person(long day, int sex, int place) {
        long number = (day * 2 + sex - 1) * places.size() + place;
        return new User(number, FIRST_DAY.plusDays(day), sex, places.get(place));
    }

    /** The person of this id, or null for an id that no person has. */
    public User user(String id) {
        long number;
        try {
            number = Long.parseLong(id.trim()) - FIRST_ID;
        } catch (NumberFormatException e) {
            return null;
        }
        if (number < 0 || number >= DAYS * 2 * places.size()) {
            return null;
        }
        long daySex = number / places.size();
        return person(daySex / 2, (int) (daySex % 2) + 1, (int) (number % places.size()));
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
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int count = Integer.parseInt(params.getOrDefault("count", "20"));
        String year = params.getOrDefault("birth_year", "");
        long first = year.isEmpty() ? 0 : ChronoUnit.DAYS.between(FIRST_DAY, LocalDate.of(Integer.parseInt(year), 1, 1));
        long last = year.isEmpty() ? DAYS : ChronoUnit.DAYS.between(FIRST_DAY, LocalDate.of(Integer.parseInt(year) + 1, 1, 1));
        int found = 0;
        JSONArray items = new JSONArray();
        for (long day = Math.max(0, first); day < Math.min(DAYS, last); day++) {
            LocalDate birth = FIRST_DAY.plusDays(day);
            if (!matches(params, "birth_day", birth.getDayOfMonth()) || !matches(params, "birth_month", birth.getMonthValue())) {
                continue;
            }
            for (int sex = 1; sex <= 2; sex++) {
                for (int place = 0; place < places.size(); place++) {
                    Place where = places.get(place);
                    User user = person(day, sex, place);
                    if (matches(params, "sex", sex) && matches(params, "city", where.city)
                            && matches(params, "country", where.country) && matches(params, "status", user.relation)
                            && (!"1".equals(params.get("has_photo")) || user.photos > 0)) {
                        if (found >= offset && found < offset + count) {
                            items.put(new JSONObject().put("id", Integer.parseInt(user.id))
                                    .put("first_name", user.firstName).put("last_name", user.lastName));
                        }
                        found++;
                    }
                }
            }
        }
        return new JSONObject().put("count", found).put("items", items);
    }

    JSONArray get(Map<String, String> params) throws JSONException {
        JSONArray reply = new JSONArray();
        for (String id : params.getOrDefault("user_ids", "").split(",")) {
            User user = user(id);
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
        User user = user(params.getOrDefault("owner_id", ""));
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
        if (photosDown || parts.length != 2 || user(parts[0]) == null) {
            Http.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Http.reply(exchange, 200, "image/png", png(Integer.parseInt(parts[1]), parts[0].hashCode()));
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
