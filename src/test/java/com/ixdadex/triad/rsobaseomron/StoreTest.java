/*
 * Exercises the Store tab. It covers the store list with its status column, search and share; the
 * create-store form and its checks; updating a store's location from its row; and the
 * stock-in-hand screen of a registered store. Location is simulated on the shadowed
 * LocationManager's network provider, and the camera is answered through the activity's shadow
 * with a small bitmap or a cancel. Spinners are set by matching item text. Assertions read row
 * views built straight from list adapters, toasts, and the stores and requests held in state.
 * Location, camera and storage permissions are granted before each test, and one test denies
 * location to check the refused path.
 */
package com.ixdadex.triad.rsobaseomron;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.fragment.CreateStoreFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StockInHandFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreLatLongUpdateFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreMasterFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rsobackend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Store tab: the store list and its share, create store, a store's location update, stock in hand. */
public class StoreTest extends AppTest {

    /**
     * With both fixes zeroed, each form starts with no location, which the validation tests need
     * to reach the GPS message.
     */
    @Before
    public void setUp() throws Exception {
        // The forms keep their fix in statics, which outlive a test.
        CreateStoreFragment.Companion.setLatitude(0.0);
        CreateStoreFragment.Companion.setLongitude(0.0);
        StoreLatLongUpdateFragment.latitude = 0.0;
        StoreLatLongUpdateFragment.longitude = 0.0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void signIn(String username, String password) {
        main = Host.signIn(username, password);
    }

    /**
     * Taken from MainActivity.context, so fixes are simulated on the manager of the app's context.
     */
    private LocationManager locationManager() {
        return (LocationManager) MainActivity.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Location is on, with no fix yet. */
    private void locationOn() {
        // Turns on both the location switch and the network provider; fixes are only ever fed on
        // the network provider.
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The phone's network provider reports this fix. */
    private void at(double latitude, double longitude) {
        at(latitude, longitude, 0);
    }

    /** The phone's network provider reports this fix, taken the given minutes ago. */
    private void at(double latitude, double longitude, int minutesAgo) {
        LocationManager manager = locationManager();
        locationOn();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        // minutesAgo times 60000L is worked out as a long, so large ages cannot overflow int. Ten
        // minutes back-dates the wall-clock time by 600000 ms, while the elapsed realtime below
        // stays current.
        fix.setTime(System.currentTimeMillis() - minutesAgo * 60000L);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix on the network provider, then settles so a form listening there can
        // take it.
        shadowOf(manager).simulateLocation(fix);
        Host.settle();
    }

    private StoreMasterFragment openStoreTab() {
        main.findViewById(R.id.navigation_store).performClick();
        Host.settle();
        return (StoreMasterFragment) current();
    }

    /**
     * Builds a fresh row view from the adapter rather than reading the ListView's children, which
     * are not laid out in a test.
     */
    private View row(int position) {
        ListView list = main.findViewById(R.id.listview_store);
        return list.getAdapter().getView(position, null, list);
    }

    /** The shown rows as "id name status". */
    private List<String> rows() {
        ListView list = main.findViewById(R.id.listview_store);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(i);
            rows.add(text(row, R.id.store_tv) + " " + text(row, R.id.store_nametv) + " " + text(row, R.id.status_tv));
        }
        return rows;
    }

    /**
     * Clicks the row whose id text matches, the way a tap on the list would; an id that is not
     * listed fails the test.
     */
    private void clickRow(String storeId) {
        ListView list = main.findViewById(R.id.listview_store);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(i), R.id.store_tv).equals(storeId)) {
                list.performItemClick(row(i), i, i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError(storeId + " not listed");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    /**
     * Picks the spinner entry by its text, then settles so any listener on the selection runs
     * before the next step.
     */
    private void select(int spinnerId, String item) {
        Spinner spinner = main.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Taps the photo row and answers the camera with a thumbnail. */
    private void takePhoto(int id) {
        // The photo row starts the camera for a result. Answering RESULT_OK with an 8x8 bitmap in
        // "data" is what the form takes as the selfie.
        main.findViewById(id).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, result);
        Host.settle();
    }

    /** Taps the photo row and cancels the camera. */
    private void cancelPhoto(int id) {
        main.findViewById(id).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled result with no data intent must leave the form without a photo.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Host.settle();
    }

    /** The location updates the phone is asked for on the network provider. */
    private int networkRequests() {
        // Counts the requests for updates on the network provider, so a listener added twice or
        // left behind shows up as a changed number.
        return shadowOf(locationManager()).getLocationRequests(LocationManager.NETWORK_PROVIDER).size();
    }

    /** Fills the create store form up to the location check (GST path). */
    private void fillCreateStore() {
        // Covers every field the check order asks for before the location check. The 15-character
        // GST keeps the form off the PAN path.
        type(R.id.et_store_name, "Deccan Medicos");
        type(R.id.et_gst, "27DECCA1234M1Z9");
        type(R.id.et_name, "Vivek Rane");
        type(R.id.et_mobile, "9822000099");
        select(R.id.store_classification_spinner, "B");
        type(R.id.et_market, "5 Deccan Road");
        type(R.id.et_locality, "Deccan");
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Pune");
    }

    /** The text of the latest toast, plain or with the app's custom view. */
    private static String toast() {
        // The app can show its own toast layout. When that layout holds custom_toast_message, its
        // text is returned; otherwise the plain toast text is.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null && toast.getView().findViewById(R.id.custom_toast_message) != null) {
            return text(toast.getView(), R.id.custom_toast_message);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button and returns the toast it shows. */
    private String tap(int id) {
        // Toasts are cleared first, so one left from an earlier step is not taken for this tap's.
        ShadowToast.reset();
        main.findViewById(id).performClick();
        Host.settle();
        return toast();
    }

    private JsonObject lastRequest(String script) {
        JsonObject last = null;
        synchronized (state) {
            // Scans oldest to newest and keeps the last match, so it returns the latest request
            // for the script, or null.
            for (JsonObject r : state.requests) if (State.s(r, "script").equals(script)) last = r;
        }
        return last;
    }

    @Test
    public void storeListShowsStatusFiltersAndShares() {
        signIn("rso.pune", "Pune@123");
        openStoreTab();
        // Four Registered stores and ST1003, with status Update, are listed in id order.
        assertEquals(List.of("ST1001 Sharma Medicals Registered", "ST1002 Wellness Pharmacy Registered",
                "ST1003 City Care Chemists Update", "ST1004 Apollo Health Point Registered",
                "ST1005 Metro Surgicals Registered"), rows());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_share).getVisibility());

        // After the xoxo click, typing "care" leaves only ST1003, so the filter ignores case and
        // matches part of the name. Clearing the text restores all five.
        main.findViewById(R.id.xoxo).performClick();
        EditText search = main.findViewById(R.id.et_search_store);
        search.requestFocus();
        search.setText("care");
        assertEquals(List.of("ST1003 City Care Chemists Update"), rows());
        search.setText("");
        assertEquals(5, rows().size());

        // Sharing row 1 (ST1002) starts a chooser that wraps the send intent. The same text is
        // recorded in state with that store id.
        row(1).findViewById(R.id.iv_share).performClick();
        Host.settle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("This is Asha Kulkarni from Contoso")
                && text.contains("Your user id is ST1002") && text.contains("https://play.example/store/apps/retailer"));
        assertEquals(1, state.sharedMessages.size());
        assertEquals("ST1002", State.s(state.sharedMessages.get(0), "store_id"));
        assertEquals(text, State.s(state.sharedMessages.get(0), "message"));
    }

    @Test
    public void createStoreWithGstAndPhotoShowsInTheList() {
        signIn("rso.pune", "Pune@123");
        // A fresh fix is set before the form opens, so the location check passes on submit.
        at(18.5250, 73.8500);
        openStoreTab();
        main.findViewById(R.id.float_create_store).performClick();
        Host.settle();
        assertTrue(current() instanceof CreateStoreFragment);

        type(R.id.et_store_name, "Deccan Medicos");
        type(R.id.et_gst, "27DECCA1234M1Z9");
        type(R.id.et_name, "Vivek Rane");
        type(R.id.et_mobile, "9822000099");
        type(R.id.et_email, "deccan.medicos@example.com");
        select(R.id.store_classification_spinner, "B");
        type(R.id.et_market, "5 Deccan Road");
        type(R.id.et_locality, "Deccan");
        type(R.id.et_pincode, "411004");
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Pune");
        select(R.id.group_spinner, "Pune West");
        // Once the camera answers, the photo row's text reads "Selfie Taken".
        takePhoto(R.id.store_image);
        assertEquals("Selfie Taken", text(main.getWindow().getDecorView(), R.id.store_image));

        main.findViewById(R.id.continue1).performClick();
        Host.settle();
        assertTrue(current() instanceof StoreMasterFragment);
        // The new store is appended as the sixth row with an id the server assigns. Latitude
        // 18.5250 comes back as "18.525" because a double's string form drops the trailing zero.
        assertEquals("NS1001 Deccan Medicos Registered", rows().get(5));
        JsonObject store = state.store("NS1001");
        assertEquals("18.525", State.s(store, "latitude"));
        assertEquals("Pune West", State.s(store, "beat_name"));
        assertEquals("27DECCA1234M1Z9", State.s(store, "gst"));
        assertEquals("B", State.s(store, "store_classification"));
        // The photo is kept on the server under an uploads/ path.
        assertTrue(State.s(store, "store_image").startsWith("uploads/"));
    }

    @Test
    public void createStoreFormChecksTheGstPathAndAnEndedSession() {
        signIn("rso.pune", "Pune@123");
        locationOn();
        openStoreTab();
        main.findViewById(R.id.float_create_store).performClick();
        Host.settle();

        // Each tap names the next problem, so this sequence pins the order of checks. The order is
        // name, GST format, contact name, 10-digit mobile, classification, address, locality,
        // state, city, the fix, then PAN length.
        assertEquals("Enter Store Name", tap(R.id.continue1));
        type(R.id.et_store_name, "Deccan Medicos");
        // A GST containing a hyphen is refused as incorrect rather than as missing.
        type(R.id.et_gst, "27DECCA-1234M1Z");
        assertEquals("Enter correct GST No.", tap(R.id.continue1));
        type(R.id.et_gst, "27DECCA1234M1Z9");
        assertEquals("Enter Name", tap(R.id.continue1));
        type(R.id.et_name, "Vivek Rane");
        type(R.id.et_mobile, "98220");
        assertEquals("Enter 10 digit Mobile no.", tap(R.id.continue1));
        type(R.id.et_mobile, "9822000099");
        assertEquals("Select Store Classification", tap(R.id.continue1));
        select(R.id.store_classification_spinner, "A");
        assertEquals("Enter Address", tap(R.id.continue1));
        type(R.id.et_market, "5 Deccan Road");
        assertEquals("Enter Locality / Landmark", tap(R.id.continue1));
        type(R.id.et_locality, "Deccan");
        assertEquals("Enter State", tap(R.id.continue1));
        select(R.id.state_spinner, "Maharashtra");
        assertEquals("Enter City", tap(R.id.continue1));
        select(R.id.city_spinner, "Pune");
        // Location is on but no fix has arrived, so the form says it is still waiting.
        assertEquals("GPS taking time to fetch location", tap(R.id.continue1));
        at(18.5250, 73.8500);
        // A non-empty PAN is checked for length even when a valid GST is given.
        type(R.id.et_pan, "ABCDE");
        assertEquals("Enter 10 digit PAN no.", tap(R.id.continue1));
        assertNull(lastRequest("create_store.php"));

        type(R.id.et_pan, "");
        synchronized (state) {
            // Replacing the token on the server ends the session. The submit then shows the
            // session-expired dialog, and this user still has five stores.
            state.user("RSO1001").addProperty("token", "ended");
        }
        tap(R.id.continue1);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Session expired, please login again", message.getText().toString());
        assertEquals(5, State.filter(state.stores, "rso_code", "RSO1001").size());
    }

    @Test
    public void createStoreOnThePanPathNeedsAValidPanAndANewMobile() {
        signIn("rso.pune", "Pune@123");
        at(18.5250, 73.8500);
        openStoreTab();
        main.findViewById(R.id.float_create_store).performClick();
        Host.settle();
        type(R.id.et_store_name, "Deccan Medicos");
        type(R.id.et_name, "Vivek Rane");
        // The duplicate message below shows this mobile is already on file, so the first complete
        // submit is refused.
        type(R.id.et_mobile, "9822000001");
        select(R.id.store_classification_spinner, "S");
        type(R.id.et_market, "5 Deccan Road");
        type(R.id.et_locality, "Deccan");
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Pune");

        // Without a GST, an empty PAN gives the GST-or-pan message.
        assertEquals("Enter GST no. or pan", tap(R.id.continue1));
        // The short GST does not stop the PAN checks and is kept as typed on the created store.
        // Nine characters, then ten digits, are each refused.
        type(R.id.et_gst, "27DECCA");
        type(R.id.et_pan, "ABCDE1234");
        assertEquals("Enter 10 digit PAN no.", tap(R.id.continue1));
        type(R.id.et_pan, "1234567890");
        assertEquals("Enter correct PAN No.", tap(R.id.continue1));
        type(R.id.et_pan, "ABCDE9876K");
        main.findViewById(R.id.continue1).performClick();
        Host.settle();
        assertTrue(Host.texts(main).contains("A store with this mobile number already exists"));
        // After the duplicate refusal the submit button is enabled again, so the form can be
        // corrected and resent.
        assertTrue(main.findViewById(R.id.continue1).isEnabled());

        type(R.id.et_mobile, "9822000099");
        main.findViewById(R.id.continue1).performClick();
        Host.settle();
        assertTrue(current() instanceof StoreMasterFragment);
        assertEquals("NS1001 Deccan Medicos Registered", rows().get(5));
        JsonObject store = state.store("NS1001");
        assertEquals("ABCDE9876K", State.s(store, "pan"));
        assertEquals("27DECCA", State.s(store, "gst"));
        // No group was chosen, so beat_name is empty.
        assertEquals("", State.s(store, "beat_name"));
    }

    @Test
    public void createStoreWithoutTheGpsRuleSendsNoFix() {
        // This user's form submits without any fix set. It sends latitude "0.000", and the new
        // store shows as Update.
        signIn("rso.mumbai", "Mumbai@123");
        openStoreTab();
        main.findViewById(R.id.float_create_store).performClick();
        Host.settle();
        type(R.id.et_store_name, "Colaba Chemists");
        type(R.id.et_gst, "27COLAB1234C1Z2");
        type(R.id.et_name, "Irfan Shaikh");
        type(R.id.et_mobile, "9822000088");
        select(R.id.store_classification_spinner, "C");
        type(R.id.et_market, "3 Colaba Causeway");
        type(R.id.et_locality, "Colaba");
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Mumbai");
        main.findViewById(R.id.continue1).performClick();
        Host.settle();
        assertTrue(current() instanceof StoreMasterFragment);
        assertEquals("0.000", State.s(lastRequest("create_store.php").getAsJsonObject("body"), "latitude"));
        // Index 2 puts the new store after this user's two earlier rows.
        assertEquals("NS1001 Colaba Chemists Update", rows().get(2));
    }

    @Test
    public void updateLocationOfAStoreWithoutOne() {
        signIn("rso.pune", "Pune@123");
        at(18.5076, 73.8075);
        openStoreTab();
        // ST1003 has status Update, so its row opens the location update form filled with the
        // store's saved details.
        clickRow("ST1003");
        assertTrue(current() instanceof StoreLatLongUpdateFragment);
        View form = main.getWindow().getDecorView();
        assertEquals("City Care Chemists", text(form, R.id.et_store_name));
        assertEquals("KLMNO9012P", text(form, R.id.pan));
        assertEquals("Anil Joshi", text(form, R.id.et_name));
        assertEquals("citycare@example.com", text(form, R.id.et_email));
        assertEquals("9822000003", text(form, R.id.et_mobile));
        assertEquals("C", ((Spinner) main.findViewById(R.id.store_classification_spinner)).getSelectedItem());

        // The form needs a selfie, a state and city, and a fresh fix before it sends.
        takePhoto(R.id.store_image);
        assertEquals("Selfie Taken", text(form, R.id.store_image));
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Pune");
        main.findViewById(R.id.float_next).performClick();
        Host.settle();

        assertTrue(current() instanceof StoreMasterFragment);
        assertTrue(rows().contains("ST1003 City Care Chemists Registered"));
        JsonObject store = state.store("ST1003");
        // The fix set before the form opened is sent as the store's coordinates, and the store's
        // status turns Registered.
        assertEquals("18.5076", State.s(store, "latitude"));
        assertEquals("73.8075", State.s(store, "longitude"));
        assertEquals("citycare@example.com", State.s(store, "email"));
        assertTrue(State.s(store, "store_image").startsWith("uploads/"));
    }

    @Test
    public void updateLocationNeedsASelfieStateAFixAndGstOrPan() {
        signIn("rso.pune", "Pune@123");
        locationOn();
        openStoreTab();
        clickRow("ST1003");

        // Check order on this form: selfie, state, a fix, GST or PAN, then GST length.
        assertEquals("Take a selfie with store", tap(R.id.float_next));
        takePhoto(R.id.store_image);
        assertEquals("Enter State", tap(R.id.float_next));
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Pune");
        assertEquals("GPS taking time to fetch location", tap(R.id.float_next));
        at(18.5076, 73.8075);
        // Clearing the prefilled PAN with no GST gives the GST-or-pan message. A 7-character GST
        // is then refused for not having 15.
        type(R.id.pan, "");
        assertEquals("Enter GST no. or pan", tap(R.id.float_next));
        type(R.id.gst, "27KLMNO");
        assertEquals("Enter 15 digit GST no.", tap(R.id.float_next));
        assertNull(lastRequest("update_store.php"));
        // Nothing was sent, so the store's latitude is still empty.
        assertEquals("", State.s(state.store("ST1003"), "latitude"));
    }

    @Test
    public void stockInHandOfARegisteredStore() {
        signIn("rso.pune", "Pune@123");
        openStoreTab();
        // ST1001 is Registered, so its row opens stock in hand instead of the location form, and
        // the request names it as retailer_code.
        clickRow("ST1001");
        assertTrue(current() instanceof StockInHandFragment);
        View screen = main.getWindow().getDecorView();
        assertEquals("Sharma Medicals (ST1001)", text(screen, R.id.store));
        assertEquals("1500", text(screen, R.id.tv_tp));
        assertEquals("300", text(screen, R.id.tv_rp));
        assertEquals("1200", text(screen, R.id.tv_ap));
        // Each stock row joins the name line, which carries the model and rate, with the quantity.
        assertEquals(List.of("BPM, (HEM-7120 )\n(Rate: 1800) 6", "Nebulizer, (NE-C101 )\n(Rate: 2100) 2",
                "Thermometer, (MC-246 )\n(Rate: 250) 15"), stock());
        assertEquals("ST1001", State.s(lastRequest("stock_in_hand.php").getAsJsonObject("body"), "retailer_code"));

        EditText search = main.findViewById(R.id.et_search);
        search.requestFocus();
        // "nebul" keeps only the nebulizer row, and clearing the search returns all three.
        search.setText("nebul");
        assertEquals(List.of("Nebulizer, (NE-C101 )\n(Rate: 2100) 2"), stock());
        search.setText("");
        assertEquals(3, stock().size());
    }

    @Test
    public void stockInHandOfAStoreWithoutStockSaysSo() {
        signIn("rso.pune", "Pune@123");
        openStoreTab();
        clickRow("ST1004");
        assertTrue(current() instanceof StockInHandFragment);
        // ST1004 has no stock, so the screen says so in a toast and lists nothing.
        assertEquals("No stock found for this store", toast());
        assertEquals(0, stock().size());
    }

    @Test
    public void storeTabDropsItsLoaderWhenTheSessionHasEnded() {
        signIn("rso.pune", "Pune@123");
        synchronized (state) {
            // With the token ended the list's load fails, and the loader must still be hidden
            // afterwards.
            state.user("RSO1001").addProperty("token", "ended");
        }
        openStoreTab();
        assertEquals(View.GONE, main.findViewById(R.id.loader_layout).getVisibility());
    }

    @Test
    public void storeFormsListenForLocationOnceAndStopWhenClosed() {
        signIn("rso.pune", "Pune@123");
        locationOn();
        openStoreTab();
        // Baseline of network-provider requests before any form listens.
        int before = networkRequests();
        clickRow("ST1003");
        takePhoto(R.id.store_image);
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Pune");
        assertEquals("GPS taking time to fetch location", tap(R.id.float_next));
        assertEquals("GPS taking time to fetch location", tap(R.id.float_next));
        // After two taps while waiting, the count is two above the baseline. Back brings it down
        // to the baseline, and the create form below behaves the same way.
        assertEquals(before + 2, networkRequests());
        main.onBackPressed();
        Host.settle();
        assertEquals(before, networkRequests());

        main.findViewById(R.id.float_create_store).performClick();
        Host.settle();
        fillCreateStore();
        assertEquals("GPS taking time to fetch location", tap(R.id.continue1));
        assertEquals("GPS taking time to fetch location", tap(R.id.continue1));
        assertEquals(before + 2, networkRequests());
        main.onBackPressed();
        Host.settle();
        assertEquals(before, networkRequests());
    }

    @Test
    public void locationRefusedForGoodIsNotAskedForAgainAndAgain() {
        signIn("rso.pune", "Pune@123");
        openStoreTab();
        // Denying after the tab is open means the store row's form is the first to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        clickRow("ST1003");
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.requestedPermissions[0]);
        ShadowToast.reset();
        // Answering DENIED shows the toast. The last requested permission stays the same object,
        // so the permission is not asked for again at once.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Host.settle();
        assertEquals("Permission denied please provide permisssion to continue", toast());
        assertSame(ask, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void aCancelledCameraLeavesNoPhoto() {
        signIn("rso.pune", "Pune@123");
        at(18.5076, 73.8075);
        openStoreTab();
        clickRow("ST1003");
        // After a cancelled camera the update form still asks for a selfie and sends nothing.
        cancelPhoto(R.id.store_image);
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Pune");
        assertEquals("Take a selfie with store", tap(R.id.float_next));
        assertNull(lastRequest("update_store.php"));

        // Back on the list, the create form accepts a submit with no photo. The request carries no
        // files, and the store's image is empty.
        main.onBackPressed();
        Host.settle();
        main.findViewById(R.id.float_create_store).performClick();
        Host.settle();
        fillCreateStore();
        cancelPhoto(R.id.store_image);
        main.findViewById(R.id.continue1).performClick();
        Host.settle();
        assertTrue(current() instanceof StoreMasterFragment);
        assertEquals(0, lastRequest("create_store.php").getAsJsonObject("files").size());
        assertEquals("", State.s(state.store("NS1001"), "store_image"));
    }

    @Test
    public void createStoreWhenTheServerCannotBeReachedCanBeTriedAgain() {
        signIn("rso.pune", "Pune@123");
        at(18.5250, 73.8500);
        openStoreTab();
        main.findViewById(R.id.float_create_store).performClick();
        Host.settle();
        fillCreateStore();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The broadcast lets any connectivity receiver see that the network is gone.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        // Offline, the submit shows "Error in submission", sends nothing and enables the button
        // again.
        assertEquals("Error in submission", tap(R.id.continue1));
        assertTrue(main.findViewById(R.id.continue1).isEnabled());
        assertNull(lastRequest("create_store.php"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        // Back online but with the server stopped, the same message appears and the button can be
        // tapped again.
        backend.stop();
        assertEquals("Error in submission", tap(R.id.continue1));
        assertTrue(main.findViewById(R.id.continue1).isEnabled());
    }

    @Test
    public void anOldFixIsFetchedAgainBeforeAStoreLocationIsSent() {
        signIn("rso.pune", "Pune@123");
        // This fix is ten minutes old by wall-clock time, though its elapsed realtime is current.
        at(18.6000, 73.9000, 10);
        openStoreTab();
        clickRow("ST1003");
        takePhoto(R.id.store_image);
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Pune");
        main.findViewById(R.id.float_next).performClick();
        Host.settle();
        // The ten-minute-old fix is not sent; the form waits for a newer one.
        assertNull(lastRequest("update_store.php"));

        // A fresh fix lets the same tap submit, sending the new latitude.
        at(18.5076, 73.8075);
        main.findViewById(R.id.float_next).performClick();
        Host.settle();
        assertTrue(current() instanceof StoreMasterFragment);
        assertEquals("18.5076", State.s(state.store("ST1003"), "latitude"));
    }

    /** The stock rows as "name line qty". */
    private List<String> stock() {
        // Builds each row from the adapter and joins its name line with its quantity.
        ListView list = main.findViewById(R.id.stock_in_hand_listview2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.sth_internal_name) + " " + text(row, R.id.sth_qty));
        }
        return rows;
    }
}
