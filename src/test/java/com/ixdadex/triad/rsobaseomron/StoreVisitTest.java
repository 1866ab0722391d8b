/*
 * Drives the store-visit screen end to end under Robolectric. Each test signs in, checks in at a
 * store by sending the same check-in request the app sends, then opens StoreVisitFragment with a
 * Bundle built from the reply. Helpers click views in the current fragment, pick spinner entries
 * by label, and answer or cancel the camera and gallery activities the app starts. Tests then
 * check the screen (current fragment, green section circles, toasts) and what the server side
 * recorded in the shared `state` object, which is read under a lock on `state`. Mark complete is
 * tested last, since it needs the inventory, order, merchandise and minutes sections all done.
 */
package com.ixdadex.triad.rsobaseomron;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.fragment.IndentFormViewerFragment;
import com.ixdadex.triad.rsobaseomron.fragment.IndentViewFragment;
import com.ixdadex.triad.rsobaseomron.fragment.IntentFormFragment;
import com.ixdadex.triad.rsobaseomron.fragment.IntentFormSubmitFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreAddMom;
import com.ixdadex.triad.rsobaseomron.fragment.StoreMerchandiseFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StorePerformanceFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreUpdateInventoryFormSubmitFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreUpdateInventoryFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreUpdateInventoryViewStockFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreVisitFragment;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import rsobackend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store visit and its sections (inventory, orders, merchandise, MoM, performance, mark complete), against the backend stand-in. */
public class StoreVisitTest extends AppTest {

    /**
     * Runs before every test. It signs in and grants the location, camera and storage permissions
     * that the check-in and photo flows use, on the application object.
     */
    @Before
    public void setUp() throws Exception {
        // `main` is the signed-in activity; every helper below finds its views and started
        // activities through it.
        main = Host.signIn("rso.pune", "Pune@123");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // ---- driving the app ----

    /**
     * Checks in at the store from the Beat tab: beat_plan (store list) or beat_plan_pjp (today's
     * beat) with a fix next to the store, then opens the visit with the Bundle AttendanceFragment
     * (or BeatListFragment) builds from the reply.
     */
    private StoreVisitFragment visit(String storeId, boolean pjp) throws Exception {
        // The check-in starts from the Beat tab, as described above, before the request is built.
        main.findViewById(R.id.navigation_beat).performClick();
        Host.settle();
        // For today's beat the transaction id is "UT", then the date in eight-digit yyyyMMdd form,
        // then the store id. Store-list visits keep it empty, and the order test later checks that
        // this empty value is what reaches order_logging.php.
        String uniqueTranId = pjp ? "UT" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + storeId : "";
        JSONObject body = new JSONObject();
        body.put("rso_code", PreferenceConfigration.getPreference("uniquecode"));
        body.put("retailer_id", storeId);
        // An empty status marks a today's-beat check-in, and "Non Beat Store" marks a visit opened
        // from the store list.
        body.put("status", pjp ? "" : "Non Beat Store");
        body.put("longitudee", 73.8571);
        body.put("latitudee", 18.5209);
        body.put("devi", "0.05 / JM Road");
        body.put("token", UtilityMethods.tokenValue());
        body.put("device", "device");
        // Only the today's-beat request carries the transaction id; the store-list request sends
        // retry "false" in its place.
        if (pjp) body.put("unique_tran_id", uniqueTranId);
        else body.put("retry", "false");
        // A one-slot array lets the anonymous callback hand the reply back to this method. Null
        // means no answer yet, and a failure stores "" so the wait below still ends.
        final String[] reply = new String[1];
        // The flag picks both the script (beat_plan_pjp or beat_plan) and the multipart part name
        // ("file" or "image"). No file is passed with the JSON body.
        HitRequest.forJsonAndFile("all_data", pjp ? "file" : "image", pjp ? "https://loyalty.example/api/rso/beat_plan_pjp.php"
                : "https://loyalty.example/api/rso/beat_plan.php", body.toString(), null, new HitRequestCallBack() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(Request request, IOException e) {
                reply[0] = "";
            }
        });
        // Waits until either callback has run. On failure the reply is "", and the JSONObject
        // parse below throws, so the test fails there rather than hanging.
        Host.waitFor(() -> reply[0] != null);
        JSONObject o = new JSONObject(reply[0]);
        // The server answers "1" for a today's-beat check-in and "2" for a store-list check-in;
        // any other status fails here before a visit opens.
        assertEquals(pjp ? "1" : "2", o.getString("status"));
        // Each section flag in the reply is passed through unchanged, so the circles start in the
        // server's state. The beat plan id goes under s4, which plan() reads later to find the
        // stored plan.
        Bundle b = new Bundle();
        b.putString("s2", storeId);
        b.putString("s3", State.s(state.store(storeId), "retailer_name"));
        b.putString("ui", o.getString("update_inventory_status"));
        b.putString("ol", o.getString("order_logging_status"));
        b.putString("me", o.getString("merchandise_status"));
        b.putString("mom", o.getString("mom_status"));
        b.putString("s4", o.getString("beatplan_id"));
        b.putString("val", o.getString("value_transfer_activity"));
        b.putString("unique_tran_id", uniqueTranId);
        // Tells the visit which list it was opened from: "beatlist" for today's beat, "storelist"
        // otherwise.
        b.putString("action", pjp ? "beatlist" : "storelist");
        StoreVisitFragment f = new StoreVisitFragment();
        f.setArguments(b);
        main.replaceFragment(f, true, "STORE_VISIT", "STORE_VISIT");
        Host.settle();
        return f;
    }

