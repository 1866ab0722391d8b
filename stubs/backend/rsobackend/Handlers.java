package rsobackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rsobackend.RsoBackend.Reject;
import rsobackend.RsoBackend.Request;

import static rsobackend.State.s;

/**
 * Session, master data, dashboard, stores, VTR, tickets, bills and the odd scripts; also the helpers
 * every handler uses (checks and reply shapes). Status codes follow what each caller handles: "1" a
 * list or record, "2" a write done (text in "data"), "0" refused with a message, "-1" unknown user
 * or ended session (the app's forced logout).
 */
public class Handlers {

    static final String[] STORE_KEYS = {"store_id", "retailer_name", "available_points", "redeemed_points", "total_points",
            "store_image", "asm_code", "asm_name", "rso_code", "gst", "locality", "latitude", "longitude", "rso_name",
            "store_classification", "pan", "zone", "contact_person_name", "mobile", "city", "state", "pincode", "address",
            "email", "beat_name"};
    static final String[] DISTRIBUTOR_KEYS = {"distributor_code", "distributor_name", "city", "contact_person_name", "email",
            "mobile", "address", "locality", "state", "zone", "asm", "latitude", "longitude", "image"};
    static final String[] AD_KEYS = {"ad_code", "ad_name", "city", "contact_person_name", "email", "mobile", "address",
            "locality", "state", "zone", "latitude", "longitude", "image"};

    private final State st;
    private final RsoBackend backend;

    Handlers(State st, RsoBackend backend) {
        this.st = st;
        this.backend = backend;
    }

    // ---- reply shapes and checks ----

