/*
 * Keeps a user's field work in the shared State: visits, check-ins that open a beat plan per user,
 * store and day, the next-month beat calendar, and the four store-visit sections. Every handler
 * first calls h.auth to get the user, then reads the Request body and adds or changes JsonObjects
 * in State lists. A check-in (beatPlan or beatPlanPjp) must come before any section submit,
 * because plan() looks up the returned beatplan_id. Sections turn their status from "0" to "1".
 * markComplete accepts the plan only when all four are "1", and a completed plan refuses further
 * section submits.
 */
package rsobackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import rsobackend.RsoBackend.Reject;
import rsobackend.RsoBackend.Request;

import static rsobackend.Handlers.done;
import static rsobackend.Handlers.list;
import static rsobackend.Handlers.need;
import static rsobackend.Handlers.pick;
import static rsobackend.Handlers.reject;
import static rsobackend.Handlers.rel;
import static rsobackend.Handlers.reply;
import static rsobackend.State.s;

/**
 * Visits, attendance and beat plans (store list and today's PJP), the beat calendar, and the store
 * visit's sections. A check-in makes a beat plan with four section statuses "0" (update inventory,
 * order logging, merchandise, MoM) and value_transfer_activity "0"; each section's submit turns its
 * status to "1" (merchandise once all five categories are in); mark_complete closes the plan once
 * all four are "1".
 */
public class BeatHandlers {

    /**
     * Order only sets the order of keys in planReply; markComplete needs every one of these to be
     * "1", while value_transfer_activity is not among them and is never required.
     */
    static final String[] SECTIONS = {"update_inventory_status", "order_logging_status", "merchandise_status", "mom_status"};
    /**
     * merchandise() sets merchandise_status once the plan holds one audit per entry, so adding a
     * category here raises the count needed to finish that section.
     */
    static final String[] MERCHANDISE = {"POP/POSM", "GSB", "Demo Unit", "Product Shelf", "Shop Contest"};

    /**
     * Shared with the other handler classes, so records written here (plans, orders, stock) are
     * what their lookups and lists read back.
     */
    private final State st;
    private final Handlers h;

    BeatHandlers(State st, Handlers h) {
        this.st = st;
        this.h = h;
    }

    /**
     * For Distributor and AD the code must belong to the signed-in user, else reply "0". Office
     * and other visits carry no code or name. Any other visit_type is refused.
     */
    JsonObject visits(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        String type = need(r, "visit_type");
        JsonObject v = new JsonObject();
        // The visit id is drawn from st.next before the type is checked, so a refused request
        // still asks State for an id.
        v.addProperty("visit_id", st.next("V"));
        v.addProperty("rso_code", s(u, "rso_code"));
        v.addProperty("visit_type", type);
        if (type.equals("Distributor")) {
            JsonObject d = st.distributor(need(r, "distributor_code"));
            if (d == null || !s(d, "rso_code").equals(s(u, "rso_code"))) return reply("0", "Distributor not found");
            v.addProperty("code", s(d, "distributor_code"));
            v.addProperty("name", s(d, "distributor_name"));
        } else if (type.equals("AD")) {
            JsonObject a = st.ad(need(r, "ad_code"));
            if (a == null || !s(a, "rso_code").equals(s(u, "rso_code"))) return reply("0", "AD not found");
            v.addProperty("code", s(a, "ad_code"));
            v.addProperty("name", s(a, "ad_name"));
        } else if (!type.equals("office") && !type.equals("other")) {
            return reply("0", "Invalid visit type");
        }
        v.addProperty("remarks", s(r.body, "remarks"));
        v.addProperty("other_type", s(r.body, "other_type"));
        v.addProperty("retry", s(r.body, "retry"));
        v.addProperty("date", State.today());
        v.addProperty("date_time", State.now());
        st.visits.add(v);
        return done("Visit marked successfully");
    }

    // ---- check-in ----

