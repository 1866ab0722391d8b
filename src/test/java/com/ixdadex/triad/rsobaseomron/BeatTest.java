/*
 * Runs the app's Beat tab, today's beat list and beat calendar under Robolectric against a local
 * backend, signing in through the login screen before each test and checking both what the screens
 * show and what the backend recorded. Positions reach the app only through at(), which pushes a
 * reading through the shadowed LocationManager's network provider. Each helper that acts on the UI
 * ends with Host.settle, so main-looper tasks and HTTP calls in flight finish before the next
 * assertion. Recorded requests and data live in the shared state object, which the tests read or
 * change only while holding its lock.
 */
package com.ixdadex.triad.rsobaseomron;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.fragment.AttendanceFragment;
import com.ixdadex.triad.rsobaseomron.fragment.BeatListCalenderFragment;
import com.ixdadex.triad.rsobaseomron.fragment.BeatListFragment;
import com.ixdadex.triad.rsobaseomron.fragment.BeatOptionsFragment;
import com.ixdadex.triad.rsobaseomron.fragment.LatLongUpdateDistriADFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreListFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreVisitFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rsobackend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rsobackend.State.s;

/**
 * The Beat tab (distributor, AD, office and other visits; attendance and the store check-in),
 * today's beat and the beat calendar, against the backend stand-in. Location comes from the
 * platform LocationManager's network provider (Google Play services is absent here).
 */
public class BeatTest extends AppTest {

    /**
     * The position most tests report; the tests accept D1001, the ST1001 store check-in and AD1002
     * (once its coordinates are saved) from here.
     */
    static final double CITY_LAT = 18.5204, CITY_LNG = 73.8567;
    /** Where ST1004 is: about 6 km from the city point and from the other stores, the distributors and the ADs. */
    static final double AUNDH_LAT = 18.5590, AUNDH_LNG = 73.8070;

