package rsobackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in's data: every record is a Gson JsonObject whose keys are the protocol's keys. Seeded
 * from seed.json (dates are computed from today), then changed by the requests. Callers lock on this
 * object while they read or write it.
 */
public class State {

    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One uploaded (or generated) file, kept with the multipart part name it came in. */
    public static class Upload {
        public String id, part, filename, contentType;
        public byte[] bytes;
    }

    /** Answer of the version text file the app's ForceUpdateChecker reads. */
    public String version;
    public String[] cityPoint;

    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> stores = new ArrayList<>();
    public final List<JsonObject> distributors = new ArrayList<>();
    public final List<JsonObject> ads = new ArrayList<>();
    public final List<JsonObject> products = new ArrayList<>();
    public final List<JsonObject> categories = new ArrayList<>();
    public final List<JsonObject> schemes = new ArrayList<>();
    public final List<String> ticketSubjects = new ArrayList<>();
    public final Map<String, List<String>> states = new LinkedHashMap<>();
    public final List<JsonObject> calendar = new ArrayList<>();
    public final List<JsonObject> pjp = new ArrayList<>();
    public final List<JsonObject> notifications = new ArrayList<>();
    public final List<JsonObject> bills = new ArrayList<>();
    public final List<JsonObject> stock = new ArrayList<>();
    public final List<JsonObject> beatPlans = new ArrayList<>();
    public final List<JsonObject> visits = new ArrayList<>();
    public final List<JsonObject> inventories = new ArrayList<>();
    public final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> moms = new ArrayList<>();
    public final List<JsonObject> tickets = new ArrayList<>();
    public final List<JsonObject> vtrs = new ArrayList<>();
    public final List<JsonObject> walkins = new ArrayList<>();
    public final List<JsonObject> sharedMessages = new ArrayList<>();
    public final List<JsonObject> outbox = new ArrayList<>();
    public final List<JsonObject> exceptions = new ArrayList<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** Every request as received: script, method, body (the all_data JSON for multipart) and file part names. */
    public final List<JsonObject> requests = new ArrayList<>();

    private final Map<String, Integer> counters = new HashMap<>();