    /**
     * Finds the view in the current fragment's view, not the whole activity, so an id that belongs
     * only to another screen fails the test. It settles after the click so the next step sees the
     * screen the click led to.
     */
    private void click(int id) {
        View v = current().getView().findViewById(id);
        assertNotNull(v);
        v.performClick();
        Host.settle();
    }

    private void select(int spinnerId, String label) {
        select(current().getView(), spinnerId, label);
    }

    /**
     * Walks the spinner's items in order and selects the first match. Model rows are maps, so they
     * match on their model_number entry; any other item matches on its string form. For example,
     * "HEM-7120" matches a map whose model_number is HEM-7120. A label that is absent throws
     * AssertionError instead of leaving the earlier choice in place.
     */
    private void select(View root, int spinnerId, String label) {
        Spinner spinner = root.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            String text = item instanceof java.util.Map ? String.valueOf(((java.util.Map<?, ?>) item).get("model_number")) : String.valueOf(item);
            if (text.equals(label)) {
                spinner.setSelection(i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError(label + " not in spinner");
    }

    /**
     * Sets the text without settling; the value is read when a later click submits the form. The
     * view must be an EditText, or the cast fails.
     */
    private void type(int id, String text) {
        ((EditText) current().getView().findViewById(id)).setText(text);
    }

    private boolean shows(String text) {
        return Host.texts(main).contains(text);
    }

    /**
     * A section counts as done only when its background was created from circle_green; any other
     * background, or one not made from a resource, reads as not done.
     */
    private static boolean green(View section) {
        return shadowOf(section.getBackground()).getCreatedFromResId() == R.drawable.circle_green;
    }

    private View section(int id) {
        return current().getView().findViewById(id);
    }

    /** Answers the camera the app opened with a thumbnail, as the camera app does (no output file asked for). */
    private void answerCamera() {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Intent data = new Intent();
        data.putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        Host.settle();
    }

    /**
     * The click is expected to open the photo chooser dialog; its camera button starts the capture
     * that answerCamera then replies to.
     */
    private void choosePhotoFrom(int id) {
        click(id);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.camera).performClick();
        answerCamera();
    }

    /** The user backs out of the camera the app opened. */
    private void cancelCamera() {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
    }

    private void cancelPhotoFrom(int id) {
        click(id);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        cancelCamera();
    }

    /** Picks the gallery in the photo dialog and answers with a picture of the given size. */
    private void pickPhotoFrom(int id, int width, int height) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "counter.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SupportTest.Gallery.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(SupportTest.Gallery.class, "gallery");
        click(id);
        ShadowDialog.getLatestDialog().findViewById(R.id.phone).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        Host.settle();
    }

    /**
     * Scans from the newest request back to the oldest, so the latest call to the script wins.
     * Returns null when the script was never called, which several tests use to prove nothing was
     * sent. The scan holds the lock on `state`, since the server side shares that object.
     */
    private JsonObject lastRequest(String script) {
        synchronized (state) {
            for (int i = state.requests.size() - 1; i >= 0; i--) {
                if (State.s(state.requests.get(i), "script").equals(script)) return state.requests.get(i);
            }
        }
        return null;
    }

    /**
     * Looks up the stored beat plan by the id the visit was opened with (argument s4), so checks
     * follow the plan this visit belongs to.
     */
    private JsonObject plan(StoreVisitFragment visit) {
        synchronized (state) {
            return state.beatPlan(visit.getArguments().getString("s4"));
        }
    }

    /**
     * Picks the category before the model, because the model label has to be present in the model
     * spinner when select() searches it. A blank qty leaves the field empty for the validation
     * test.
     */
    private void addRow(String category, String model, String qty) {
        select(R.id.product_spinner, category);
        select(R.id.intentform_product_spinner, model);
        type(R.id.intentform_product_qty_edt, qty);
    }