    /** Today's open plan of this user for this store (or attendance type), or null. */
    private JsonObject openPlan(JsonObject u, JsonObject store, String status, String uniqueTranId) {
        // A plan counts as open only on today's date and while completed is "0", so yesterday's
        // unfinished plan is never reused and a new one is made.
        for (JsonObject p : State.filter(st.beatPlans, "rso_code", s(u, "rso_code"))) {
            // unique_tran_id is "" for store-list and attendance check-ins and the PJP row's id
            // otherwise, so the same store gets separate plans from the two routes. Status is
            // compared only when store is null, which means attendance; a store check-in with a
            // different status reuses the open plan.
            if (s(p, "date").equals(State.today()) && s(p, "completed").equals("0")
                    && s(p, "retailer_id").equals(s(store, "store_id")) && s(p, "unique_tran_id").equals(uniqueTranId)
                    && (store != null || s(p, "status").equalsIgnoreCase(status))) {
                return p;
            }
        }
        return null;
    }

    /** Today's open plan of this user for this store (or attendance type), or a new one. */
    private JsonObject checkIn(JsonObject u, Request r, JsonObject store, String status, String uniqueTranId) {
        // A reused plan is returned unchanged, so remark, location and files from a repeat
        // check-in are dropped.
        JsonObject open = openPlan(u, store, status, uniqueTranId);
        if (open != null) return open;
        JsonObject p = new JsonObject();
        p.addProperty("beatplan_id", st.next("BP"));
        p.addProperty("rso_code", s(u, "rso_code"));
        p.addProperty("retailer_id", s(store, "store_id"));
        p.addProperty("retailer_name", s(store, "retailer_name"));
        p.addProperty("unique_tran_id", uniqueTranId);
        // pjp is "1" only when the check-in came through a PJP row; an empty id means store list
        // or attendance.
        p.addProperty("pjp", uniqueTranId.isEmpty() ? "0" : "1");
        p.addProperty("status", status);
        p.addProperty("remark", s(r.body, "remark"));
        // Location is read from the body keys latitudee and longitudee, spelled as shown; latitude
        // and longitude in the body are not read.
        p.addProperty("latitude", s(r.body, "latitudee"));
        p.addProperty("longitude", s(r.body, "longitudee"));
        p.addProperty("devi", s(r.body, "devi"));
        p.addProperty("retry", s(r.body, "retry"));
        p.add("files", Handlers.fileIds(r));
        p.addProperty("date", State.today());
        p.addProperty("date_time", State.now());
        // Each new plan starts with every section "0" and empty merchandise and no_updation
        // arrays, which merchandise() and noUpdation() append to.
        for (String section : SECTIONS) p.addProperty(section, "0");
        p.addProperty("value_transfer_activity", "0");
        p.addProperty("completed", "0");
        p.addProperty("completed_at", "");
        p.add("merchandise", new JsonArray());
        p.add("no_updation", new JsonArray());
        st.beatPlans.add(p);
        return p;
    }

    /** The check-in reply: the plan's six keys at the top level. */
    private static JsonObject planReply(String status, String text, JsonObject plan) {
        // data repeats the message text, and the section values come from the plan, so a reused
        // plan tells the screen which sections are already done.
        JsonObject o = reply(status, text);
        o.addProperty("data", text);
        for (String section : SECTIONS) o.addProperty(section, s(plan, section));
        o.addProperty("beatplan_id", s(plan, "beatplan_id"));
        o.addProperty("value_transfer_activity", s(plan, "value_transfer_activity"));
        return o;
    }

    JsonObject beatPlan(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        String status = s(r.body, "status").trim();
        // These three statuses, matched without regard to case, make a plan with no store and skip
        // retailer_id entirely. For example " training " is trimmed and matches Training.
        boolean attendanceOnly = status.equalsIgnoreCase("Week off") || status.equalsIgnoreCase("Head office")
                || status.equalsIgnoreCase("Training");
        if (attendanceOnly) {
            JsonObject plan = checkIn(u, r, null, status, "");
            return planReply("2", "Attendance marked: " + status, plan);
        }
        JsonObject store = h.ownStore(u, need(r, "retailer_id"));
        // An empty status is stored as "Non Beat Store". Success here is "2", the reverse of
        // beatPlanPjp.
        JsonObject plan = checkIn(u, r, store, status.isEmpty() ? "Non Beat Store" : status, "");
        return planReply("2", "Thank you for visiting " + s(store, "retailer_name"), plan);
    }