    /**
     * Order matters here: the screens' static positions are cleared, permissions granted and mock
     * locations switched off before sign-in, so the new MainActivity starts under those
     * conditions. The provider is enabled after sign-in, on the manager reached through
     * MainActivity.context.
     */
    @Before
    public void setUp() throws Exception {
        // The screens keep their last fix in statics; each test starts with none.
        BeatOptionsFragment.latitude = 0.0;
        BeatOptionsFragment.longitude = 0.0;
        AttendanceFragment.Companion.setLatitude(0.0);
        AttendanceFragment.Companion.setLongitude(0.0);
        BeatListFragment.Companion.setLatitude(0.0);
        BeatListFragment.Companion.setLongitude(0.0);
        // Both location permissions are granted up front;
        // locationStartsOnceTheUserGrantsThePermissionItAskedFor denies them again to go through
        // the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A phone with mock locations off.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        // Host.signIn types these credentials into LoginActivity, clicks login and builds the
        // MainActivity it started, failing with the latest toast text if none was started.
        main = Host.signIn("rso.pune", "Pune@123");
        // at() sends its readings through the network provider, so that provider is switched on
        // here.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * The setup step, at() and locationListeners() all go through this method, so the simulated
     * readings and the listener counts refer to one manager.
     */
    private LocationManager locationManager() {
        return (LocationManager) MainActivity.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The phone's network provider reports this fix. */
    private void at(double latitude, double longitude) {
        at(latitude, longitude, false);
    }

    /** The phone's network provider reports this fix, from a mock location app when mock is true. */
    private void at(double latitude, double longitude, boolean mock) {
        // Each reading is a new Location tagged with the network provider, matching the provider
        // enabled in setUp.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // The mock flag is what aFixFromAMockLocationAppIsNotTaken sets to true; every other
        // caller leaves it false.
        fix.setMock(mock);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy is set to 10 metres and both clocks are stamped at delivery time, so the
        // reading's age is zero when the app receives it.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the reading to the listeners registered for the network provider;
        // settling afterwards lets the screens react and any request they start finish.
        shadowOf(locationManager()).simulateLocation(fix);
        Host.settle();
    }

    private void click(int id) {
        // Clicks go through the real view, so the app's own listener runs; settle then drains the
        // looper and waits for any HTTP call the click started.
        main.findViewById(id).performClick();
        Host.settle();
    }

    /** Lets a few frames pass, so lists lay out their rows and spinners report a new selection. */
    private void frames() {
        // idleFor moves the shadow clock forward 100 ms and runs the delayed tasks that fall due;
        // settle then empties whatever those tasks queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.settle();
    }

    private void back() {
        // Back goes through the activity, so fragment back-stack handling and the resumed screen's
        // refresh run as on a phone.
        main.onBackPressed();
        Host.settle();
    }

    /** Types into the autocomplete and taps the first suggestion of its drop-down. */
    private void pick(String typed) {
        // Filtering of an AutoCompleteTextView runs off the main thread, so the adapter can still
        // hold the previous list just after setText.
        AutoCompleteTextView field = main.findViewById(R.id.tv_ac);
        field.requestFocus();
        field.setText(typed);
        // waitFor settles and retries until every suggestion starts with the typed text, failing
        // after ten seconds; an adapter with no items also satisfies the loop. For "Pune" it waits
        // until rows such as "Pune Health Distributors - D1001" are all that is left.
        Host.waitFor(() -> {
            for (int i = 0; i < field.getAdapter().getCount(); i++) if (!field.getAdapter().getItem(i).toString().startsWith(typed)) return false;
            return true;
        });
        // The drop-down has to be showing for the popup to have a list to click.
        field.showDropDown();
        // The popup is read from the widget's private field, and clicking its row 0 runs the
        // widget's own item-click path, so the screen receives a real selection and not just text.
        ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
        popup.performItemClick(0);
        Host.settle();
    }

    /** Taps the row of the list whose map has this value under key, once the list and its parents show. */
    private void tapRow(ListView list, String key, String value) {
        // isShown is true only when the list and each of its ancestors are visible, so a tap on a
        // list from a hidden tab fails here rather than silently.
        assertTrue("the list is hidden", list.isShown());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is expected to be a HashMap; a row that lacks the key gives null,
            // which never equals the value, so it is skipped.
            if (value.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get(key))) {
                // getView with no recycled view builds a fresh row to pass as the clicked view;
                // the first matching row is the only one tapped.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                Host.settle();
                return;
            }
        }
        // Reached only when no row holds the value under that key.
        throw new AssertionError(value + " not listed");
    }

    /** The bodies of the requests sent to this script, oldest first. */
    private List<JsonObject> sent(String script) {
        // A new list is returned, so callers can use it after the lock is released.
        List<JsonObject> bodies = new ArrayList<>();
        synchronized (state) {
            // Each logged request carries the script name under "script" and its parameters under
            // "body"; matching is by exact script name, in logged order.
            for (JsonObject r : state.requests) if (s(r, "script").equals(script)) bodies.add(r.getAsJsonObject("body"));
        }
        return bodies;
    }

    private Bundle storeVisitArguments() {
        // The message shows which fragment is current when it is not the store visit screen.
        assertTrue(String.valueOf(current()), current() instanceof StoreVisitFragment);
        return current().getArguments();
    }