    // ---- update inventory ----

    @Test
    public void updateInventoryAddsRowsAndSubmitsThemWithAPhoto() throws Exception {
        // A store-list visit to ST1001 starts with the inventory circle not green, because of the
        // flag in the check-in reply.
        StoreVisitFragment visit = visit("ST1001", false);
        assertFalse(green(section(R.id.lay_ui)));
        click(R.id.update_inventory);
        assertTrue(current() instanceof StoreUpdateInventoryFragment);
        assertTrue(shows("No inventory updated yet for this store"));

        // update_check chooses the path where rows are entered, as opposed to no_update_check with
        // remarks.
        click(R.id.update_check);
        addRow("BP Monitor", "HEM-7120", "3");
        click(R.id.update_inventory_bt);
        addRow("Nebulizer", "NE-C101", "2");
        click(R.id.update_inventory_bt);
        // hashMaps is a static list on the fragment class, so the rows are counted without a
        // handle to the fragment. Each successful add puts one row in it.
        assertEquals(2, StoreUpdateInventoryFragment.hashMaps.size());

        click(R.id.view_stock_tv);
        assertTrue(current() instanceof StoreUpdateInventoryViewStockFragment);
        assertTrue(shows("HEM-7120") && shows("NE-C101"));
        ViewGroup rows = current().getView().findViewById(R.id.intentform_purchase_listview);
        // Deletes the second row (index 1, NE-C101) on the view-stock screen. Only HEM-7120 with
        // quantity 3 is then submitted, which the saved lines below confirm.
        rows.getChildAt(1).findViewById(R.id.purchase_item_delete).performClick();
        assertFalse(shows("NE-C101"));

        click(R.id.proceed);
        assertTrue(current() instanceof StoreUpdateInventoryFormSubmitFragment);
        // The photo here is added on the submit screen reached through proceed; the next test
        // attaches it on the entry screen instead.
        choosePhotoFrom(R.id.uplaod_purchase);
        assertTrue(shows("Attachment added"));
        click(R.id.submit);

        assertTrue(current() instanceof StoreVisitFragment);
        assertTrue(green(section(R.id.lay_ui)));
        JsonObject plan = plan(visit);
        assertEquals("1", State.s(plan, "update_inventory_status"));
        synchronized (state) {
            JsonObject saved = state.inventories.get(state.inventories.size() - 1);
            assertEquals(1, saved.getAsJsonArray("lines").size());
            assertEquals("HEM-7120", State.s(saved.getAsJsonArray("lines").get(0).getAsJsonObject(), "model"));
            assertEquals("3", State.s(saved.getAsJsonArray("lines").get(0).getAsJsonObject(), "quantity"));
            // sale_proof is stored as "uploads/<name>", and uploads are keyed by the bare name, so
            // the prefix is stripped before the lookup.
            String proof = State.s(saved, "sale_proof").replace("uploads/", "");
            assertTrue(state.uploads.get(proof).bytes.length > 0);
        }

        // Reopening the section loads the saved inventory: the static list holds the one saved row
        // rather than the two added before the delete.
        click(R.id.update_inventory);
        assertTrue(shows("HEM-7120"));
        assertEquals(1, StoreUpdateInventoryFragment.hashMaps.size());
    }

    @Test
    public void theInventoryFormRefusesRowsWithoutModelOrQuantity() throws Exception {
        visit("ST1001", false);
        click(R.id.update_inventory);
        click(R.id.update_check);
        click(R.id.update_inventory_bt);
        assertTrue(shows("Please Select Model"));
        addRow("Thermometer", "MC-246", "");
        click(R.id.update_inventory_bt);
        assertTrue(shows("Please enter Quantity"));
        type(R.id.intentform_product_qty_edt, "0");
        click(R.id.update_inventory_bt);
        assertTrue(shows("Quantity cannot be zero"));
        assertTrue(StoreUpdateInventoryFragment.hashMaps.isEmpty());
    }

    @Test
    public void theInventoryScreenSendsItsCameraPhotoWithItsOwnSubmit() throws Exception {
        StoreVisitFragment visit = visit("ST1002", false);
        click(R.id.update_inventory);
        click(R.id.update_check);
        addRow("BP Monitor", "HEM-7156", "4");
        click(R.id.update_inventory_bt);
        choosePhotoFrom(R.id.uplaod_purchase);
        assertTrue(shows("Attachment added"));
        click(R.id.view_stock_ll);
        click(R.id.submit_inventory_bt);

        assertTrue(current() instanceof StoreVisitFragment);
        assertTrue(green(section(R.id.lay_ui)));
        synchronized (state) {
            JsonObject saved = state.inventories.get(state.inventories.size() - 1);
            assertEquals(State.s(plan(visit), "beatplan_id"), State.s(saved, "beatplan_id"));
            assertEquals("HEM-7156", State.s(saved.getAsJsonArray("lines").get(0).getAsJsonObject(), "model"));
            assertTrue(state.uploads.get(State.s(saved, "sale_proof").replace("uploads/", "")).bytes.length > 0);
        }
    }