    JsonObject todayBeat(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        JsonArray data = new JsonArray();
        // Lists only the user's PJP rows dated today and joins each to its store for name,
        // locality and coordinates. A row whose store is missing still appears, with those fields
        // filled from s() on a null store.
        for (JsonObject row : State.filter(st.pjp, "rso_code", s(u, "rso_code"))) {
            if (!s(row, "date").equals(State.today())) continue;
            JsonObject store = st.store(s(row, "store_id"));
            JsonObject o = pick(row, "store_id", "status", "id", "date", "unique_tran_id");
            o.addProperty("retailer_name", s(store, "retailer_name"));
            o.addProperty("locality", s(store, "locality"));
            o.addProperty("latitude", s(store, "latitude"));
            o.addProperty("longitude", s(store, "longitude"));
            data.add(o);
        }
        // An empty day is answered with "2" and no list.
        if (data.size() == 0) return reply("2", "No beat planned for today");
        return list("Today's beat", data);
    }

    /**
     * Success is "1" here (the caller's codes are the reverse of beat_plan's); every reply carries
     * "data". The check-in marks the PJP row visited ("done"); a visited store opens its open plan
     * again, and is refused once that plan is completed.
     */
    JsonObject beatPlanPjp(Request r) {
        // Each Reject thrown inside, including those from auth and ownStore, gets its message
        // copied into "data" and is thrown again, so callers of this script always find data.
        try {
            JsonObject u = h.auth(r, "rso_code", true);
            JsonObject store = h.ownStore(u, need(r, "retailer_id"));
            JsonObject row = State.find(st.pjp, "unique_tran_id", need(r, "unique_tran_id"));
            // The row must exist and match both the store and the user. Its date is not compared
            // here.
            if (row == null || !s(row, "store_id").equals(s(store, "store_id")) || !s(row, "rso_code").equals(s(u, "rso_code"))) {
                throw reject("0", "This store is not in today's beat");
            }
            String status = s(r.body, "status").trim();
            if (status.isEmpty()) status = "Beat Store";
            // A row marked done is let through only while today's plan for it is still open.
            // Because openPlan ignores status for stores, any status reopens it; once that plan is
            // completed, or it was made on another day, the reply is "2".
            if (s(row, "status").equals("done") && openPlan(u, store, status, s(row, "unique_tran_id")) == null) {
                throw reject("2", "Beat already completed for this store");
            }
            JsonObject plan = checkIn(u, r, store, status, s(row, "unique_tran_id"));
            // The row is marked done at check-in, not at completion, so todayBeat shows it visited
            // as soon as the plan opens.
            row.addProperty("status", "done");
            return planReply("1", "Thank you for visiting " + s(store, "retailer_name"), plan);
        } catch (Reject e) {
            e.reply.addProperty("data", s(e.reply, "message"));
            throw e;
        }
    }

    JsonObject markComplete(Request r, boolean pjp) {
        JsonObject u = h.auth(r, "rso_code", true);
        // allowClosed is true so that an already completed plan gets a plain "0" reply here rather
        // than a Reject from plan().
        JsonObject plan = plan(r, u, pjp, true);
        if (s(plan, "completed").equals("1")) return reply("0", "Beat plan already completed");
        // One section still "0" blocks completion, and nothing is written. For example a plan with
        // inventory, order and MoM done but only four of the five merchandise audits is refused.
        for (String section : SECTIONS) {
            if (!s(plan, section).equals("1")) return reply("0", "Complete all sections before marking the beat complete");
        }
        plan.addProperty("completed", "1");
        plan.addProperty("completed_at", State.now());
        // Sets the PJP row to done again; check-in has usually done this already, and a missing
        // row is skipped silently.
        if (pjp) {
            JsonObject row = State.find(st.pjp, "unique_tran_id", s(plan, "unique_tran_id"));
            if (row != null) row.addProperty("status", "done");
        }
        return done("Beat plan marked complete");
    }

    /**
     * The beat plan named by beatplan_id: the user's, for the retailer_id when one is sent, and
     * (unless allowClosed) still open. Either kind (store list or PJP): the inventory submit
     * screen and the MoM "no update" always call the plain script.
     */
    private JsonObject plan(Request r, JsonObject u, boolean pjp, boolean allowClosed) {
        // Throws a Reject with "0" when the id is unknown or belongs to another user; callers do
        // not check for null.
        JsonObject plan = st.beatPlan(need(r, "beatplan_id"));
        if (plan == null || !s(plan, "rso_code").equals(s(u, "rso_code"))) {
            throw reject("0", "Beat plan not found");
        }
        // retailer_id is optional: an empty one skips the store check, a different one is refused.
        String retailer = s(r.body, "retailer_id");
        if (!retailer.isEmpty() && !retailer.equals(s(plan, "retailer_id"))) throw reject("0", "Beat plan is for another store");
        if (!allowClosed && s(plan, "completed").equals("1")) throw reject("0", "Beat plan already completed");
        return plan;
    }

