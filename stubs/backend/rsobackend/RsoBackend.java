package rsobackend;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's backend servers, which cannot be had: one small HTTP server on a free
 * loopback port that answers every script the app calls, for the tests and the start command.
 * The app's hosts are pointed here by rewriting the scheme, host and port of HitRequest's client;
 * the path is kept, and the server dispatches on its last segment (walkin_form.php by its folder
 * too). State is in memory, seeded from seed.json (State), and changed by the requests (Handlers,
 * BeatHandlers): what one screen sends the next one reads. Every reply is HTTP 200 with a JSON
 * object carrying string "status" and "message", except the version text file and uploaded files
 * (served under /uploads/, the image links of the replies).
 */
public class RsoBackend {

    /** One request as the handlers see it: the JSON body (the "all_data" part of a multipart body) and the file parts. */
    public static class Request {
        public String script, method, query = "";
        public JsonObject body = new JsonObject();
        public final Map<String, String> texts = new LinkedHashMap<>();
        public final Map<String, State.Upload> files = new LinkedHashMap<>();
    }

    /** Thrown by a handler to answer at once with the given reply (a refused request). */
    public static class Reject extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final JsonObject reply;

        public Reject(JsonObject reply) {
            super(reply.toString(), null, false, false);
            this.reply = reply;
        }
    }

    private final State state = new State();
    private final Map<String, Function<Request, JsonObject>> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public RsoBackend() {
        Handlers h = new Handlers(state, this);
        BeatHandlers b = new BeatHandlers(state, h);
        routes.put("login_rso.php", h::login);
        routes.put("logout.php", h::logout);
        routes.put("forgot_password.php", h::forgotPassword);
        routes.put("update_token_rso.php", h::updateToken);
        routes.put("change_password.php", h::changePassword);
        routes.put("distributor_list.php", h::distributorList);
        routes.put("ticket_subject.php", h::ticketSubject);
        routes.put("store_list.php", h::storeList);
        routes.put("product_list.php", h::productList);
        routes.put("category.php", h::category);
        routes.put("rso_scheme.php", h::schemes);
        routes.put("city_list.php", h::cityList);
        routes.put("group_list_pjp.php", h::groupList);
        routes.put("sku_list.php", h::skuList);
        routes.put("dashboard.php", h::dashboard);
        routes.put("notification_list.php", h::notificationList);
        routes.put("stock_in_hand.php", h::stockInHand);
        routes.put("create_store.php", h::createStore);
        routes.put("update_store.php", h::updateStore);
        routes.put("shared_message.php", h::sharedMessage);
        routes.put("update_distributor_ad.php", h::updateDistributorAd);
        routes.put("value_transfer_activity_new.php", h::vtrNew);
        routes.put("create_rso_ticket.php", h::createTicket);
        routes.put("rso_tickets.php", h::tickets);
        routes.put("retailer_po.php", h::bills);
        routes.put("retailer_po_details.php", h::billDetails);
        routes.put("caught_exception.php", h::caughtException);
        routes.put("json", h::geocode);
        routes.put("visits.php", b::visits);
        routes.put("beat_plan.php", b::beatPlan);
        routes.put("store_list_pjp.php", b::todayBeat);
        routes.put("beat_plan_pjp.php", b::beatPlanPjp);
        routes.put("mark_complete.php", r -> b.markComplete(r, false));
        routes.put("mark_complete_pjp.php", r -> b.markComplete(r, true));
        routes.put("group_date_wise.php", b::calendar);
        routes.put("list_pjp.php", b::groupStores);
        routes.put("update_group_date.php", b::updateGroupDate);
        routes.put("recent_update_inventory.php", b::recentInventory);
        routes.put("recent_update_inventory_pjp.php", b::recentInventory);
        routes.put("update_inventory.php", r -> b.updateInventory(r, false));
        routes.put("update_inventory_pjp.php", r -> b.updateInventory(r, true));
        routes.put("no_updation.php", r -> b.noUpdation(r, false));
        routes.put("no_updation_pjp.php", r -> b.noUpdation(r, true));
        routes.put("update_inventory_detail.php", b::inventoryDetail);
        routes.put("beat_merchandise.php", r -> b.merchandise(r, false));
        routes.put("beat_merchandise_pjp.php", r -> b.merchandise(r, true));
        routes.put("stock_reorder_data.php", b::orderList);
        routes.put("stock_reorder_data_pjp.php", b::orderList);
        routes.put("stock_reorder_detail.php", b::orderDetail);
        routes.put("order_logging.php", r -> b.orderLogging(r, false));
        routes.put("order_logging_pjp.php", r -> b.orderLogging(r, true));
        routes.put("beat_add_mom.php", r -> b.addMom(r, false));
        routes.put("beat_add_mom_pjp.php", r -> b.addMom(r, true));
        routes.put("beat_get_mom.php", b::getMoms);
        routes.put("beat_get_mom_pjp.php", b::getMoms);
        routes.put("activity/walkin_form.php", b::walkin);
        routes.put("beatplan/walkin_form.php", b::walkin);
        routes.put("value_transfer_activity.php", b::valueTransfer);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "rso-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The whole in-memory state; lock on it while reading it from another thread. */
    public State state() {
        return state;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] segments = path.split("/");
            String script = segments.length == 0 ? "" : segments[segments.length - 1];
            byte[] in = ex.getRequestBody().readAllBytes();
            if (script.equals("omronrso_version.txt")) {
                synchronized (state) {
                    send(ex, "text/plain; charset=utf-8", state.version.getBytes(StandardCharsets.UTF_8), 200);
                }
                return;
            }
            if (segments.length >= 2 && segments[segments.length - 2].equals("uploads")) {
                State.Upload file;
                synchronized (state) {
                    file = state.uploads.get(script);
                }
                if (file == null) send(ex, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), 404);
                else send(ex, file.contentType, file.bytes, 200);
                return;
            }
            if (script.equals("walkin_form.php") && segments.length >= 2) {
                script = segments[segments.length - 2] + "/" + script;
            }
            JsonObject reply;
            synchronized (state) {
                Request r = read(ex, script, in);
                Function<Request, JsonObject> route = routes.get(script);
                try {
                    reply = route == null ? Handlers.reply("0", "Unknown script " + script) : route.apply(r);
                } catch (Reject reject) {
                    reply = reject.reply;
                } catch (RuntimeException e) {
                    reply = Handlers.reply("0", "Server error: " + e);
                }
                // The VTR tab hands store_list's "data" to its adapter whatever the status.
                if (script.equals("store_list.php") && !reply.has("data")) reply.add("data", new com.google.gson.JsonArray());
            }
            send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8), 200);
        } catch (Exception e) {
            JsonObject reply = Handlers.reply("0", "Server error: " + e);
            send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8), 200);
        }
    }

    private Request read(HttpExchange ex, String script, byte[] in) {
        Request r = new Request();
        r.script = script;
        r.method = ex.getRequestMethod();
        if (ex.getRequestURI().getRawQuery() != null) {
            r.query = URLDecoder.decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(in, m.group(1), r);
            r.body = parse(r.texts.getOrDefault("all_data", ""));
        } else if (in.length > 0) {
            r.body = parse(new String(in, StandardCharsets.UTF_8));
        }
        JsonObject log = new JsonObject();
        log.addProperty("script", script);
        log.addProperty("method", r.method);
        log.addProperty("path", ex.getRequestURI().toString());
        log.add("body", r.body.deepCopy());
        JsonObject files = new JsonObject();
        for (Map.Entry<String, State.Upload> f : r.files.entrySet()) files.addProperty(f.getKey(), f.getValue().id);
        log.add("files", files);
        log.addProperty("time", State.now());
        state.requests.add(log);
        return r;
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** Splits a multipart/form-data body on its boundary: text parts into texts, parts with a filename into files. */
    private void multipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = header(headers, "content-disposition", ";\\s*name=\"([^\"]*)\"");
            String filename = header(headers, "content-disposition", "filename=\"([^\"]*)\"");
            if (filename == null) {
                r.texts.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                String contentType = header(headers, "content-type", "(?i)content-type:\\s*(.+)");
                r.files.put(name, state.addUpload(name, filename, contentType == null ? "application/octet-stream" : contentType.trim(), content));
            }
            pos = next;
        }
    }

    private static String header(String headers, String name, String regex) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith(name)) {
                Matcher m = Pattern.compile(regex).matcher(line);
                if (m.find()) return m.group(1);
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, String type, byte[] bytes, int code) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the stand-in and prints its port, to try it by hand (curl). */
    public static void main(String[] args) throws Exception {
        RsoBackend backend = new RsoBackend();
        backend.start();
        System.out.println("RsoBackend on http://127.0.0.1:" + backend.port() + "/");
    }
}