    @Test
    public void proceedHandsTodaysBeatTransactionOnToTheSubmitScreen() throws Exception {
        StoreVisitFragment visit = visit("ST1001", true);
        click(R.id.update_inventory);
        click(R.id.update_check);
        addRow("Nebulizer", "NE-C28", "1");
        click(R.id.update_inventory_bt);
        click(R.id.proceed);
        click(R.id.submit);

        assertTrue(current() instanceof StoreVisitFragment);
        assertEquals(visit.getArguments().getString("unique_tran_id"),
                State.s(lastRequest("update_inventory.php").getAsJsonObject("body"), "unique_tran_id"));
        assertEquals("1", State.s(plan(visit), "update_inventory_status"));
    }

    @Test
    public void noUpdateNeedsRemarksAndMarksTheInventorySection() throws Exception {
        StoreVisitFragment visit = visit("ST1001", false);
        click(R.id.update_inventory);
        click(R.id.no_update_check);
        Dialog remarks = ShadowDialog.getLatestDialog();
        remarks.findViewById(R.id.bt_right).performClick();
        assertEquals("Provide remarks", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) remarks.findViewById(R.id.et_remarks)).setText("Stock unchanged since last visit");
        remarks.findViewById(R.id.bt_right).performClick();
        Host.settle();