    /**
     * Only the text is set; the following click settles the looper.
     */
    private void setRemarks(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    // ---- Beat tab: visits ----

    @Test
    public void distributorVisitNearItIsRecorded() {
        at(CITY_LAT, CITY_LNG);
        click(R.id.navigation_beat);
        click(R.id.tile_dv);
        click(R.id.dv);
        // The first suggestion for "Pune" is D1001, shown as name, dash and code.
        pick("Pune");
        assertEquals("Pune Health Distributors - D1001", ((TextView) main.findViewById(R.id.tv_ac)).getText().toString());
        setRemarks(R.id.et_remarks2, "Checked stock of BP monitors");
        click(R.id.button_submit_2);

        // Exactly one visit is recorded, so the submit did not send twice.
        assertEquals(1, state.visits.size());
        JsonObject visit = state.visits.get(0);
        assertEquals("Distributor", s(visit, "visit_type"));
        assertEquals("D1001", s(visit, "code"));
        assertEquals("Checked stock of BP monitors", s(visit, "remarks"));
        assertTrue(Host.texts(main).contains("Visit marked successfully"));
        // After a successful visit the header reverts to its prompt, which the test takes as the
        // form having reset.
        assertEquals("Select Entity that you are visiting", ((TextView) main.findViewById(R.id.typee)).getText().toString());
    }

    @Test
    public void adWithoutCoordinatesGetsTheFixTakenThereAndThenPasses() {
        at(CITY_LAT, CITY_LNG);
        click(R.id.navigation_beat);
        click(R.id.tile_dv);
        click(R.id.av);
        pick("Shree");
        // AD1002 has no coordinates on record, so picking it opens the screen that saves the
        // current position for it instead of the visit form.
        assertTrue(current() instanceof LatLongUpdateDistriADFragment);
        assertTrue(Host.texts(main).contains("AD Code : AD1002"));
        click(R.id.bt_submit_location);

        JsonObject sentFix = sent("update_distributor_ad.php").get(0);
        assertEquals("ad", s(sentFix, "type"));
        assertEquals("AD1002", s(sentFix, "distri_id"));
        // The backend stores the coordinates as text, equal to String.valueOf of the reported
        // doubles, for example "18.5204".
        assertEquals(String.valueOf(CITY_LAT), s(state.ad("AD1002"), "latitude"));
        assertEquals(String.valueOf(CITY_LNG), s(state.ad("AD1002"), "longitude"));
        assertEquals("Location updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof BeatOptionsFragment);

        // The second pick of the same AD now finds coordinates that match the current position, so
        // the visit form stays and the visit goes through.
        click(R.id.tile_dv);
        click(R.id.av);
        pick("Shree");
        setRemarks(R.id.et_remarks2, "Demo unit handed over");
        click(R.id.button_submit_2);
        assertEquals(1, state.visits.size());
        assertEquals("AD", s(state.visits.get(0), "visit_type"));
        assertEquals("AD1002", s(state.visits.get(0), "code"));
    }

    @Test
    public void officeAndOtherVisitsNeedAnOptionAndRemarks() {
        // No position is reported in this test; office and other visits are recorded without one.
        click(R.id.navigation_beat);
        click(R.id.tile_of);
        Spinner option = main.findViewById(R.id.spinner_other);
        // The first submit has neither option nor remarks, and only the option toast is expected,
        // so the option is checked first.
        click(R.id.button_submit_34);
        assertEquals("Select Other Option", ShadowToast.getTextOfLatestToast());
        // Index 1 is the first choice the screen accepts; with no selection made the option toast
        // above appears.
        option.setSelection(1);
        click(R.id.button_submit_34);
        assertEquals("Enter Remarks", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached visits.php.
        assertTrue(sent("visits.php").isEmpty());
        setRemarks(R.id.et_remarks34, "Monthly review at the office");
        click(R.id.button_submit_34);

        // The other-visit tile reuses the same spinner and remarks field, so the option reference
        // looked up earlier still applies.
        click(R.id.tile_ot);
        // The backend records selection 2 with other_type "Market Survey", as asserted below.
        option.setSelection(2);
        setRemarks(R.id.et_remarks34, "Chemists association meet");
        click(R.id.button_submit_34);

        assertEquals(2, state.visits.size());
        assertEquals("office", s(state.visits.get(0), "visit_type"));
        assertEquals("Monthly review at the office", s(state.visits.get(0), "remarks"));
        assertEquals("other", s(state.visits.get(1), "visit_type"));
        assertEquals("Market Survey", s(state.visits.get(1), "other_type"));
        assertEquals("Chemists association meet", s(state.visits.get(1), "remarks"));
    }

    // ---- Beat tab: attendance ----

    @Test
    public void storeVisitChecksInAtANearbyStore() {
        at(CITY_LAT, CITY_LNG);
        click(R.id.navigation_beat);
        click(R.id.tile_sv);
        assertTrue(current() instanceof AttendanceFragment);
        ListView stores = main.findViewById(R.id.listview);
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < stores.getAdapter().getCount(); i++) listed.add(((HashMap<?, ?>) stores.getAdapter().getItem(i)).get("store_id"));
        // The list holds exactly these four stores, in this order.
        assertEquals(List.of("ST1001", "ST1002", "ST1004", "ST1005"), listed);

        // Tapping from the default tab at the city position records the check-in as a plan with
        // status "Non Beat Store".
        tapRow(stores, "store_id", "ST1001");

        assertEquals(1, state.beatPlans.size());
        JsonObject plan = state.beatPlans.get(0);
        assertEquals("ST1001", s(plan, "retailer_id"));
        assertEquals("Non Beat Store", s(plan, "status"));
        assertEquals(String.valueOf(CITY_LAT), s(plan, "latitude"));
        // The visit screen's arguments carry the store id in s2, its name in s3 and the new plan's
        // id in s4.
        Bundle args = storeVisitArguments();
        assertEquals("ST1001", args.getString("s2"));
        assertEquals("Sharma Medicals", args.getString("s3"));
        assertEquals(s(plan, "beatplan_id"), args.getString("s4"));
        // Each section flag starts at "0" on a first check-in.
        for (String section : new String[]{"ui", "ol", "me", "mom", "val"}) assertEquals("0", args.getString(section));
        assertEquals("storelist", args.getString("action"));
        // A check-in from this screen has no transaction id, unlike one from today's beat list.
        assertEquals("", args.getString("unique_tran_id"));
    }

    @Test
    public void attendanceTabsSendTheirStatus() {
        at(CITY_LAT, CITY_LNG);
        click(R.id.navigation_beat);
        click(R.id.tile_sv);
        // The tabs are visited in this order, and the statuses sent are expected in the same
        // order.
        int[] tabs = {R.id.weekoff_ll, R.id.headoffice_ll, R.id.training_ll, R.id.outside_liststore_ll};
        for (int tab : tabs) {
            click(tab);
            // Only the outside-list tab takes a remark; it is saved in the plan's remark field.
            if (tab == R.id.outside_liststore_ll) setRemarks(R.id.weekoffedit, "New chemist near the station");
            tapRow(main.findViewById(R.id.listview), "store_id", "ST1001");
            assertTrue(current() instanceof StoreVisitFragment);
            // Going back returns to the attendance screen with the clicked tab's list for the next
            // round.
            back();
        }

        List<String> statuses = new ArrayList<>();
        for (JsonObject body : sent("beat_plan.php")) statuses.add(s(body, "status"));
        assertEquals(List.of("Week off", "Head office", "Training", "Outside List Store"), statuses);
        JsonObject outside = state.beatPlans.get(state.beatPlans.size() - 1);
        assertEquals("Outside List Store", s(outside, "status"));
        assertEquals("ST1001", s(outside, "retailer_id"));
        assertEquals("New chemist near the station", s(outside, "remark"));
        // One plan per tab: four check-ins, none sent twice.
        assertEquals(4, state.beatPlans.size());
    }

    // ---- Menu: today's beat ----

    @Test
    public void todaysBeatChecksInAtAPendingStoreWhichThenShowsDone() {
        click(R.id.navigation_menu);
        click(R.id.beat_plan);
        assertTrue(current() instanceof BeatListFragment);
        // The position is reported only after today's beat list is open.
        at(CITY_LAT, CITY_LNG);
        // Two stores are planned for today, none visited, so both are pending.
        assertEquals("2", ((TextView) main.findViewById(R.id.pjp)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.visited)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.pending_beat)).getText().toString());

        // Rows of this list keep the store id under key1, not store_id.
        tapRow(main.findViewById(R.id.listview), "key1", "ST1001");

        // The planned row's transaction id has to travel unchanged through the request and into
        // the visit screen's arguments.
        String uniqueTranId = s(State.filter(state.pjp, "store_id", "ST1001").get(0), "unique_tran_id");
        JsonObject body = sent("beat_plan_pjp.php").get(0);
        assertEquals(uniqueTranId, s(body, "unique_tran_id"));
        // The request's coordinate keys are spelled as asserted.
        assertEquals(String.valueOf(CITY_LAT), s(body, "latitudee"));
        assertEquals(String.valueOf(CITY_LNG), s(body, "longitudee"));
        JsonObject plan = state.beatPlans.get(0);
        Bundle args = storeVisitArguments();
        assertEquals("ST1001", args.getString("s2"));
        assertEquals(s(plan, "beatplan_id"), args.getString("s4"));
        assertEquals(uniqueTranId, args.getString("unique_tran_id"));
        // This action value marks the visit as begun from today's list; the attendance screen
        // sends "storelist".
        assertEquals("beatlist", args.getString("action"));
        for (String section : new String[]{"ui", "ol", "me", "mom", "val"}) assertEquals("0", args.getString(section));

        back();
        // Coming back refreshes the counters: one visited, one pending.
        assertEquals("1", ((TextView) main.findViewById(R.id.visited)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.pending_beat)).getText().toString());
        // The rows need a few frames to lay out before the DONE label can be found among the
        // visible texts.
        frames();
        assertTrue(Host.texts(main).contains("DONE"));
    }

    // ---- Menu: beat calendar ----

    @Test
    public void beatCalendarShowsGroupStoresAndRequestsAChange() {
        click(R.id.navigation_menu);
        click(R.id.beat_plan_calender);
        frames();
        // The calendar shows next month; for example, for a current month of May this is the first
        // of June.
        LocalDate first = YearMonth.now().plusMonths(1).atDay(1);
        // The heading uses the month's short name in the default locale, formatted the same way
        // here.
        String month = new SimpleDateFormat("MMM").format(Date.from(first.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        assertEquals("Reschedule Beat For " + month, ((TextView) main.findViewById(R.id.Menu)).getText().toString());
        ListView days = main.findViewById(R.id.listview);
        // One row per day of that month, from 28 to 31 rows.
        assertEquals(first.lengthOfMonth(), days.getAdapter().getCount());
        JsonObject day = null;
        // The signed-in user's calendar entry for the first day; the object stays live, so later
        // changes by the backend are visible through day.
        for (JsonObject c : State.filter(state.calendar, "rso_code", "RSO1001")) {
            if (s(c, "date").equals(first.toString())) day = c;
        }
        String group = s(day, "beat_group");

        // Child 0 is the first day's row while the list is scrolled to the top.
        View row = days.getChildAt(0);
        row.findViewById(R.id.col3).performClick();
        Host.settle();
        assertTrue(current() instanceof StoreListFragment);
        assertEquals(group, s(sent("list_pjp.php").get(0), "group"));
        // The change button is hidden when the group's stores are only being viewed.
        assertEquals(View.GONE, main.findViewById(R.id.change).getVisibility());
        frames();
        List<String> texts = Host.texts(main);
        // Every store whose beat_name is the day's group must appear by name.
        for (JsonObject store : State.filter(state.stores, "beat_name", group)) assertTrue(texts.contains(s(store, "retailer_name")));
        back();

        frames();
        // The row is looked up again after going back, since the list may have rebuilt its
        // children.
        Spinner groups = days.getChildAt(0).findViewById(R.id.spinner);
        int other = 0;
        while (groups.getAdapter().getItem(other).equals(group)) other++;
        String newGroup = groups.getAdapter().getItem(other).toString();
        // A new selection opens the store list for that group; frames are needed before the
        // spinner reports it.
        groups.setSelection(other);
        frames();
        assertTrue(current() instanceof StoreListFragment);
        assertEquals(newGroup, s(sent("list_pjp.php").get(1), "group"));
        // Change sends the request to move the day to the new group.
        click(R.id.change);
        frames();

        // The backend has marked the day as requested and saved the new group on the same live
        // entry.
        assertEquals("1", s(day, "is_requested"));
        assertEquals(newGroup, s(day, "new_beat"));
        assertTrue(current() instanceof BeatListCalenderFragment);
        Spinner shown = days.getChildAt(0).findViewById(R.id.spinner);
        assertEquals(newGroup, shown.getSelectedItem().toString());
        // A requested day shows the new group, is locked against further edits, and reads Pending.
        assertFalse(shown.isEnabled());
        assertEquals("Pending", ((TextView) days.getChildAt(0).findViewById(R.id.col4)).getText().toString());
    }

    // ---- the 1 km rule ----

    @Test
    public void placesFartherThanOneKilometreAreRefused() {
        // About 6 km from the stores, distributors and ADs, well beyond the accepted distance.
        at(AUNDH_LAT, AUNDH_LNG);
        click(R.id.navigation_beat);
        click(R.id.tile_dv);
        click(R.id.av);
        pick("Sai");
        // Picking an entity that far away is refused at selection time, with its own message.
        assertEquals("You are not at its location", ShadowToast.getTextOfLatestToast());
        setRemarks(R.id.et_remarks2, "Scheme discussion");
        click(R.id.button_submit_2);
        // Submitting anyway is refused again, with a different message.
        assertEquals("You are not at the location you selected.", ShadowToast.getTextOfLatestToast());

        click(R.id.tile_sv);
        tapRow(main.findViewById(R.id.listview), "store_id", "ST1001");
        assertEquals("You are not at store", ShadowToast.getTextOfLatestToast());

        click(R.id.navigation_menu);
        click(R.id.beat_plan);
        // The position is reported again after the beat list opens, the same order as the passing
        // today's-beat test.
        at(AUNDH_LAT, AUNDH_LNG);
        tapRow(main.findViewById(R.id.listview), "key1", "ST1001");
        assertEquals("You are not at dealer's location", ShadowToast.getTextOfLatestToast());

        // None of the four refusals sent a visit, a check-in or a planned check-in, and no plan
        // was stored.
        assertTrue(sent("visits.php").isEmpty());
        assertTrue(sent("beat_plan.php").isEmpty());
        assertTrue(sent("beat_plan_pjp.php").isEmpty());
        assertTrue(state.beatPlans.isEmpty());
    }

    // ---- faults found in review ----

    @Test
    public void aFixFromAMockLocationAppIsNotTaken() {
        // A reading flagged as mock is delivered at the city position.
        at(CITY_LAT, CITY_LNG, true);
        click(R.id.navigation_beat);
        click(R.id.tile_dv);
        click(R.id.dv);
        pick("Pune");
        // The app responds as if no position had arrived yet, both at the pick and at submit.
        assertEquals("Wait fetching location", ShadowToast.getTextOfLatestToast());
        setRemarks(R.id.et_remarks2, "Checked stock of BP monitors");
        click(R.id.button_submit_2);
        assertEquals("Wait fetching location", ShadowToast.getTextOfLatestToast());

        click(R.id.tile_sv);
        tapRow(main.findViewById(R.id.listview), "store_id", "ST1001");
        assertEquals("Wait fetching location", ShadowToast.getTextOfLatestToast());
        // The mock reading produced neither a visit nor a check-in.
        assertTrue(state.visits.isEmpty());
        assertTrue(state.beatPlans.isEmpty());
    }

    @Test
    public void locationStartsOnceTheUserGrantsThePermissionItAskedFor() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // With both permissions denied, opening the Beat tab has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        click(R.id.navigation_beat);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // The grant is delivered through the activity's result callback, as the system would after
        // the user accepts.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle();

        // A reading sent after the grant is received and the visit is recorded, so location
        // started after the callback.
        at(CITY_LAT, CITY_LNG);
        click(R.id.tile_dv);
        click(R.id.dv);
        pick("Pune");
        setRemarks(R.id.et_remarks2, "Checked stock of BP monitors");
        click(R.id.button_submit_2);
        assertEquals(1, state.visits.size());
        assertEquals("D1001", s(state.visits.get(0), "code"));
    }

    @Test
    public void textEditedAfterAValidPickSoThatItNamesNoEntryIsRefused() {
        at(CITY_LAT, CITY_LNG);
        click(R.id.navigation_beat);
        click(R.id.tile_dv);
        click(R.id.dv);
        pick("Pune");
        ((AutoCompleteTextView) main.findViewById(R.id.tv_ac)).setText("Pune Health");
        Host.settle();
        setRemarks(R.id.et_remarks2, "Checked stock of BP monitors");
        click(R.id.button_submit_2);
        // The submit is refused as if nothing had been picked.
        assertEquals("Select Visit", ShadowToast.getTextOfLatestToast());
        assertTrue(state.visits.isEmpty());
    }

    @Test
    public void aFailedRefreshOfTheVisitListsOffersNoEntryItCannotLookUp() {
        at(CITY_LAT, CITY_LNG);
        click(R.id.navigation_beat);
        // Provided by the base class; requests fail until restoreConnection.
        dropConnection();
        // Coming back to the screen refreshes the distributor and AD lists, which fails.
        click(R.id.tile_sv);
        back();
        click(R.id.tile_dv);
        click(R.id.dv);
        AutoCompleteTextView field = main.findViewById(R.id.tv_ac);
        // The text is typed directly rather than through pick, since with no suggestions there is
        // nothing to tap.
        field.requestFocus();
        field.setText("Pune");
        frames();
        // The failed refresh leaves no suggestions to choose.
        assertEquals(0, field.getAdapter().getCount());

        restoreConnection();
        // With the connection back, the same round trip refreshes the lists and the pick works.
        click(R.id.tile_sv);
        back();
        click(R.id.tile_dv);
        click(R.id.dv);
        pick("Pune");
        setRemarks(R.id.et_remarks2, "Checked stock of BP monitors");
        click(R.id.button_submit_2);
        assertEquals(1, state.visits.size());
    }

    @Test
    public void eachStoreCheckInSendsItsOwnDistanceFromTheStore() {
        // One reading per check-in: the first for ST1001 from the attendance screen, the second
        // for ST1002 from today's list.
        double[][] fixes = {{CITY_LAT, CITY_LNG}, {18.5290, 73.8480}};
        at(fixes[0][0], fixes[0][1]);
        click(R.id.navigation_beat);
        click(R.id.tile_sv);
        tapRow(main.findViewById(R.id.listview), "store_id", "ST1001");
        back();
        click(R.id.navigation_menu);
        click(R.id.beat_plan);
        at(fixes[1][0], fixes[1][1]);
        tapRow(main.findViewById(R.id.listview), "key1", "ST1002");

        // Attendance check-ins come first and today's-list check-ins second, so index i matches
        // stores[i].
        List<JsonObject> checkIns = new ArrayList<>(sent("beat_plan.php"));
        checkIns.addAll(sent("beat_plan_pjp.php"));
        String[] stores = {"ST1001", "ST1002"};
        for (int i = 0; i < 2; i++) {
            JsonObject store = state.store(stores[i]);
            float[] metres = new float[1];
            // distanceBetween writes the distance in metres into metres[0].
            Location.distanceBetween(Double.parseDouble(s(store, "latitude")), Double.parseDouble(s(store, "longitude")), fixes[i][0], fixes[i][1], metres);
            assertEquals(stores[i], s(checkIns.get(i), "retailer_id"));
            // The part of devi before " / " must be that distance in kilometres, as float text;
            // 523 metres, for example, gives "0.523".
            assertEquals(String.valueOf(metres[0] / 1000f), s(checkIns.get(i), "devi").split(" / ")[0]);
        }
    }

    @Test
    public void aCheckInRetriedAfterAFailureDoesNotResendItForTheNextStore() {
        at(CITY_LAT, CITY_LNG);
        click(R.id.navigation_beat);
        click(R.id.tile_sv);
        ListView stores = main.findViewById(R.id.listview);
        dropConnection();
        // With the connection down, the check-in fails and a retry dialog is shown.
        tapRow(stores, "store_id", "ST1001");
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        restoreConnection();
        // Yes resends after the connection is back, and the visit screen opens.
        retry.findViewById(R.id.yes).performClick();
        Host.settle();
        assertTrue(current() instanceof StoreVisitFragment);
        back();

        click(R.id.headoffice_ll);
        dropConnection();
        // A second failure, this time for ST1005 on the head office tab.
        tapRow(stores, "store_id", "ST1005");
        retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // Cancelling drops that attempt; the next tap on ST1005 from the training tab starts a
        // fresh check-in.
        retry.cancel();
        Host.settle();
        restoreConnection();
        click(R.id.training_ll);
        tapRow(stores, "store_id", "ST1005");

        List<String> sentFor = new ArrayList<>();
        for (JsonObject body : sent("beat_plan.php")) sentFor.add(s(body, "retailer_id") + " " + s(body, "status") + " " + s(body, "retry"));
        // Only requests that reached the backend are logged: the retried ST1001 send and one new
        // ST1005 send with the training status, not a repeat of the cancelled one.
        assertEquals(List.of("ST1001 Non Beat Store true", "ST1005 Training false"), sentFor);
        assertEquals("ST1005", storeVisitArguments().getString("s2"));
    }

    /** How many location listeners the phone is running. */
    private int locationListeners() {
        // Counts the listeners registered on the shadowed manager, whatever their provider.
        return shadowOf(locationManager()).getLocationUpdateListeners().size();
    }

    @Test
    public void leavingTheBeatScreensStopsTheirLocationUpdates() {
        click(R.id.navigation_beat);
        click(R.id.tile_sv);
        // No position is reported, so each tap waits; repeated taps must not register more
        // listeners.
        for (int i = 0; i < 3; i++) {
            tapRow(main.findViewById(R.id.listview), "store_id", "ST1001");
            assertEquals("Wait fetching location", ShadowToast.getTextOfLatestToast());
        }
        // The Beat tab below keeps its network listener; this screen has its two.
        assertEquals(3, locationListeners());
        click(R.id.navigation_home);
        // Leaving for the home tab has to remove all three.
        assertEquals(0, locationListeners());

        click(R.id.navigation_menu);
        click(R.id.beat_plan);
        // Today's beat list registers a single listener.
        assertEquals(1, locationListeners());
        click(R.id.navigation_home);
        assertEquals(0, locationListeners());
    }

    @Test
    public void aCalendarRowScrolledIntoAViewOfARequestedDayCanStillBeChanged() {
        LocalDate first = YearMonth.now().plusMonths(1).atDay(1);
        // Days 1 to 15 of next month are marked requested and pending under the lock, before the
        // calendar loads them.
        synchronized (state) {
            for (JsonObject c : State.filter(state.calendar, "rso_code", "RSO1001")) {
                LocalDate date = LocalDate.parse(s(c, "date"));
                if (!date.isBefore(first) && date.isBefore(first.plusDays(15))) {
                    c.addProperty("is_requested", "1");
                    c.addProperty("confirmation_status", "Pending");
                }
            }
        }
        click(R.id.navigation_menu);
        click(R.id.beat_plan_calender);
        frames();
        ListView days = main.findViewById(R.id.listview);
        // The first day is requested, so its spinner is locked.
        assertFalse(days.getChildAt(0).findViewById(R.id.spinner).isEnabled());
        // Scrolls half a screen at a time until day 16 or later is the first visible row, so rows
        // built for locked days get reused for open ones.
        while (days.getFirstVisiblePosition() < 15) {
            days.scrollListBy(days.getHeight() / 2);
            frames();
        }
        for (int i = 0; i < days.getChildCount(); i++) {
            Spinner groups = days.getChildAt(i).findViewById(R.id.spinner);
            // Each visible row is an unrequested day and must be editable; the day number shown is
            // position plus one.
            assertTrue("day " + (days.getFirstVisiblePosition() + i + 1) + " is locked", groups.isEnabled());
        }
    }

    @Test
    public void theCalendarDropsItsRowsWhenTheServerEndsTheSession() {
        click(R.id.navigation_menu);
        click(R.id.beat_plan_calender);
        frames();
        ListView days = main.findViewById(R.id.listview);
        assertTrue(days.getChildCount() > 0);
        // The user signs in on another phone; the server keeps only that phone's session.
        synchronized (state) {
            // Replacing the stored token makes the app's token stale, as if the user signed in
            // elsewhere.
            state.user("RSO1001").addProperty("token", "another-phone");
        }
        // Opening a day sends a request with the stale token.
        days.getChildAt(0).findViewById(R.id.col3).performClick();
        Host.settle();
        back();
        frames();
        assertTrue(Host.texts(main).contains("Session expired, please login again"));
        // Coming back, the calendar shows the session message and has emptied both its adapter and
        // its rows.
        assertEquals(0, days.getAdapter().getCount());
        assertEquals(0, days.getChildCount());
    }
}