    // ---- beat calendar ----

    private static List<String> groups(JsonObject u) {
        List<String> out = new java.util.ArrayList<>();
        // The user record must hold a beat_groups array of strings; the result is a fresh list
        // used only for contains checks.
        for (JsonElement g : u.getAsJsonArray("beat_groups")) out.add(g.getAsString());
        return out;
    }

    /** Next month's rows: the month the screen offers to reschedule ("Reschedule Beat For <next month>"). */
    JsonObject calendar(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        // YearMonth prints as yyyy-MM, so only calendar rows whose date string starts with that
        // prefix, meaning ISO dates in the coming month, are returned.
        String month = java.time.YearMonth.now().plusMonths(1).toString();
        JsonArray data = new JsonArray();
        for (JsonObject row : State.filter(st.calendar, "rso_code", s(u, "rso_code"))) {
            if (!s(row, "date").startsWith(month)) continue;
            data.add(pick(row, "date", "beat_group", "new_beat", "is_requested", "confirmation_status"));
        }
        // No rows for next month gives "2", which the screen reads as no calendar.
        if (data.size() == 0) return reply("2", "No beat calendar found");
        return list("Beat calendar", data);
    }

    JsonObject groupStores(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        String group = need(r, "group");
        // Only the user's own beat groups may be listed. A known group with no matching stores
        // still returns an empty list, not an error.
        if (!groups(u).contains(group)) return reply("0", "Beat group not found");
        JsonArray data = new JsonArray();
        for (JsonObject store : State.filter(st.stores, "rso_code", s(u, "rso_code"))) {
            if (!s(store, "beat_name").equals(group)) continue;
            JsonObject o = pick(store, "retailer_name", "locality");
            o.addProperty("beat_group", group);
            data.add(o);
        }
        return list("Stores of " + group, data);
    }

    JsonObject updateGroupDate(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        String oldDate = need(r, "old_date");
        String oldGroup = need(r, "old_group");
        String newGroup = need(r, "new_group");
        JsonObject row = null;
        // Keeps the last row with that date, so if the calendar holds two rows for one day the
        // later one is changed.
        for (JsonObject c : State.filter(st.calendar, "rso_code", s(u, "rso_code"))) {
            if (s(c, "date").equals(oldDate)) row = c;
        }
        // Checks run in this order and the first failure is returned, so a wrong date is reported
        // before a wrong group.
        if (row == null) return reply("0", "No beat planned on " + oldDate);
        if (!s(row, "beat_group").equals(oldGroup)) return reply("0", "Beat group does not match the calendar");
        if (!groups(u).contains(newGroup)) return reply("0", "Beat group not found");
        if (newGroup.equals(oldGroup)) return reply("0", "Please select a different beat group");
        // Only one pending change per date: is_requested stays "1", so a second request for the
        // same date is refused.
        if (s(row, "is_requested").equals("1")) return reply("0", "A change is already requested for this date");
        row.addProperty("new_beat", newGroup);
        // new_date is stored as sent and is not checked or required.
        row.addProperty("new_date", s(r.body, "new_date"));
        row.addProperty("is_requested", "1");
        row.addProperty("confirmation_status", "Pending");
        return done("Beat change requested");
    }

    // ---- store visit: update inventory ----