        assertFalse(remarks.isShowing());
        assertTrue(current() instanceof StoreVisitFragment);
        assertTrue(green(section(R.id.lay_ui)));
        JsonObject plan = plan(visit);
        assertEquals("1", State.s(plan, "update_inventory_status"));
        JsonObject entry = plan.getAsJsonArray("no_updation").get(0).getAsJsonObject();
        assertEquals("Update_inventory", State.s(entry, "type"));
        assertEquals("Stock unchanged since last visit", State.s(entry, "remarks"));
    }

    @Test
    public void aCancelledCameraLeavesNoEmptyPhotoOnTheInventory() throws Exception {
        visit("ST1002", false);
        click(R.id.update_inventory);
        click(R.id.update_check);
        addRow("BP Monitor", "HEM-7156", "4");
        click(R.id.update_inventory_bt);
        cancelPhotoFrom(R.id.uplaod_purchase);
        click(R.id.view_stock_tv);
        click(R.id.proceed);
        cancelPhotoFrom(R.id.uplaod_purchase);
        click(R.id.submit);
        assertTrue(current() instanceof StoreVisitFragment);
        assertFalse(lastRequest("update_inventory.php").getAsJsonObject("files").has("sale_proof"));

        click(R.id.update_inventory);
        click(R.id.update_check);
        cancelPhotoFrom(R.id.uplaod_purchase);
        click(R.id.view_stock_ll);
        click(R.id.submit_inventory_bt);
        assertTrue(current() instanceof StoreVisitFragment);
        assertFalse(lastRequest("update_inventory.php").getAsJsonObject("files").has("sale_proof"));
    }

    @Test
    public void inventorySubmissionsThatCannotBeSentAreReportedAndCanBeRetried() throws Exception {
        visit("ST1001", false);
        click(R.id.update_inventory);
        backend.stop();
        click(R.id.no_update_check);
        Dialog remarks = ShadowDialog.getLatestDialog();
        ((EditText) remarks.findViewById(R.id.et_remarks)).setText("Stock unchanged since last visit");
        remarks.findViewById(R.id.bt_right).performClick();
        Host.settle();
        assertEquals("Error in submission", ShadowToast.getTextOfLatestToast());
        assertTrue(remarks.isShowing() && remarks.findViewById(R.id.bt_right).isEnabled());
        remarks.findViewById(R.id.bt_left).performClick();

        click(R.id.update_check);
        addRow("BP Monitor", "HEM-7120", "3");
        click(R.id.update_inventory_bt);
        click(R.id.view_stock_tv);
        click(R.id.proceed);
        // Clears earlier toasts so the next "Error in submission" can only come from this submit.
        // After the failure the screen stays on the submit fragment with submit enabled.
        ShadowToast.reset();
        click(R.id.submit);
        assertEquals("Error in submission", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof StoreUpdateInventoryFormSubmitFragment);
        assertTrue(section(R.id.submit).isEnabled());
    }

    // ---- order logging ----

    private ListView list(int id) {
        return current().getView().findViewById(id);
    }

    /**
     * Builds a fresh row view from the adapter (no view to reuse) and collects its texts. This
     * reads a row without depending on what the ListView has laid out.
     */
    private List<String> row(ListView list, int position) {
        List<String> texts = new ArrayList<>();
        Host.collect(list.getAdapter().getView(position, null, list), texts);
        return texts;
    }

    @Test
    public void orderLoggingTakesASpecialOrderThatThenShowsInTheHistory() throws Exception {
        StoreVisitFragment visit = visit("ST1001", false);
        click(R.id.order_logging);
        assertTrue(current() instanceof IndentViewFragment);
        assertEquals(1, list(R.id.view_indentform_listview).getAdapter().getCount());

        click(R.id.bt_update_yes);
        assertTrue(current() instanceof IntentFormFragment);
        Dialog orderType = ShadowDialog.getLatestDialog();
        View typeView = orderType.getWindow().getDecorView();
        orderType.findViewById(R.id.spo).performClick();
        select(typeView, R.id.spinner_scheme, "Monsoon Offer");
        select(typeView, R.id.spinner_slab, "Slab 1 (10+ units)");
        orderType.findViewById(R.id.done).performClick();
        Host.settle();
        assertFalse(orderType.isShowing());
        assertTrue(shows("Monsoon Offer\n(Slab 1 (10+ units))"));

        addRow("BP Monitor", "HEM-7120", "12");
        click(R.id.add_stock_bt);
        addRow("Thermometer", "MC-246", "5");
        // The price remarks are typed with the second row, so they show on the MC-246 line in the
        // order viewer at the end.
        type(R.id.price_remarks, "Free unit on slab");
        click(R.id.add_stock_bt);
        assertEquals(2, IntentFormFragment.hashMaps.size());

        click(R.id.view_stock_tv);
        assertTrue(current() instanceof IntentFormSubmitFragment);
        // The test builds the expected total as 12 × 1800 + 5 × 250 = 21600 + 1250 = 22850, and
        // the same number must be saved as po_value.
        assertTrue(shows("Purchased value  :  " + (12 * 1800 + 5 * 250)));
        // dv picks the distributor list before a supplier is chosen from spinner_list2; the order
        // then records D1001 as distributor_id.
        click(R.id.dv);
        select(R.id.spinner_list2, "Pune Health Distributors");
        click(R.id.submit);

        assertTrue(current() instanceof StoreVisitFragment);
        assertTrue(green(section(R.id.lay_ol)));
        assertEquals("1", State.s(plan(visit), "order_logging_status"));
        // A store-list visit has an empty transaction id, and it is sent as "" rather than left
        // out.
        assertEquals("", State.s(lastRequest("order_logging.php").getAsJsonObject("body"), "unique_tran_id"));
        JsonObject order;
        synchronized (state) {
            order = state.orders.get(state.orders.size() - 1);
        }
        assertEquals("SC1", State.s(order, "scheme_id"));
        assertEquals("SL1", State.s(order, "slab_id"));
        assertEquals("D1001", State.s(order, "distributor_id"));
        assertEquals(String.valueOf(12 * 1800 + 5 * 250), State.s(order, "po_value"));

        // Reopening shows two orders, and position 0 is the one just placed. The viewer prints
        // scheme and slab on one line as "scheme (slab)", unlike the newline on the form.
        click(R.id.order_logging);
        ListView history = list(R.id.view_indentform_listview);
        assertEquals(2, history.getAdapter().getCount());
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        Host.settle();
        assertTrue(current() instanceof IndentFormViewerFragment);
        assertTrue(shows(State.s(order, "order_logging_tran_id")));
        assertTrue(shows("Monsoon Offer (Slab 1 (10+ units))"));
        ListView lines = list(R.id.dialog_indentform_list);
        assertEquals(2, lines.getAdapter().getCount());
        assertTrue(row(lines, 0).contains("HEM-7120") && row(lines, 0).contains("12"));
        assertTrue(row(lines, 1).contains("MC-246") && row(lines, 1).contains("Free unit on slab"));
    }

    @Test
    public void aSpecialOrderNeedsSchemeAndSlabAndTheSubmitASupplier() throws Exception {
        visit("ST1002", false);
        click(R.id.order_logging);
        click(R.id.bt_update_yes);
        Dialog orderType = ShadowDialog.getLatestDialog();
        orderType.findViewById(R.id.spo).performClick();
        orderType.findViewById(R.id.done).performClick();
        assertEquals("Select Scheme", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        select(orderType.getWindow().getDecorView(), R.id.spinner_scheme, "Festive Bonanza");
        orderType.findViewById(R.id.done).performClick();
        assertEquals("Select Slab", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(orderType.isShowing());
        orderType.findViewById(R.id.ro).performClick();
        Host.settle();
        assertFalse(orderType.isShowing());

        addRow("Nebulizer", "NE-C101", "2");
        click(R.id.add_stock_bt);
        click(R.id.view_stock_tv);
        click(R.id.submit);
        // With no supplier chosen, submit only toasts "Select Supplier" and sends no request. av
        // then picks the authorised-dealer list, and the order records po_no "ad", AD1001, and an
        // empty scheme_id.
        assertEquals("Select Supplier", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(lastRequest("order_logging.php") == null);
        click(R.id.av);
        select(R.id.spinner_list2, "Sai Authorised Dealer");
        click(R.id.submit);

        assertTrue(current() instanceof StoreVisitFragment);
        JsonObject order;
        synchronized (state) {
            order = state.orders.get(state.orders.size() - 1);
        }
        assertEquals("ad", State.s(order, "po_no"));
        assertEquals("AD1001", State.s(order, "distributor_id"));
        assertEquals("", State.s(order, "scheme_id"));
    }

    @Test
    public void noOrderWithRemarksMarksTheOrderSection() throws Exception {
        StoreVisitFragment visit = visit("ST1001", true);
        click(R.id.order_logging);
        click(R.id.bt_update_no);
        Dialog remarks = ShadowDialog.getLatestDialog();
        ((EditText) remarks.findViewById(R.id.et_remarks)).setText("Enough stock for this month");
        remarks.findViewById(R.id.bt_right).performClick();
        Host.settle();

        assertTrue(current() instanceof StoreVisitFragment);
        assertTrue(green(section(R.id.lay_ol)));
        JsonObject body = lastRequest("no_updation_pjp.php").getAsJsonObject("body");
        assertEquals("order_logging", State.s(body, "type"));
        assertEquals(visit.getArguments().getString("unique_tran_id"), State.s(body, "unique_tran_id"));
        assertEquals("1", State.s(plan(visit), "order_logging_status"));
    }

    @Test
    public void theOrderSendsTheGalleryPhotoCompressedWhenTheCameraIsThenCancelled() throws Exception {
        visit("ST1002", false);
        click(R.id.order_logging);
        click(R.id.bt_update_yes);
        ShadowDialog.getLatestDialog().findViewById(R.id.ro).performClick();
        Host.settle();
        addRow("Nebulizer", "NE-C101", "2");
        click(R.id.add_stock_bt);
        click(R.id.view_stock_tv);
        click(R.id.dv);
        select(R.id.spinner_list2, "Pune Health Distributors");
        pickPhotoFrom(R.id.uplaod_purchase, 1400, 960);
        cancelPhotoFrom(R.id.uplaod_purchase);
        click(R.id.submit);

        assertTrue(current() instanceof StoreVisitFragment);
        byte[] proof;
        synchronized (state) {
            JsonObject order = state.orders.get(state.orders.size() - 1);
            proof = state.uploads.get(State.s(order, "image_link").replace("uploads/", "")).bytes;
        }
        assertTrue(proof.length > 0);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(proof, 0, proof.length, size);
        assertTrue(size.outWidth > 0 && size.outWidth <= 700 && size.outHeight <= 480);
    }

    // ---- merchandise ----

    /** Answers one merchandise tile's question: Yes takes a photo, No uploads at once. */
    private void audit(int tile, boolean yes) {
        click(tile);
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.findViewById(yes ? R.id.bt_dialog_confirm_audit : R.id.bt_dialog_cancel_audit).performClick();
        Host.settle();
        if (yes) answerCamera();
        assertFalse(question.isShowing());
    }

    @Test
    public void merchandiseAuditsEveryItemAndTheShopContest() throws Exception {
        StoreVisitFragment visit = visit("ST1001", false);
        click(R.id.merchandise);
        assertTrue(current() instanceof StoreMerchandiseFragment);
        audit(R.id.counter, true);
        audit(R.id.gsb, false);
        audit(R.id.demo, true);
        audit(R.id.product, false);
        assertEquals("0", State.s(plan(visit), "merchandise_status"));

        click(R.id.image1);
        answerCamera();
        // After the first contest photo the app asks for the second with a toast; the second photo
        // finishes the section and returns to the visit.
        assertEquals("Upload Image 2...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(shows("Image Taken"));
        click(R.id.image2);
        answerCamera();

        assertTrue(current() instanceof StoreVisitFragment);
        assertTrue(green(section(R.id.lay_me)));
        JsonObject plan = plan(visit);
        assertEquals("1", State.s(plan, "merchandise_status"));
        List<String> answers = new ArrayList<>();
        synchronized (state) {
            // Every stored audit's files must point to a non-empty upload. The fifth entry (index
            // 4), the shop contest, carries two files.
            for (com.google.gson.JsonElement e : plan.getAsJsonArray("merchandise")) {
                JsonObject audit = e.getAsJsonObject();
                answers.add(State.s(audit, "merchandise_category") + "=" + State.s(audit, "remarks"));
                for (String part : audit.getAsJsonObject("files").keySet()) {
                    assertTrue(state.uploads.get(State.s(audit.getAsJsonObject("files"), part)).bytes.length > 0);
                }
            }
            assertEquals(2, plan.getAsJsonArray("merchandise").get(4).getAsJsonObject().getAsJsonObject("files").size());
        }
        assertEquals(List.of("POP/POSM=Yes", "GSB=No", "Demo Unit=Yes", "Product Shelf=No", "Shop Contest=Yes"), answers);
    }

    @Test
    public void theShopContestWaitsForBothPhotosInEitherOrder() throws Exception {
        visit("ST1002", false);
        click(R.id.merchandise);
        click(R.id.image2);
        answerCamera();
        assertEquals("Upload Image 1...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(lastRequest("beat_merchandise.php") == null);
        click(R.id.image1);
        answerCamera();

        JsonObject sent = lastRequest("beat_merchandise.php");
        assertEquals("Shop Contest", State.s(sent.getAsJsonObject("body"), "merchandise_category"));
        assertEquals(2, sent.getAsJsonObject("files").size());
        assertTrue(current() instanceof StoreMerchandiseFragment);
    }

    @Test
    public void aCancelledCameraSendsNoEmptyMerchandisePhoto() throws Exception {
        visit("ST1002", false);
        click(R.id.merchandise);
        click(R.id.counter);
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.bt_dialog_confirm_audit).performClick();
        cancelCamera();
        question.findViewById(R.id.bt_dialog_cancel_audit).performClick();
        Host.settle();
        assertFalse(lastRequest("beat_merchandise.php").getAsJsonObject("files").has("image"));

        // image1 is taken, then retaken with a cancel; the cancel must keep the first photo, so
        // both image and image2 arrive non-empty.
        click(R.id.image1);
        answerCamera();
        click(R.id.image1);
        cancelCamera();
        click(R.id.image2);
        answerCamera();
        JsonObject files = lastRequest("beat_merchandise.php").getAsJsonObject("files");
        synchronized (state) {
            for (String part : List.of("image", "image2")) assertTrue(state.uploads.get(State.s(files, part)).bytes.length > 0);
        }
    }

    // ---- minutes of meeting ----

    @Test
    public void minutesOfMeetingListsTheEarlierNotesAndAddsOne() throws Exception {
        // ST1001 already has one note, written by ASM. Proceeding with an empty note only toasts
        // "Enter MOM".
        StoreVisitFragment visit = visit("ST1001", false);
        click(R.id.New_momBtn);
        assertTrue(current() instanceof StoreAddMom);
        ListView notes = list(R.id.listview);
        assertEquals(1, notes.getAdapter().getCount());
        assertTrue(row(notes, 0).contains("Discussed display of BP monitors at the counter."));
        assertTrue(row(notes, 0).contains("ASM"));

        click(R.id.proceed);
        assertEquals("Enter MOM", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(R.id.mom_et, "Owner agreed to a demo unit near the billing counter.");
        click(R.id.proceed);

        assertTrue(current() instanceof StoreVisitFragment);
        assertTrue(green(section(R.id.lay_mom)));
        assertEquals("1", State.s(plan(visit), "mom_status"));
        // The new note is listed first, marked RSO, ahead of the earlier note.
        click(R.id.New_momBtn);
        notes = list(R.id.listview);
        assertEquals(2, notes.getAdapter().getCount());
        assertTrue(row(notes, 0).contains("Owner agreed to a demo unit near the billing counter."));
        assertTrue(row(notes, 0).contains("RSO"));
    }

    @Test
    public void noUpdateOnTheMinutesMarksTheMomSection() throws Exception {
        StoreVisitFragment visit = visit("ST1002", false);
        click(R.id.New_momBtn);
        click(R.id.no_up);
        Dialog remarks = ShadowDialog.getLatestDialog();
        ((EditText) remarks.findViewById(R.id.et_remarks)).setText("Owner not available");
        remarks.findViewById(R.id.bt_right).performClick();
        Host.settle();

        assertTrue(current() instanceof StoreVisitFragment);
        assertTrue(green(section(R.id.lay_mom)));
        JsonObject entry = plan(visit).getAsJsonArray("no_updation").get(0).getAsJsonObject();
        assertEquals("mom", State.s(entry, "type"));
        assertEquals("Owner not available", State.s(entry, "remarks"));
    }

    // ---- performance and mark complete ----

    @Test
    public void performanceShowsTheVisitedStore() throws Exception {
        // The performance screen shows the visited store's name and "Store ID : ST1005"; bac
        // returns to the visit.
        visit("ST1005", false);
        click(R.id.PerformanceBtn);
        assertTrue(current() instanceof StorePerformanceFragment);
        assertTrue(shows("Metro Surgicals"));
        assertTrue(shows("Store ID : ST1005"));
        click(R.id.bac);
        assertTrue(current() instanceof StoreVisitFragment);
    }

    /** Opens a section and answers its "no update" question with remarks. */
    private void noUpdate(int open, int no, String remarks) {
        click(open);
        click(no);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_remarks)).setText(remarks);
        dialog.findViewById(R.id.bt_right).performClick();
        Host.settle();
        assertTrue(current() instanceof StoreVisitFragment);
    }

    /**
     * Returns the text of the latest toast shown so far, which is how the refusal message is read.
     */
    private String markComplete() {
        click(R.id.CompletedBtn);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void markCompleteWaitsForAllFourSectionsThenClosesTheBeat() throws Exception {
        StoreVisitFragment visit = visit("ST1001", true);
        String refused = "Complete the beat first for marking it complete.";
        assertEquals(refused, markComplete());

        noUpdate(R.id.update_inventory, R.id.no_update_check, "No change");
        noUpdate(R.id.order_logging, R.id.bt_update_no, "No order today");
        click(R.id.New_momBtn);
        type(R.id.mom_et, "Asked for more posters.");
        click(R.id.proceed);
        assertEquals(refused, markComplete());
        assertTrue(lastRequest("mark_complete_pjp.php") == null);

        // Merchandise is done by answering No to the four tiles and taking both contest photos.
        // After that, all four circles are green.
        click(R.id.merchandise);
        for (int tile : new int[]{R.id.counter, R.id.gsb, R.id.demo, R.id.product}) audit(tile, false);
        click(R.id.image1);
        answerCamera();
        click(R.id.image2);
        answerCamera();
        assertTrue(current() instanceof StoreVisitFragment);
        for (int id : new int[]{R.id.lay_ui, R.id.lay_ol, R.id.lay_me, R.id.lay_mom}) assertTrue(green(section(id)));

        // Success shows the message, starts MainActivity again and finishes the current activity.
        // It marks the plan completed "1", and the today's-beat entry for this transaction becomes
        // "done".
        click(R.id.CompletedBtn);
        assertTrue(shows("Beatplan completed mark succesfully"));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("1", State.s(plan(visit), "completed"));
        synchronized (state) {
            assertEquals("done", State.s(State.find(state.pjp, "unique_tran_id", visit.getArguments().getString("unique_tran_id")), "status"));
        }
    }

    @Test
    public void markCompleteThatFailsOrIsRefusedLeavesTheVisitOpen() throws Exception {
        StoreVisitFragment visit = visit("ST1001", true);
        noUpdate(R.id.update_inventory, R.id.no_update_check, "No change");
        noUpdate(R.id.order_logging, R.id.bt_update_no, "No order today");
        noUpdate(R.id.New_momBtn, R.id.no_up, "Owner not available");
        click(R.id.merchandise);
        for (int tile : new int[]{R.id.counter, R.id.gsb, R.id.demo, R.id.product}) audit(tile, false);
        click(R.id.image1);
        answerCamera();
        click(R.id.image2);
        answerCamera();
        // Drains the started camera intents, so the null check later sees only what mark complete
        // started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the camera intents answered above
        }

        // With the connection dropped, the failure toasts "Please try again", leaves the button
        // enabled and hides the loader again.
        dropConnection();
        click(R.id.CompletedBtn);
        assertEquals("Please try again", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(section(R.id.CompletedBtn).isEnabled());
        assertEquals(View.GONE, section(R.id.loader_layout).getVisibility());
        restoreConnection();

        // The user signs in on another phone; the server keeps only that phone's session.
        synchronized (state) {
            // Replacing the stored token means the app's token no longer matches on the server.
            state.user("RSO1001").addProperty("token", "another-phone");
        }
        // A session refusal shows a dialog with the server's message. It does not show the success
        // text, restart the activity or mark the plan complete, and the button stays enabled.
        click(R.id.CompletedBtn);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals("Session expired, please login again",
                ((android.widget.TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shows("Beatplan completed mark succesfully"));
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        assertFalse(main.isFinishing());
        assertTrue(section(R.id.CompletedBtn).isEnabled());
        assertFalse(State.s(plan(visit), "completed").equals("1"));
    }
}
