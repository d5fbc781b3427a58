package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app's backend (the server the code names under app.service.example and its
 * other placeholder hosts). A loopback HTTP server answering the app's form-encoded POSTs under
 * /api/ with the envelope {_code, _msg, _need_payment, _data}. Content comes from its data files in
 * stubs/server/data ("{base}" there becomes this server's URL); users, tokens, favourites, reviews,
 * lesson progress and settings live in memory. It verifies no purchase receipt and gives no
 * subscription: only a test's own call on {@link #state} may.
 */
public class StubServer {
    public static final String DIR = "stubs/server";

    public final State state = new State();
    private HttpServer http;
    private String baseUrl;
    private JsonObject courses, singles, sleep, paygate, promo;
    private JsonArray theory, daily;
    /** Every lesson, single and sleep meditation by id. */
    private final Map<Integer, Item> items = new LinkedHashMap<>();

    /** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:41234. */
    public String start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
            courses = read("courses.json").getAsJsonObject();
            singles = read("singles.json").getAsJsonObject();
            sleep = read("sleep.json").getAsJsonObject();
            theory = read("theory.json").getAsJsonArray();
            daily = read("daily.json").getAsJsonArray();
            paygate = read("paygate.json").getAsJsonObject();
            promo = read("special_paygate.json").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        index();
        http.createContext("/api/", this::api);
        http.createContext("/files/", this::file);
        http.start();
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Users, tokens and everything they did. Tests may call it directly. */
    public static class State {
        public final Map<String, User> users = new HashMap<>();
        public final List<Map<String, String>> reviews = new ArrayList<>();
        /** Codes issued for a paid gift; none exists unless a test adds one. */
        public final Set<String> paidGiftCodes = new HashSet<>();
        private int nextId = 1;

        public synchronized User createUser() {
            User user = new User(nextId++, UUID.randomUUID().toString());
            users.put(user.token, user);
            return user;
        }

        /** The only way to a subscription: for tests that need a subscriber. */
        public synchronized void grantSubscription(String token) {
            User user = users.get(token);
            user.productId = "ru.peldavel.sub.year";
            user.validTill = LocalDate.now().plusYears(1).toString();
        }

        synchronized User user(String token) {
            return token == null ? null : users.get(token);
        }
    }

    public static class User {
        public final int id;
        public final String token;
        public String productId;
        public String validTill = "";
        public final Set<Integer> likes = new LinkedHashSet<>();
        public final Map<Integer, LocalDate> completed = new LinkedHashMap<>();
        /** The days on which the user finished anything. */
        public final Set<LocalDate> days = new HashSet<>();
        public final Map<String, String> settings = new HashMap<>();

        User(int id, String token) {
            this.id = id;
            this.token = token;
        }

        public boolean subscribed() {
            return productId != null;
        }
    }

    private static class Item {
        final JsonObject json;
        final String type;
        final int courseId, levelId;
        final String subname, image;
        final JsonObject category;

        Item(JsonObject json, String type, int courseId, int levelId, String subname, String image, JsonObject category) {
            this.json = json;
            this.type = type;
            this.courseId = courseId;
            this.levelId = levelId;
            this.subname = subname;
            this.image = image;
            this.category = category;
        }

        int id() {
            return json.get("id").getAsInt();
        }

        boolean paid() {
            return json.get("paid").getAsBoolean();
        }
    }

    private JsonElement read(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DIR, "data", name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", baseUrl));
    }

    private static String hash(JsonElement json) {
        return Integer.toHexString(json.toString().hashCode());
    }

    private void index() {
        for (JsonElement c : courses.getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            course.addProperty("hash", hash(course));
            for (JsonElement l : course.getAsJsonArray("levels")) {
                JsonObject level = l.getAsJsonObject();
                for (JsonElement lesson : level.getAsJsonArray("lessons")) {
                    put(new Item(lesson.getAsJsonObject(), "course", course.get("id").getAsInt(), level.get("id").getAsInt(),
                            course.get("name").getAsString(), course.get("image_url").getAsString(), null));
                }
            }
        }
        for (JsonElement s : singles.getAsJsonArray("single_lessons")) {
            JsonObject single = s.getAsJsonObject();
            put(new Item(single, "single", 0, 0, single.get("subname").getAsString(), single.get("image_url").getAsString(), null));
        }
        for (JsonElement c : sleep.getAsJsonArray("sleep_categories")) {
            JsonObject category = c.getAsJsonObject();
            category.addProperty("hash", hash(category));
            for (JsonElement m : category.getAsJsonArray("meditations")) {
                put(new Item(m.getAsJsonObject(), "sleep", 0, 0, category.get("name").getAsString(),
                        category.get("image_url").getAsString(), category));
            }
        }
        courses.addProperty("hash", hash(courses));
        singles.addProperty("hash", hash(singles));
        sleep.addProperty("hash", hash(sleep));
    }

    private void put(Item item) {
        items.put(item.id(), item);
    }

    // ---------------------------------------------------------------- HTTP

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path path = Paths.get(DIR, "files", name);
        if (name.contains("/") || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, name.endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(path));
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject reply;
        synchronized (state) {
            reply = answer(path, params);
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String text, Map<String, List<String>> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(200, "", false, data);
    }

    private static JsonObject error(int code, String msg, boolean needPayment) {
        return envelope(code, msg, needPayment, JsonNull.INSTANCE);
    }

    private static JsonObject envelope(int code, String msg, boolean needPayment, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("_code", code);
        reply.addProperty("_msg", msg);
        reply.addProperty("_need_payment", needPayment);
        reply.add("_data", data);
        return reply;
    }

    private static final JsonObject NO_USER = error(401, "Пользователь не найден", false);

    // ---------------------------------------------------------------- endpoints

    private JsonObject answer(String path, Map<String, List<String>> p) {
        User user = state.user(one(p, "_user_token"));
        if (path.startsWith("daily/")) {
            String[] date = path.split("/");
            return daily(Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        }
        switch (path) {
            case "check/user_token":
                return user == null ? NO_USER : ok(auth(user));
            case "payments/validate":
                return validate(one(p, "receipt"), user);
            case "payments/paygate":
                return ok(paygate);
            case "payments/special_paygate":
                return ok(promo);
            case "users/subscription_status":
                return user == null ? NO_USER : ok(subscription(user));
            case "users/show":
                return user == null ? NO_USER : ok(show(user));
            case "users/set":
                if (user == null) return NO_USER;
                for (Map.Entry<String, List<String>> e : p.entrySet()) {
                    if (!e.getKey().startsWith("_") && !e.getKey().equals("market") && !e.getKey().equals("version")) {
                        user.settings.put(e.getKey(), String.join(",", e.getValue()));
                    }
                }
                return ok(new JsonObject());
            case "users/stats":
                return user == null ? NO_USER : ok(stats(user));
            case "courses/list":
                return ok(withStats(courses, user, "course"));
            case "singles/list":
                return ok(singles);
            case "sleep/list":
                return ok(withStats(sleep, user, "sleep"));
            case "courses/get":
                return lesson(p, user, "course");
            case "singles/get":
                return lesson(p, user, "single");
            case "sleep/get":
                return lesson(p, user, "sleep");
            case "lessons/complete": {
                if (user == null) return NO_USER;
                Item item = items.get(number(p, "lesson_id"));
                if (item == null) return error(404, "Урок не найден", false);
                user.completed.putIfAbsent(item.id(), LocalDate.now());
                user.days.add(LocalDate.now());
                return ok(new JsonObject());
            }
            case "likes/lessons/set": {
                if (user == null) return NO_USER;
                Item item = items.get(number(p, "lesson_id"));
                if (item == null) return error(404, "Урок не найден", false);
                if ("1".equals(one(p, "is_liked"))) user.likes.add(item.id());
                else user.likes.remove(item.id());
                return ok(new JsonObject());
            }
            case "likes/lessons/list":
                return user == null ? NO_USER : ok(favourites(user));
            case "reviews/create": {
                String review = one(p, "review");
                if (review == null || review.trim().isEmpty()) return error(400, "Пустой отзыв", false);
                Map<String, String> stored = new HashMap<>();
                stored.put("user_id", user == null ? null : Integer.toString(user.id));
                stored.put("email", one(p, "email"));
                stored.put("review", review);
                state.reviews.add(stored);
                return ok(new JsonObject());
            }
            case "theory/index":
                return ok(theoryIndex());
            case "theory/category": {
                JsonObject category = category(number(p, "category_id"));
                return category == null ? error(404, "Раздел не найден", false) : ok(withoutHtml(category));
            }
            case "theory/post":
                return post(number(p, "post_id"));
            case "activation_codes/gift": {
                if (user == null) return NO_USER;
                String code = UUID.randomUUID().toString().substring(0, 8);
                JsonObject gift = new JsonObject();
                gift.addProperty("link", baseUrl + "/gift/" + code);
                return ok(gift);
            }
            case "activation_codes/use": {
                if (!state.paidGiftCodes.remove(one(p, "code"))) return error(404, "Код не найден", false);
                User owner = user != null ? user : state.createUser();
                owner.productId = "gift";
                owner.validTill = LocalDate.now().plusYears(1).toString();
                return ok(auth(owner));
            }
            default:
                return null;
        }
    }

    private static String one(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null ? null : values.get(0);
    }

    private static int number(Map<String, List<String>> p, String key) {
        try {
            return Integer.parseInt(one(p, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject auth(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("user_token", user.token);
        data.addProperty("active_subscription", user.subscribed());
        data.addProperty("user_id", user.id);
        return data;
    }

    /**
     * A "null" receipt (no purchase) returns the caller's own user, or registers a new plain user for a
     * caller without one. A real receipt cannot be verified here.
     */
    private JsonObject validate(String receipt, User user) {
        if (receipt == null) return error(400, "Нет чека", false);
        if (!receipt.equals("null")) {
            try {
                JsonParser.parseString(new String(Base64.getDecoder().decode(receipt), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                return error(400, "Неверный чек", false);
            }
            return error(400, "Покупка не подтверждена", false);
        }
        return ok(auth(user != null ? user : state.createUser()));
    }

    private static JsonObject subscription(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("has_active_subscription", user.subscribed());
        data.addProperty("product_id", user.productId);
        data.addProperty("renewing", user.subscribed());
        return data;
    }

    private JsonObject show(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        data.addProperty("access_valid_till", user.validTill);
        data.addProperty("push_notifications", !"0".equals(user.settings.get("push_notifications")));
        data.addProperty("push_time", user.settings.getOrDefault("push_time", "09:00"));
        data.addProperty("locale", "ru");
        data.addProperty("timezone", "Europe/Moscow");
        JsonArray aims = new JsonArray();
        for (String aim : user.settings.getOrDefault("aims[]", "").split(",")) {
            if (!aim.isEmpty()) aims.add(Integer.parseInt(aim));
        }
        data.add("aims", aims);
        JsonObject byCourse = new JsonObject();
        for (int id : user.completed.keySet()) {
            Item item = items.get(id);
            if (!item.type.equals("course")) continue;
            JsonObject course = child(byCourse, Integer.toString(item.courseId));
            JsonObject level = child(child(course, "levels"), Integer.toString(item.levelId));
            child(level, "lessons").addProperty(Integer.toString(id), 1);
        }
        JsonObject stats = new JsonObject();
        stats.add("courses", byCourse);
        data.add("stats", stats);
        return data;
    }

    private static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) parent.add(key, new JsonObject());
        return parent.getAsJsonObject(key);
    }

    private JsonObject stats(User user) {
        int minutes = 0;
        for (int id : user.completed.keySet()) {
            JsonElement secs = items.get(id).json.get("secs");
            minutes += (secs.isJsonArray() ? secs.getAsJsonArray().get(0).getAsInt() : secs.getAsInt()) / 60;
        }
        int days = 0;
        LocalDate day = LocalDate.now();
        while (user.days.contains(day)) {
            days++;
            day = day.minusDays(1);
        }
        int lessons = user.completed.size();
        JsonObject data = new JsonObject();
        data.addProperty("days_in_a_row", days);
        data.addProperty("total_minutes", minutes);
        data.addProperty("total_lessons", lessons);
        data.addProperty("mean_minutes", lessons == 0 ? 0 : minutes / lessons);
        return data;
    }

    /** The list with stats = the user's finished ids of this kind. */
    private JsonObject withStats(JsonObject list, User user, String type) {
        JsonObject copy = list.deepCopy();
        JsonArray done = new JsonArray();
        if (user != null) {
            for (int id : user.completed.keySet()) {
                if (items.get(id).type.equals(type)) done.add(id);
            }
        }
        copy.add("stats", done);
        return copy;
    }

    private JsonObject lesson(Map<String, List<String>> p, User user, String type) {
        Item item = items.get(number(p, "lesson_id"));
        if (item == null || !item.type.equals(type)) return error(404, "Урок не найден", false);
        if (item.paid() && (user == null || !user.subscribed())) return error(402, "Нужна подписка", true);
        JsonObject data = new JsonObject();
        data.addProperty("lesson_id", item.id());
        data.addProperty("name", item.json.get("name").getAsString());
        data.addProperty("finish_text", item.json.get("finish_text").getAsString());
        JsonArray versions = new JsonArray();
        JsonElement secs = item.json.get("secs");
        JsonArray lengths = secs.isJsonArray() ? secs.getAsJsonArray() : new JsonArray();
        if (!secs.isJsonArray()) lengths.add(secs);
        for (int i = 0; i < lengths.size(); i++) {
            int s = lengths.get(i).getAsInt();
            JsonObject version = new JsonObject();
            version.addProperty("hash", item.id() + "v" + i);
            version.addProperty("length", (s / 60) + " мин");
            version.addProperty("name", (s / 60) + " минут");
            version.addProperty("secs", s);
            version.addProperty("url", baseUrl + "/files/silence.wav?version=" + item.id() + "v" + i);
            versions.add(version);
        }
        data.add("versions", versions);
        if (item.category != null) {
            data.addProperty("theme", item.category.get("theme").getAsInt());
            data.addProperty("theme_name", item.category.get("theme_name").getAsString());
        }
        return ok(data);
    }

    private JsonObject favourites(User user) {
        JsonArray list = new JsonArray();
        for (int id : user.likes) {
            Item item = items.get(id);
            JsonObject favourite = new JsonObject();
            favourite.addProperty("id", id);
            favourite.addProperty("favorite_name", item.json.get("name").getAsString());
            favourite.addProperty("favorite_subname", item.subname);
            favourite.addProperty("paid", item.paid());
            favourite.addProperty("favorite_image_url", item.image);
            favourite.addProperty("type", item.type);
            list.add(favourite);
        }
        JsonObject data = new JsonObject();
        data.add("favorite_lessons", list);
        return data;
    }

    private JsonArray theoryIndex() {
        JsonArray index = new JsonArray();
        for (JsonElement category : theory) {
            index.add(withoutHtml(category.getAsJsonObject()));
        }
        return index;
    }

    private JsonObject category(int id) {
        for (JsonElement category : theory) {
            if (category.getAsJsonObject().get("id").getAsInt() == id) return category.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject withoutHtml(JsonObject category) {
        JsonObject copy = category.deepCopy();
        for (JsonElement post : copy.getAsJsonArray("posts")) {
            post.getAsJsonObject().remove("html");
        }
        return copy;
    }

    private JsonObject post(int id) {
        for (JsonElement category : theory) {
            for (JsonElement post : category.getAsJsonObject().getAsJsonArray("posts")) {
                if (post.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject data = new JsonObject();
                    data.add("html", post.getAsJsonObject().get("html"));
                    return ok(data);
                }
            }
        }
        return error(404, "Статья не найдена", false);
    }

    /** The lesson of the day: the data file's list, taken in turn by date. */
    private JsonObject daily(int month, int day) {
        Item item = items.get(daily.get((month * 31 + day) % daily.size()).getAsInt());
        JsonObject lesson = new JsonObject();
        lesson.addProperty("id", item.id());
        lesson.addProperty("name", item.json.get("name").getAsString());
        lesson.addProperty("subname", item.subname);
        lesson.addProperty("paid", item.paid());
        JsonObject data = new JsonObject();
        data.add("daily_lesson", lesson);
        data.addProperty("hash", hash(lesson));
        data.addProperty("saved_image_url", item.image);
        return ok(data);
    }
}