    JsonObject recentInventory(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        JsonObject store = h.ownStore(u, need(r, "store_id"));
        JsonObject last = null;
        // Inventories are appended as submitted, so the last match is this store's latest
        // submission.
        for (JsonObject i : State.filter(st.inventories, "retailer_id", s(store, "store_id"))) last = i;
        if (last == null) return reply("0", "No inventory updated yet for this store");
        JsonArray subdata = new JsonArray();
        for (JsonElement line : last.getAsJsonArray("lines")) {
            JsonObject o = pick(line.getAsJsonObject(), "id", "model", "price", "product_category", "quantity", "status", "total");
            // Each line is tagged with its submission's tran id so the screen can ask
            // inventoryDetail for it.
            o.addProperty("update_inventory_tran_id", s(last, "update_inventory_tran_id"));
            subdata.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("system_req_date", s(last, "system_req_date"));
        data.add("subdata", subdata);
        JsonObject o = reply("1", "Last inventory");
        o.add("data", data);
        return o;
    }

    /** The parallel arrays of an inventory or order body, checked: same length, known models, whole positive quantities and prices. */
    private JsonArray[] lines(Request r, String... keys) {
        // keys are read by position: the first array holds models, the second quantities, the
        // third prices, and every array must be present, non-empty and the same length as the
        // first.
        JsonArray[] arrays = new JsonArray[keys.length];
        for (int i = 0; i < keys.length; i++) {
            JsonElement e = r.body.get(keys[i]);
            if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) throw reject("0", "Please add at least one product");
            arrays[i] = e.getAsJsonArray();
            if (arrays[i].size() != arrays[0].size()) throw reject("0", "Product lines are incomplete");
        }
        for (int i = 0; i < arrays[0].size(); i++) {
            if (st.product(arrays[0].get(i).getAsString()) == null) throw reject("0", "Unknown model " + arrays[0].get(i).getAsString());
            try {
                // The quantity Reject is not a NumberFormatException, so it passes the catch. "0"
                // and "-1" give the zero message, while "2.5" or "" give the whole-numbers
                // message.
                if (Integer.parseInt(arrays[1].get(i).getAsString()) <= 0) throw reject("0", "Quantity must be more than zero");
                // Price only has to parse as an int; zero or negative prices are accepted.
                Integer.parseInt(arrays[2].get(i).getAsString());
            } catch (NumberFormatException e) {
                throw reject("0", "Quantity and price must be whole numbers");
            }
        }
        return arrays;
    }

    JsonObject updateInventory(Request r, boolean pjp) {
        JsonObject u = h.auth(r, "rso_code", true);
        // The plan must be open (allowClosed false), so a completed plan refuses new inventory.
        JsonObject plan = plan(r, u, pjp, false);
        JsonArray[] a = lines(r, "models", "quantity", "price");
        JsonObject inv = new JsonObject();
        inv.addProperty("update_inventory_tran_id", st.next("UI"));
        inv.addProperty("rso_code", s(u, "rso_code"));
        inv.addProperty("beatplan_id", s(plan, "beatplan_id"));
        inv.addProperty("unique_tran_id", s(plan, "unique_tran_id"));
        inv.addProperty("retailer_id", s(plan, "retailer_id"));
        inv.addProperty("system_req_date", State.now());
        inv.addProperty("sale_proof", rel(r.files.get("sale_proof")));
        JsonArray lines = new JsonArray();
        for (int i = 0; i < a[0].size(); i++) {
            String model = a[0].get(i).getAsString();
            int qty = Integer.parseInt(a[1].get(i).getAsString());
            int price = Integer.parseInt(a[2].get(i).getAsString());
            JsonObject line = new JsonObject();
            line.addProperty("id", st.next("UIL"));
            line.addProperty("model", model);
            line.addProperty("price", String.valueOf(price));
            line.addProperty("product_category", st.categoryOf(st.product(model)));
            line.addProperty("quantity", String.valueOf(qty));
            line.addProperty("status", "Updated");
            // Line total is quantity times price as an int, for example 3 × 1500 gives "4500".
            line.addProperty("total", String.valueOf(qty * price));
            lines.add(line);
            JsonObject stock = null;
            // Finds the last stock record for this store and model, or creates one. A model listed
            // twice in one submission ends with the later line's quantity.
            for (JsonObject k : State.filter(st.stock, "retailer_code", s(plan, "retailer_id"))) {
                if (s(k, "model").equals(model)) stock = k;
            }
            if (stock == null) {
                stock = new JsonObject();
                stock.addProperty("id", st.next("STK"));
                stock.addProperty("retailer_code", s(plan, "retailer_id"));
                stock.addProperty("model", model);
                st.stock.add(stock);
            }
            // The count replaces the stored qty instead of adding to it, and txn_id points at the
            // submission that set it.
            stock.addProperty("qty", String.valueOf(qty));
            stock.addProperty("txn_id", s(inv, "update_inventory_tran_id"));
        }
        inv.add("lines", lines);
        st.inventories.add(inv);
        plan.addProperty("update_inventory_status", "1");
        return done("Inventory updated successfully");
    }