    static JsonObject reply(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** A write done: status "2", the text in both "message" and "data". */
    static JsonObject done(String text) {
        JsonObject o = reply("2", text);
        o.addProperty("data", text);
        return o;
    }

    static JsonObject list(String message, JsonArray data) {
        JsonObject o = reply("1", message);
        o.add("data", data);
        return o;
    }

    static Reject reject(String status, String message) {
        return new Reject(reply(status, message));
    }

    /** A required text field of the body, trimmed; refused with "0" when missing or blank. */
    static String need(Request r, String key) {
        String v = s(r.body, key).trim();
        if (v.isEmpty()) throw reject("0", "Please provide " + key.replace('_', ' '));
        return v;
    }

    /** The user named by the body's codeKey; with withToken, the body's token must be the user's live session token. */
    JsonObject auth(Request r, String codeKey, boolean withToken) {
        JsonObject u = st.user(s(r.body, codeKey));
        if (u == null) throw reject("-1", "Invalid user, please login again");
        if (withToken && (s(u, "token").isEmpty() || !s(u, "token").equals(s(r.body, "token")))) {
            throw reject("-1", "Session expired, please login again");
        }
        return u;
    }

    /** A copy of the listed keys as strings ("" for a missing one). */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, s(from, k));
        return o;
    }

    /** The full link of a stored file ("uploads/<id>"), or "" when there is none. */
    String url(String rel) {
        return rel == null || rel.isEmpty() ? "" : "http://127.0.0.1:" + backend.port() + "/" + rel;
    }

    static String rel(State.Upload u) {
        return u == null ? "" : "uploads/" + u.id;
    }

    static JsonObject fileIds(Request r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, State.Upload> f : r.files.entrySet()) o.addProperty(f.getKey(), f.getValue().id);
        return o;
    }

    JsonObject ownStore(JsonObject u, String storeId) {
        JsonObject store = st.store(storeId);
        if (store == null || !s(store, "rso_code").equals(s(u, "rso_code"))) throw reject("0", "Store not found");
        return store;
    }

    JsonObject storeRow(JsonObject store) {
        JsonObject u = st.user(s(store, "rso_code"));
        JsonObject row = pick(store, STORE_KEYS);
        row.addProperty("asm_code", s(u, "asm_code"));
        row.addProperty("asm_name", s(u, "asm_name"));
        row.addProperty("rso_name", s(u, "name"));
        row.addProperty("store_image", url(s(store, "store_image")));
        return row;
    }

    /** "0.000", "0", "" and unparsable coordinates mean no fix. */
    static String coordinate(String value) {
        try {
            return Double.parseDouble(value) == 0.0 ? "" : value;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    static boolean placeholder(String value) {
        return value.isEmpty() || value.startsWith("Select ");
    }

    static String percent(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** The Home figures, computed from the state for the current month. */
    JsonObject stats(JsonObject u) {
        String rso = s(u, "rso_code");
        YearMonth month = YearMonth.now();
        int visits = 0;
        Set<String> unique = new HashSet<>();
        for (JsonObject p : State.filter(st.beatPlans, "rso_code", rso)) {
            if (!s(p, "retailer_id").isEmpty() && s(p, "date").startsWith(month.toString())) {
                visits++;
                unique.add(s(p, "retailer_id"));
            }
        }
        List<JsonObject> stores = State.filter(st.stores, "rso_code", rso);
        int registered = 0;
        for (JsonObject s : stores) if (!s(s, "latitude").isEmpty()) registered++;
        long sales = 0;
        for (JsonObject o : State.filter(st.orders, "rso_code", rso)) {
            if (s(o, "request_date").startsWith(month.toString())) sales += Long.parseLong(s(o, "po_value"));
        }
        long target = s(u, "target_value").isEmpty() ? 0 : Long.parseLong(s(u, "target_value"));
        JsonObject d = new JsonObject();
        d.addProperty("target_value", s(u, "target_value"));
        d.addProperty("target_achivement", percent(target == 0 ? 0 : sales * 100.0 / target));
        d.addProperty("total_store_visit", String.valueOf(visits));
        d.addProperty("total_unique_visit", String.valueOf(unique.size()));
        d.addProperty("total_store", String.valueOf(stores.size()));
        d.addProperty("registered_store", String.valueOf(registered));
        d.addProperty("total_store_coverage", percent(stores.isEmpty() ? 0 : unique.size() * 100.0 / stores.size()));
        return d;
    }

    // ---- session ----

    JsonObject login(Request r) {
        String username = State.decrypt(need(r, "login_id"));
        String password = State.decrypt(need(r, "password"));
        JsonObject u = State.find(st.users, "username", username);
        if (u == null || !s(u, "password").equals(password)) return reply("0", "Invalid username or password");
        if (!s(r.body, "role").equalsIgnoreCase("rso")) return reply("0", "Invalid role");
        u.addProperty("token", State.newToken());
        u.addProperty("device", s(r.body, "device"));
        u.addProperty("login_type", s(r.body, "login_type"));
        u.addProperty("last_login", State.now());
        int unread = 0;
        for (JsonObject n : State.filter(st.notifications, "rso_code", s(u, "rso_code"))) if (!s(n, "read").equals("1")) unread++;
        String noti = String.valueOf(unread);
        JsonObject d = pick(u, "username", "status", "name", "rso_code", "token", "email", "address", "city", "type", "zone",
                "image", "state", "mobile", "asm_code", "asm_name");
        d.addProperty("noti_count", noti);
        d.addProperty("notification_count", noti);
        for (Map.Entry<String, JsonElement> e : stats(u).entrySet()) d.add(e.getKey(), e.getValue());
        d.addProperty("gps_validity", s(u, "gps_validity"));
        d.addProperty("gps_validity_create_store", s(u, "gps_validity_create_store"));
        d.addProperty("today", State.today());
        d.addProperty("cal_days_in_month", String.valueOf(YearMonth.now().lengthOfMonth()));
        d.addProperty("app_url", s(u, "app_url"));
        d.addProperty("app_url_ios", s(u, "app_url_ios"));
        d.addProperty("retailer_app_visibility", s(u, "retailer_app_visibility"));
        JsonObject o = reply("1", "Login successful");
        o.add("data", d);
        return o;
    }

    JsonObject logout(Request r) {
        JsonObject u = auth(r, "retailer_code", true);
        u.addProperty("token", "");
        return done("Logged out successfully");
    }

    JsonObject forgotPassword(Request r) {
        JsonObject u = State.find(st.users, "mobile", need(r, "mobile"));
        if (u == null) return reply("0", "Mobile number is not registered");
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", s(u, "mobile"));
        sms.addProperty("text", "Your password is " + s(u, "password"));
        sms.addProperty("date_time", State.now());
        st.outbox.add(sms);
        return done("Password has been sent to your registered mobile number");
    }

    JsonObject updateToken(Request r) {
        JsonObject u = auth(r, "rso_code", false);
        u.addProperty("fcm_token", need(r, "token"));
        return done("Token updated");
    }

    JsonObject changePassword(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        String old = State.decrypt(need(r, "old_password"));
        String fresh = State.decrypt(need(r, "new_password"));
        if (!old.equals(s(u, "password"))) return reply("0", "Current password is incorrect");
        if (fresh.isEmpty()) return reply("0", "Please provide new password");
        u.addProperty("password", fresh);
        return done("Password changed successfully");
    }

    // ---- master data ----

    JsonObject distributorList(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        JsonArray data = new JsonArray();
        for (JsonObject d : State.filter(st.distributors, "rso_code", s(u, "rso_code"))) data.add(pick(d, DISTRIBUTOR_KEYS));
        JsonArray dataAd = new JsonArray();
        for (JsonObject a : State.filter(st.ads, "rso_code", s(u, "rso_code"))) dataAd.add(pick(a, AD_KEYS));
        JsonObject o = list("Distributor list", data);
        o.addProperty("dis_flag", data.size() > 0 ? "1" : "0");
        o.addProperty("ad_flag", dataAd.size() > 0 ? "1" : "0");
        o.add("data_ad", dataAd);
        return o;
    }

    JsonObject ticketSubject(Request r) {
        auth(r, "rso_code", false);
        JsonArray data = new JsonArray();
        for (String subject : st.ticketSubjects) {
            JsonObject o = new JsonObject();
            o.addProperty("subject", subject);
            data.add(o);
        }
        return list("Ticket subjects", data);
    }

    JsonObject storeList(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        JsonArray data = new JsonArray();
        for (JsonObject store : State.filter(st.stores, "rso_code", s(u, "rso_code"))) data.add(storeRow(store));
        if (data.size() == 0) return reply("0", "No store found");
        return list("Store list", data);
    }

    JsonObject productList(Request r) {
        auth(r, "rso_code", true);
        JsonArray data = new JsonArray();
        for (JsonObject p : st.products) {
            data.add(pick(p, "model_number", "model_name", "color", "description", "dealer_price", "partcode"));
        }
        return list("Product list", data);
    }

    JsonObject category(Request r) {
        auth(r, "rso_code", true);
        JsonArray data = new JsonArray();
        for (JsonObject c : st.categories) data.add(pick(c, "id", "name"));
        return list("Category list", data);
    }

    JsonObject schemes(Request r) {
        auth(r, "rso_code", true);
        JsonArray data = new JsonArray();
        for (JsonObject scheme : st.schemes) {
            JsonObject o = pick(scheme, "id", "name");
            JsonArray slabs = new JsonArray();
            for (JsonElement slab : scheme.getAsJsonArray("slab")) slabs.add(pick(slab.getAsJsonObject(), "id", "name", "description"));
            o.add("slab", slabs);
            data.add(o);
        }
        return list("Scheme list", data);
    }

    /** GET: the states; POST {state}: that state's cities. */
    JsonObject cityList(Request r) {
        JsonArray data = new JsonArray();
        if (r.method.equals("GET")) {
            for (String state : st.states.keySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("state", state);
                data.add(o);
            }
            return list("State list", data);
        }
        List<String> cities = st.states.get(s(r.body, "state"));
        if (cities == null) {
            JsonObject o = reply("0", "No city found");
            o.add("data", data);
            return o;
        }
        for (String city : cities) {
            JsonObject o = new JsonObject();
            o.addProperty("city", city);
            data.add(o);
        }
        return list("City list", data);
    }

    JsonObject groupList(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        return list("Beat groups", u.getAsJsonArray("beat_groups").deepCopy());
    }

    JsonObject skuList(Request r) {
        auth(r, "uniquecode", true);
        JsonArray data = new JsonArray();
        for (JsonObject c : st.categories) {
            JsonObject o = new JsonObject();
            o.addProperty("product_category", s(c, "name"));
            o.addProperty("product_image", url("uploads/placeholder"));
            data.add(o);
        }
        return list("SKU list", data);
    }

    // ---- home, notifications ----

    JsonObject dashboard(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        if (s(u, "target_value").isEmpty()) return reply("0", "Target is not assigned for this month");
        JsonObject o = reply("1", "Dashboard");
        o.add("data", stats(u));
        return o;
    }

    /** The user's notifications, newest first; listing marks them read (login's noti_count counts the unread). */
    JsonObject notificationList(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        JsonArray data = new JsonArray();
        List<JsonObject> mine = State.filter(st.notifications, "rso_code", s(u, "rso_code"));
        Collections.reverse(mine);
        for (JsonObject n : mine) {
            data.add(pick(n, "title", "message", "date_time", "section"));
            n.addProperty("read", "1");
        }
        if (data.size() == 0) return done("No notification found");
        return list("Notification list", data);
    }

    // ---- stores ----

    JsonObject stockInHand(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        JsonObject store = ownStore(u, need(r, "retailer_code"));
        JsonArray data = new JsonArray();
        for (JsonObject k : State.filter(st.stock, "retailer_code", s(store, "store_id"))) {
            JsonObject p = st.product(s(k, "model"));
            JsonObject row = pick(k, "model", "qty", "id", "txn_id");
            row.addProperty("mrp", s(p, "dealer_price"));
            row.addProperty("model_name", s(p, "model_name"));
            row.addProperty("description", s(p, "description"));
            data.add(row);
        }
        if (data.size() == 0) return reply("0", "No stock found for this store");
        return list("Stock in hand", data);
    }

    JsonObject createStore(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        String name = need(r, "store_name");
        String mobile = need(r, "mobile");
        need(r, "address");
        String state = need(r, "state");
        String city = need(r, "city");
        if (!st.states.containsKey(state) || !st.states.get(state).contains(city)) return reply("0", "Please select state and city");
        for (JsonObject other : State.filter(st.stores, "rso_code", s(u, "rso_code"))) {
            if (s(other, "mobile").equals(mobile)) return reply("0", "A store with this mobile number already exists");
        }
        JsonObject store = newStore(u, r, name, s(r.body, "gst_no"), s(r.body, "beat_group"));
        store.addProperty("store_image", rel(r.files.get("image")));
        return done("Store created successfully");
    }

    /** A store from a create_store / VTR body (same keys). */
    JsonObject newStore(JsonObject u, Request r, String name, String gst, String beatGroup) {
        JsonObject store = new JsonObject();
        store.addProperty("store_id", st.next("NS"));
        store.addProperty("rso_code", s(u, "rso_code"));
        store.addProperty("retailer_name", name);
        store.addProperty("latitude", coordinate(s(r.body, "latitude")));
        store.addProperty("longitude", coordinate(s(r.body, "longitude")));
        store.addProperty("beat_name", beatGroup);
        store.addProperty("store_classification", placeholder(s(r.body, "shop_classification")) ? "" : s(r.body, "shop_classification"));
        for (String k : new String[]{"locality", "city", "state", "pincode", "address", "contact_person_name", "mobile", "email", "pan"}) {
            store.addProperty(k, s(r.body, k));
        }
        store.addProperty("gst", gst);
        store.addProperty("zone", s(u, "zone"));
        store.addProperty("available_points", "0");
        store.addProperty("redeemed_points", "0");
        store.addProperty("total_points", "0");
        store.addProperty("store_image", "");
        store.addProperty("created_at", State.now());
        if (store.get("latitude").getAsString().isEmpty() || store.get("longitude").getAsString().isEmpty()) {
            store.addProperty("latitude", "");
            store.addProperty("longitude", "");
        }
        st.stores.add(store);
        return store;
    }

    JsonObject updateStore(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        JsonObject store = ownStore(u, need(r, "store_id"));
        String lat = coordinate(s(r.body, "latitude"));
        String lng = coordinate(s(r.body, "longitude"));
        if (lat.isEmpty() || lng.isEmpty()) return reply("0", "Location not captured, please try again");
        store.addProperty("latitude", lat);
        store.addProperty("longitude", lng);
        String[][] fields = {{"store_name", "retailer_name"}, {"gst", "gst"}, {"pan", "pan"}, {"contact_person_name", "contact_person_name"},
                {"email", "email"}, {"mobile", "mobile"}, {"shop_classification", "store_classification"}, {"address", "address"},
                {"locality", "locality"}, {"state", "state"}, {"city", "city"}, {"pincode", "pincode"}};
        // The form sends every field: what it sends is the store's record now, blanks included.
        for (String[] f : fields) {
            String v = s(r.body, f[0]).trim();
            if (r.body.has(f[0]) && !v.startsWith("Select ")) store.addProperty(f[1], v);
        }
        if (r.files.containsKey("image")) store.addProperty("store_image", rel(r.files.get("image")));
        store.addProperty("updated_at", State.now());
        return done("Store updated successfully");
    }

    JsonObject sharedMessage(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        JsonObject store = ownStore(u, need(r, "store_id"));
        JsonObject m = new JsonObject();
        m.addProperty("rso_code", s(u, "rso_code"));
        m.addProperty("store_id", s(store, "store_id"));
        m.addProperty("message", s(r.body, "message"));
        m.addProperty("date_time", State.now());
        st.sharedMessages.add(m);
        return done("Message shared");
    }

    /**
     * Sets a distributor's or AD's location. The code may come as distri_id (the screen's argument),
     * distributor_code or ad_code; type "ad" (any case) looks among the ADs, otherwise both lists.
     */
    JsonObject updateDistributorAd(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        String code = s(r.body, "distri_id");
        if (code.isEmpty()) code = s(r.body, "distributor_code");
        if (code.isEmpty()) code = s(r.body, "ad_code");
        if (code.isEmpty()) throw reject("0", "Please provide distri id");
        JsonObject target = s(r.body, "type").equalsIgnoreCase("ad") ? null : st.distributor(code);
        if (target == null) target = st.ad(code);
        if (target == null || !s(target, "rso_code").equals(s(u, "rso_code"))) return reply("0", "Distributor not found");
        String lat = coordinate(s(r.body, "latitude"));
        String lng = coordinate(s(r.body, "longitude"));
        if (lat.isEmpty() || lng.isEmpty()) return reply("0", "Location not captured, please try again");
        target.addProperty("latitude", lat);
        target.addProperty("longitude", lng);
        for (String k : new String[]{"email", "mobile", "city", "state", "locality", "address", "contact_person_name"}) {
            String v = s(r.body, k).trim();
            if (!placeholder(v)) target.addProperty(k, v);
        }
        if (r.files.containsKey("image")) target.addProperty("image", url(rel(r.files.get("image"))));
        return done("Location updated successfully");
    }

    // ---- VTR ----

    JsonObject vtrNew(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        JsonObject vtr = r.body.deepCopy();
        vtr.remove("token");
        String storeId = s(r.body, "retailer_id");
        if (!storeId.isEmpty()) {
            ownStore(u, storeId);
        } else {
            String name = need(r, "store_name");
            need(r, "mobile");
            if (s(r.body, "only_vtr").equalsIgnoreCase("no")) {
                JsonObject store = newStore(u, r, name, s(r.body, "gst_no"), s(r.body, "beat_group"));
                store.addProperty("store_image", rel(r.files.get("store_img")));
                vtr.addProperty("created_store_id", s(store, "store_id"));
            }
        }
        vtr.addProperty("vtr_id", st.next("VTR"));
        vtr.add("files", fileIds(r));
        vtr.addProperty("date_time", State.now());
        st.vtrs.add(vtr);
        return done("VTR submitted successfully");
    }

    // ---- tickets ----

    JsonObject createTicket(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        String subject = need(r, "ticket_related");
        if (!st.ticketSubjects.contains(subject)) return reply("0", "Please select a subject");
        String description = need(r, "description");
        String storeId = s(r.body, "store_id");
        if (!storeId.isEmpty()) ownStore(u, storeId);
        JsonObject t = new JsonObject();
        t.addProperty("id", st.next("T"));
        t.addProperty("ticket_id", "TKT" + LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + s(t, "id"));
        t.addProperty("rso_code", s(u, "rso_code"));
        t.addProperty("ticket_related", subject);
        t.addProperty("description", description);
        t.addProperty("store_id", storeId);
        t.addProperty("store_name", s(r.body, "store_name"));
        t.addProperty("name", s(r.body, "name"));
        t.addProperty("user_type", s(r.body, "user_type"));
        t.addProperty("type", "rso");
        t.addProperty("attachment", rel(r.files.get("image")));
        t.addProperty("date", State.now());
        t.addProperty("remarks", "");
        t.addProperty("status", "Open");
        t.addProperty("status_change_date", "");
        st.tickets.add(t);
        return done("Ticket raised successfully");
    }

    JsonObject tickets(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        List<JsonObject> mine = State.filter(st.tickets, "rso_code", s(u, "rso_code"));
        Collections.reverse(mine);
        JsonArray data = new JsonArray();
        for (JsonObject t : mine) {
            JsonObject row = pick(t, "ticket_id", "id", "description", "attachment", "date", "remarks", "type", "store_id",
                    "store_name", "ticket_related", "status", "user_type", "status_change_date");
            row.addProperty("attachment", url(s(t, "attachment")));
            data.add(row);
        }
        if (data.size() == 0) return reply("2", "No Data"); // no "data": the screens parse it as an array
        return list("Ticket list", data);
    }

    // ---- bills ----

    JsonObject bills(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        List<JsonObject> mine = State.filter(st.bills, "rso_code", s(u, "rso_code"));
        Collections.reverse(mine);
        JsonArray data = new JsonArray();
        for (JsonObject b : mine) {
            JsonObject row = pick(b, "txn_id", "status", "create_date", "retailer_code", "retailer_name", "create_time", "remarks",
                    "image", "status_change_date");
            row.addProperty("image", url(s(b, "image")));
            data.add(row);
        }
        if (data.size() == 0) return reply("2", "No Data");
        return list("Bill list", data);
    }

    JsonObject billDetails(Request r) {
        JsonObject u = auth(r, "rso_code", true);
        JsonObject bill = State.find(st.bills, "txn_id", need(r, "txn_id"));
        if (bill == null || !s(bill, "rso_code").equals(s(u, "rso_code"))) return reply("2", "No Data");
        JsonArray data = new JsonArray();
        for (JsonElement line : bill.getAsJsonArray("lines")) data.add(pick(line.getAsJsonObject(), "model_id", "quantity"));
        return list("Bill details", data);
    }

    // ---- misc ----

    JsonObject caughtException(Request r) {
        JsonObject e = r.body.deepCopy();
        e.addProperty("received", State.now());
        st.exceptions.add(e);
        return reply("1", "Recorded");
    }

    /** Google's reverse geocoding, as far as the app reads it: results[1].formatted_address, the nearest known place. */
    JsonObject geocode(Request r) {
        // Only the latlng parameter is read from the query and every other parameter, an API key
        // included, is ignored, whereas Google's reverse geocoding refuses a request without a
        // valid key with status REQUEST_DENIED.
        String latlng = "";
        for (String param : r.query.split("&")) if (param.startsWith("latlng=")) latlng = param.substring(7);
        String[] parts = latlng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(parts[0]);
            lng = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            return reply("INVALID_REQUEST", "latlng is required");
        }
        List<JsonObject> places = new ArrayList<>(st.stores);
        places.addAll(st.distributors);
        places.addAll(st.ads);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject p : places) {
            if (s(p, "latitude").isEmpty()) continue;
            double d = Math.hypot(Double.parseDouble(s(p, "latitude")) - lat, Double.parseDouble(s(p, "longitude")) - lng);
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        // Unlike Google, which returns geocoded addresses for the point, this stub always builds
        // exactly two results: the first echoes the latlng text itself, and the second holds the
        // locality, city and state of the nearest stored store, distributor or AD by plain
        // coordinate distance, or the latlng text again when none has a location.
        JsonArray results = new JsonArray();
        JsonObject first = new JsonObject();
        first.addProperty("formatted_address", latlng);
        results.add(first);
        JsonObject second = new JsonObject();
        second.addProperty("formatted_address", nearest == null ? latlng
                : s(nearest, "locality") + ", " + s(nearest, "city") + ", " + s(nearest, "state"));
        results.add(second);
        JsonObject o = reply("OK", "");
        o.add("results", results);
        return o;
    }
}