    public State() {
        JsonObject seed;
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not readable", e);
        }
        LocalDate today = LocalDate.now();
        version = s(seed, "version");
        JsonObject point = seed.getAsJsonObject("city_point");
        cityPoint = new String[]{s(point, "latitude"), s(point, "longitude")};
        addAll(users, seed, "users");
        addAll(stores, seed, "stores");
        addAll(distributors, seed, "distributors");
        addAll(ads, seed, "ads");
        addAll(products, seed, "products");
        addAll(categories, seed, "categories");
        addAll(schemes, seed, "schemes");
        for (JsonElement e : seed.getAsJsonArray("ticket_subjects")) ticketSubjects.add(e.getAsString());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("states").entrySet()) {
            List<String> cities = new ArrayList<>();
            for (JsonElement c : e.getValue().getAsJsonArray()) cities.add(c.getAsString());
            states.put(e.getKey(), cities);
        }
        placeholderImage();

        for (JsonObject n : list(seed, "notifications")) {
            n.addProperty("date_time", ago(n, today));
            notifications.add(n);
        }
        for (JsonObject b : list(seed, "bills")) {
            JsonObject store = store(s(b, "retailer_code"));
            LocalDateTime at = today.minusDays(b.remove("days_ago").getAsInt()).atTime(11, 30);
            b.addProperty("rso_code", s(store, "rso_code"));
            b.addProperty("retailer_name", s(store, "retailer_name"));
            b.addProperty("create_date", at.format(DATE));
            b.addProperty("create_time", at.toLocalTime().toString() + ":00");
            b.addProperty("status_change_date", b.get("status").getAsString().equals("Pending") ? "" : at.plusDays(1).format(DATE));
            b.addProperty("image", "uploads/placeholder");
            bills.add(b);
        }
        for (JsonObject k : list(seed, "stock")) {
            k.addProperty("id", next("STK"));
            k.addProperty("txn_id", "OPENING");
            stock.add(k);
        }
        for (JsonObject o : list(seed, "orders")) {
            LocalDateTime at = today.minusDays(o.remove("days_ago").getAsInt()).atTime(12, 0);
            JsonObject d = distributor(s(o, "distributor_id"));
            o.addProperty("order_logging_tran_id", next("OL"));
            o.addProperty("beatplan_id", "");
            o.addProperty("unique_tran_id", "");
            o.addProperty("request_date", at.format(DATE));
            o.addProperty("po_date", at.format(DATE));
            o.addProperty("date_time", at.format(DATE_TIME));
            o.addProperty("distributor_name", s(d, "distributor_name"));
            o.addProperty("distributor_email", s(d, "email"));
            o.addProperty("image_link", "");
            int total = 0;
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject line = e.getAsJsonObject();
                int value = Integer.parseInt(s(line, "quantity")) * Integer.parseInt(s(line, "price"));
                line.addProperty("value", String.valueOf(value));
                total += value;
            }
            o.addProperty("po_value", String.valueOf(total));
            orders.add(o);
        }
        for (JsonObject m : list(seed, "moms")) {
            m.addProperty("dt", ago(m, today));
            m.addProperty("beatplan_id", "");
            moms.add(m);
        }
        for (JsonObject t : list(seed, "tickets")) {
            LocalDateTime at = today.minusDays(t.remove("days_ago").getAsInt()).atTime(10, 0);
            t.addProperty("id", next("T"));
            t.addProperty("ticket_id", "TKT" + at.format(DateTimeFormatter.BASIC_ISO_DATE) + t.get("id").getAsString());
            t.addProperty("store_name", s(store(s(t, "store_id")), "retailer_name"));
            t.addProperty("attachment", "");
            t.addProperty("date", at.format(DATE_TIME));
            t.addProperty("type", "rso");
            t.addProperty("user_type", "rso");
            t.addProperty("status_change_date", at.plusDays(2).format(DATE_TIME));
            tickets.add(t);
        }

        // The beat calendar of this month and the next: each day one of the user's beat groups, in
        // turn, so that today is always the first group; today's PJP is the stores of today's group.
        LocalDate first = today.withDayOfMonth(1);
        LocalDate end = first.plusMonths(2);
        for (JsonObject u : users) {
            JsonArray groups = u.getAsJsonArray("beat_groups");
            for (LocalDate d = first; d.isBefore(end); d = d.plusDays(1)) {
                String group = groups.get((int) Math.floorMod(ChronoUnit.DAYS.between(today, d), (long) groups.size())).getAsString();
                JsonObject row = new JsonObject();
                row.addProperty("rso_code", s(u, "rso_code"));
                row.addProperty("date", d.format(DATE));
                row.addProperty("beat_group", group);
                row.addProperty("new_beat", group);
                row.addProperty("is_requested", "0");
                row.addProperty("confirmation_status", "Planned");
                calendar.add(row);
            }
            String todayGroup = groups.get(0).getAsString();
            for (JsonObject st : stores) {
                if (s(st, "rso_code").equals(s(u, "rso_code")) && s(st, "beat_name").equals(todayGroup)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", next("PJP"));
                    row.addProperty("rso_code", s(u, "rso_code"));
                    row.addProperty("store_id", s(st, "store_id"));
                    row.addProperty("date", today.format(DATE));
                    row.addProperty("unique_tran_id", "UT" + today.format(DateTimeFormatter.BASIC_ISO_DATE) + s(st, "store_id"));
                    row.addProperty("status", "pending");
                    pjp.add(row);
                }
            }
        }
    }

    // ---- lookups ----

    public JsonObject user(String rsoCode) {
        return find(users, "rso_code", rsoCode);
    }

    public JsonObject store(String storeId) {
        return find(stores, "store_id", storeId);
    }

    public JsonObject distributor(String code) {
        return find(distributors, "distributor_code", code);
    }

    public JsonObject ad(String code) {
        return find(ads, "ad_code", code);
    }

    public JsonObject product(String modelNumber) {
        return find(products, "model_number", modelNumber);
    }

    public JsonObject beatPlan(String beatplanId) {
        return find(beatPlans, "beatplan_id", beatplanId);
    }

    public static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject o : list) {
            if (value.equals(s(o, key))) return o;
        }
        return null;
    }

    public static List<JsonObject> filter(List<JsonObject> list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (value != null && value.equals(s(o, key))) out.add(o);
        }
        return out;
    }

    /** The category name of a product: the category whose name is its model_name ("BPM" is "BP Monitor"). */
    public String categoryOf(JsonObject product) {
        String name = s(product, "model_name");
        for (JsonObject c : categories) {
            String cat = s(c, "name");
            if (cat.equalsIgnoreCase(name) || (cat.equalsIgnoreCase("BP Monitor") && name.equals("BPM"))) return cat;
        }
        return name;
    }

    // ---- helpers ----

    /** A record's value as a string: "" when absent or null, numbers as written. */
    public static String s(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String next(String prefix) {
        int n = counters.merge(prefix, 1, Integer::sum);
        return prefix + (1000 + n);
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    public static String today() {
        return LocalDate.now().format(DATE);
    }

    /** The app's UtilityMethods.encrypt: AES/ECB/PKCS5Padding, key bytes of "AES_KEY_16_BYTES", Base64 without newlines. */
    public static String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of encrypt; "" when the text is not a value encrypted that way. */
    public static String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)));
        } catch (Exception e) {
            return "";
        }
    }

    public Upload addUpload(String part, String filename, String contentType, byte[] bytes) {
        Upload u = new Upload();
        u.id = next("F");
        u.part = part;
        u.filename = filename;
        u.contentType = contentType;
        u.bytes = bytes;
        uploads.put(u.id, u);
        return u;
    }

    private static String ago(JsonObject o, LocalDate today) {
        return today.minusDays(o.remove("days_ago").getAsInt()).atTime(9, 15).format(DATE_TIME);
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static void addAll(List<JsonObject> to, JsonObject seed, String key) {
        to.addAll(list(seed, key));
    }

    /** A plain grey 8x8 PNG served for the seeded records' images (bills). */
    private void placeholderImage() {
        Upload u = new Upload();
        u.id = "placeholder";
        u.part = "";
        u.filename = "placeholder.png";
        u.contentType = "image/png";
        u.bytes = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGOYhwMwDC0JAE16doF3MWTkAAAAAElFTkSuQmCC");
        uploads.put(u.id, u);
    }
}