    JsonObject noUpdation(Request r, boolean pjp) {
        JsonObject u = h.auth(r, "rso_code", true);
        // allowClosed is true, so a section can be marked "no update" even after the plan is
        // completed.
        JsonObject plan = plan(r, u, pjp, true);
        String type = need(r, "type");
        // Only inventory, order logging and MoM can be skipped this way; merchandise has no such
        // type and must be done through merchandise().
        String section = type.equals("Update_inventory") ? "update_inventory_status"
                : type.equals("order_logging") ? "order_logging_status" : type.equals("mom") ? "mom_status" : null;
        if (section == null) return reply("0", "Invalid type");
        // A section already "1", whether by a real submit or an earlier skip, is refused, so each
        // skip is recorded at most once.
        if (s(plan, section).equals("1")) return reply("0", "Status already marked successfully.");
        plan.addProperty(section, "1");
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.addProperty("remarks", s(r.body, "remarks"));
        entry.addProperty("date_time", State.now());
        plan.getAsJsonArray("no_updation").add(entry);
        return done("Status marked successfully");
    }

    JsonObject inventoryDetail(Request r) {
        h.auth(r, "rso_code", true);
        JsonObject inv = State.find(st.inventories, "update_inventory_tran_id", need(r, "tran_id"));
        // Replies "No Data" when the id is unknown or the inventory's rso_code differs from the
        // one in the request body.
        if (inv == null || !s(inv, "rso_code").equals(s(r.body, "rso_code"))) return reply("0", "No Data");
        JsonArray data = new JsonArray();
        for (JsonElement line : inv.getAsJsonArray("lines")) data.add(pick(line.getAsJsonObject(), "model", "quantity"));
        return list("Inventory detail", data);
    }

    // ---- store visit: merchandise ----

    JsonObject merchandise(Request r, boolean pjp) {
        JsonObject u = h.auth(r, "rso_code", true);
        JsonObject plan = plan(r, u, pjp, false);
        String category = need(r, "merchandise_category");
        if (!List.of(MERCHANDISE).contains(category)) return reply("0", "Invalid merchandise category");
        String remarks = need(r, "remarks");
        // Shop Contest alone needs both photos, named image and image2, each with at least one
        // byte.
        if (category.equals("Shop Contest") && (!r.files.containsKey("image") || !r.files.containsKey("image2")
                || r.files.get("image").bytes.length == 0 || r.files.get("image2").bytes.length == 0)) {
            return reply("0", "Please take both shop contest photos");
        }
        JsonArray audits = plan.getAsJsonArray("merchandise");
        // Walks backwards so that removing an index does not skip the element that moves into it;
        // this leaves at most one audit per category.
        for (int i = audits.size() - 1; i >= 0; i--) {
            if (s(audits.get(i).getAsJsonObject(), "merchandise_category").equals(category)) audits.remove(i);
        }
        JsonObject audit = new JsonObject();
        audit.addProperty("merchandise_category", category);
        audit.addProperty("remarks", remarks);
        audit.add("files", Handlers.fileIds(r));
        audit.addProperty("date_time", State.now());
        audits.add(audit);
        // Because each category is kept once, a size of five means all five categories are in.
        // Resubmitting GSB replaces it and leaves the count unchanged.
        if (audits.size() == MERCHANDISE.length) plan.addProperty("merchandise_status", "1");
        return done(category + " audit submitted");
    }

    // ---- store visit: orders ----

    JsonObject orderList(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        JsonObject store = h.ownStore(u, need(r, "retailer_id"));
        List<JsonObject> mine = State.filter(st.orders, "retailer_id", s(store, "store_id"));
        // Orders are appended as logged, so reversing lists the newest first.
        Collections.reverse(mine);
        JsonArray data = new JsonArray();
        for (JsonObject o : mine) {
            JsonObject row = pick(o, "request_date", "order_logging_tran_id", "po_no", "po_date", "date_time", "po_value",
                    "image_link", "status", "beatplan_id", "scheme_id", "scheme_name", "slab_id", "slab_name");
            // The stored relative path is turned into a full link through h.url before it is sent.
            row.addProperty("image_link", h.url(s(o, "image_link")));
            data.add(row);
        }
        // No orders is answered with done, not an error status, so the screen shows the message
        // rather than a failure.
        if (data.size() == 0) return done("No orders found for this store");
        return list("Order list", data);
    }

    JsonObject orderDetail(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        JsonObject order = State.find(st.orders, "order_logging_tran_id", need(r, "tran_id"));
        // An unknown id or another user's order is answered with done("No Data"), not an error
        // status.
        if (order == null || !s(order, "rso_code").equals(s(u, "rso_code"))) return done("No Data");
        JsonArray data = new JsonArray();
        for (JsonElement line : order.getAsJsonArray("lines")) {
            data.add(pick(line.getAsJsonObject(), "model", "quantity", "price", "value", "price_remarks"));
        }
        return list("Order detail", data);
    }

    JsonObject orderLogging(Request r, boolean pjp) {
        JsonObject u = h.auth(r, "rso_code", true);
        JsonObject plan = plan(r, u, pjp, false);
        // Lines are checked before the supplier, so bad products are reported first.
        JsonArray[] a = lines(r, "models", "quantity", "price");
        String poNo = need(r, "po_no");
        String supplierCode = need(r, "distributor_id");
        // po_no chooses which list distributor_id is looked up in: "distributor" or "ad". Any
        // other value, or a supplier of another user, gives "0".
        JsonObject supplier = poNo.equals("distributor") ? st.distributor(supplierCode) : poNo.equals("ad") ? st.ad(supplierCode) : null;
        if (supplier == null || !s(supplier, "rso_code").equals(s(u, "rso_code"))) return reply("0", "Please select a distributor or AD");
        String schemeId = s(r.body, "scheme_id");
        String slabId = s(r.body, "slab_id");
        // A scheme is optional, but once scheme_id is sent the slab_id must be one of that
        // scheme's slabs. An unknown scheme leaves slabFound false and is refused.
        if (!schemeId.isEmpty()) {
            JsonObject scheme = State.find(st.schemes, "id", schemeId);
            boolean slabFound = false;
            if (scheme != null) {
                for (JsonElement slab : scheme.getAsJsonArray("slab")) slabFound |= s(slab.getAsJsonObject(), "id").equals(slabId);
            }
            if (!slabFound) return reply("0", "Please select a valid scheme and slab");
        }
        // price_remarks is an optional array matched to lines by index; a missing, shorter or null
        // entry, or an empty string, is stored as "-".
        JsonArray remarks = r.body.has("price_remarks") && r.body.get("price_remarks").isJsonArray()
                ? r.body.getAsJsonArray("price_remarks") : new JsonArray();
        JsonObject order = new JsonObject();
        order.addProperty("order_logging_tran_id", st.next("OL"));
        order.addProperty("rso_code", s(u, "rso_code"));
        order.addProperty("retailer_id", s(plan, "retailer_id"));
        order.addProperty("beatplan_id", s(plan, "beatplan_id"));
        order.addProperty("unique_tran_id", s(plan, "unique_tran_id"));
        order.addProperty("request_date", State.today());
        order.addProperty("po_no", poNo);
        order.addProperty("po_date", State.today());
        order.addProperty("date_time", State.now());
        order.addProperty("image_link", rel(r.files.get("sale_proof")));
        order.addProperty("status", "Pending");
        order.addProperty("scheme_id", schemeId);
        order.addProperty("scheme_name", s(r.body, "scheme_name"));
        order.addProperty("slab_id", slabId);
        order.addProperty("slab_name", s(r.body, "slab"));
        order.addProperty("distributor_id", supplierCode);
        order.addProperty("distributor_name", s(r.body, "distributor_name"));
        order.addProperty("distributor_email", s(r.body, "distributor_email"));
        JsonArray lines = new JsonArray();
        long total = 0;
        for (int i = 0; i < a[0].size(); i++) {
            int qty = Integer.parseInt(a[1].get(i).getAsString());
            int price = Integer.parseInt(a[2].get(i).getAsString());
            JsonObject line = new JsonObject();
            line.addProperty("model", a[0].get(i).getAsString());
            line.addProperty("quantity", String.valueOf(qty));
            line.addProperty("price", String.valueOf(price));
            // The multiply is done in long, so for example 40 × 60000 gives "2400000", and
            // po_value sums these over all lines.
            line.addProperty("value", String.valueOf((long) qty * price));
            String remark = i < remarks.size() && !remarks.get(i).isJsonNull() ? remarks.get(i).getAsString() : "";
            line.addProperty("price_remarks", remark.isEmpty() ? "-" : remark);
            lines.add(line);
            total += (long) qty * price;
        }
        order.addProperty("po_value", String.valueOf(total));
        order.add("lines", lines);
        st.orders.add(order);
        plan.addProperty("order_logging_status", "1");
        return done("Order logged successfully");
    }

    // ---- store visit: minutes of meeting ----

    JsonObject addMom(Request r, boolean pjp) {
        JsonObject u = h.auth(r, "rso_code", true);
        // MoM needs an open plan like the other section submits; only the mom text is required.
        JsonObject plan = plan(r, u, pjp, false);
        JsonObject m = new JsonObject();
        m.addProperty("retailer_id", s(plan, "retailer_id"));
        m.addProperty("beatplan_id", s(plan, "beatplan_id"));
        m.addProperty("unique_tran_id", s(plan, "unique_tran_id"));
        m.addProperty("rso_code", s(u, "rso_code"));
        // Every record made here has role RSO and an empty mom1; getMoms returns both fields as
        // stored.
        m.addProperty("role", "RSO");
        m.addProperty("dt", State.now());
        m.addProperty("mom", need(r, "mom"));
        m.addProperty("mom1", "");
        st.moms.add(m);
        plan.addProperty("mom_status", "1");
        return done("MOM submitted successfully");
    }

    JsonObject getMoms(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        JsonObject store = h.ownStore(u, need(r, "retailer_id"));
        List<JsonObject> mine = State.filter(st.moms, "retailer_id", s(store, "store_id"));
        // Newest first, as MoMs are appended when submitted. No MoM is answered with "0".
        Collections.reverse(mine);
        JsonArray data = new JsonArray();
        for (JsonObject m : mine) data.add(pick(m, "role", "dt", "mom", "mom1"));
        if (data.size() == 0) return reply("0", "No MOM found for this store");
        return list("MOM list", data);
    }

    // ---- screens with no caller in the app ----

    /** "1" recorded, "2" not recorded (missing fields), "0" already submitted for that store and date. */
    JsonObject walkin(Request r) {
        h.auth(r, "uniquecode", false);
        String storeId = s(r.body, "store_id");
        String date = s(r.body, "selecteddate");
        // store_id, selecteddate and walkin must all be non-empty, else "2" and nothing is stored.
        if (storeId.isEmpty() || date.isEmpty() || s(r.body, "walkin").isEmpty()) return reply("2", "WalkIns not submitted");
        // Duplicates are keyed by script, store, date and activity_id, so the same body sent to a
        // different script is stored again.
        for (JsonObject w : st.walkins) {
            if (s(w, "form").equals(r.script) && s(w, "store_id").equals(storeId) && s(w, "selecteddate").equals(date)
                    && s(w, "activity_id").equals(s(r.body, "activity_id"))) {
                return reply("0", "You have already submitted");
            }
        }
        // The whole body is kept as sent, plus form (the script name) and a timestamp.
        JsonObject w = r.body.deepCopy();
        w.addProperty("form", r.script);
        w.addProperty("date_time", State.now());
        st.walkins.add(w);
        return reply("1", "WalkIns submitted successfully");
    }

    JsonObject valueTransfer(Request r) {
        JsonObject u = h.auth(r, "rso_code", true);
        // Looks the plan up directly instead of through plan(), so a completed plan is accepted
        // and retailer_id is not compared.
        JsonObject plan = st.beatPlan(need(r, "beatplan_id"));
        if (plan == null || !s(plan, "rso_code").equals(s(u, "rso_code"))) return reply("0", "Beat plan not found");
        JsonObject vtr = r.body.deepCopy();
        // The token field is taken out of the stored copy; every other body field is kept.
        vtr.remove("token");
        vtr.addProperty("vtr_id", st.next("VTR"));
        vtr.add("files", Handlers.fileIds(r));
        vtr.addProperty("date_time", State.now());
        st.vtrs.add(vtr);
        // Sets value_transfer_activity, which check-in replies return; markComplete does not look
        // at it.
        plan.addProperty("value_transfer_activity", "1");
        return done("Value transfer activity submitted");
    }
}
