/*
 * Drives the signed-in main screen through its bottom tabs, Back, the dashboard figures and the
 * menu rows. Assertions check the fragment shown, the selected tab and the back stack depth. Each
 * test signs in through Host.signIn and keeps the activity in main, and taps are followed by
 * Host.settle() before views are read. Data on the server side is changed by editing state under
 * its lock. The test then leaves the dashboard and reopens it, so the screen shows what was
 * changed.
 */
package com.ixdadex.triad.rsobaseomron;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.fragment.BeatListCalenderFragment;
import com.ixdadex.triad.rsobaseomron.fragment.BeatListFragment;
import com.ixdadex.triad.rsobaseomron.fragment.BeatOptionsFragment;
import com.ixdadex.triad.rsobaseomron.fragment.CreateStoreFragment;
import com.ixdadex.triad.rsobaseomron.fragment.DashboardFragment;
import com.ixdadex.triad.rsobaseomron.fragment.MenuFragment;
import com.ixdadex.triad.rsobaseomron.fragment.NotificationFragment;
import com.ixdadex.triad.rsobaseomron.fragment.ProductFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreMasterFragment;
import com.ixdadex.triad.rsobaseomron.fragment.SupportViewTicketFragment;
import com.ixdadex.triad.rsobaseomron.fragment.UploadBillViewFragment;
import com.ixdadex.triad.rsobaseomron.fragment.VTRFragment;
import com.ixdadex.triad.rsobaseomron.fragment.ViewProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rsobackend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: bottom tabs and Back, the dashboard, and the menu's rows. */
public class MainShellTest extends AppTest {

    /**
     * Clicks the view and settles, so the fragment change the click starts has happened before
     * current() or stacked() is read.
     */
    private void tap(int id) {
        main.findViewById(id).performClick();
        Host.settle();
    }

    private void back() {
        main.onBackPressed();
        Host.settle();
    }

    /**
     * Back stack depth of the activity's fragment manager; the dashboard opened at sign-in is at
     * depth zero.
     */
    private int stacked() {
        return main.getSupportFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void tabsOpenTheirScreensAndBackShowsTheOneUnder() {
        main = Host.signIn("rso.pune", "Pune@123");
        assertTrue(current() instanceof DashboardFragment);

        tap(R.id.navigation_btr);
        assertTrue(current() instanceof VTRFragment);
        tap(R.id.navigation_store);
        assertTrue(current() instanceof StoreMasterFragment);
        // Back from the store list returns to the tab below it and also moves the bottom bar's
        // selection back to that tab.
        back();
        assertTrue(current() instanceof VTRFragment);
        assertEquals(R.id.navigation_btr, MainActivity.navigation.getSelectedItemId());

        tap(R.id.navigation_store);
        tap(R.id.navigation_menu);
        assertTrue(current() instanceof MenuFragment);
        back();
        assertTrue(current() instanceof StoreMasterFragment);
        assertEquals(R.id.navigation_store, MainActivity.navigation.getSelectedItemId());

        tap(R.id.navigation_menu);
        tap(R.id.profile_view);
        assertTrue(current() instanceof ViewProfileFragment);
        back();
        assertTrue(current() instanceof MenuFragment);
        assertEquals(R.id.navigation_menu, MainActivity.navigation.getSelectedItemId());

        // Traced: btr, store, Back, store, menu, Back, menu, profile, Back, beat leaves btr,
        // store, menu and beat on the stack, so the depth is four.
        tap(R.id.navigation_beat);
        assertTrue(current() instanceof BeatOptionsFragment);
        assertEquals(4, stacked());
        // Tapping a tab whose screen is already on the stack returns to it and drops everything
        // above it, leaving only the btr entry.
        tap(R.id.navigation_btr);
        assertTrue(current() instanceof VTRFragment);
        assertEquals(1, stacked());
        tap(R.id.navigation_beat);
        tap(R.id.navigation_menu);
        back();
        assertTrue(current() instanceof BeatOptionsFragment);
        assertEquals(R.id.navigation_beat, MainActivity.navigation.getSelectedItemId());

        // Home empties the stack rather than pushing the dashboard on top.
        tap(R.id.navigation_home);
        assertTrue(current() instanceof DashboardFragment);
        assertEquals(0, stacked());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Taps a progress arc and reads the dialog's header and text joined by ": ". It then cancels
     * the dialog, so the next arc's dialog is the latest one ShadowDialog reports.
     */
    private String arcDialog(int arc) {
        main.findViewById(arc).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.tv_header)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.tv_text)).getText();
        dialog.findViewById(R.id.cancel).performClick();
        return shown;
    }

    @Test
    public void theDashboardShowsWhatTheServerCountsForTheMonth() {
        main = Host.signIn("rso.pune", "Pune@123");
        assertEquals("0", text(R.id.tsv));
        // Two visits name ST1001 and one names ST1002, so three visits cover two distinct stores.
        // Clearing orders first leaves the single order below as the only input to the
        // achievement.
        synchronized (state) {
            for (String store : new String[]{"ST1001", "ST1001", "ST1002"}) {
                JsonObject visit = new JsonObject();
                visit.addProperty("rso_code", "RSO1001");
                visit.addProperty("retailer_id", store);
                visit.addProperty("date", State.today());
                state.beatPlans.add(visit);
            }
            state.orders.clear();
            JsonObject order = new JsonObject();
            order.addProperty("rso_code", "RSO1001");
            order.addProperty("request_date", State.today());
            order.addProperty("po_value", "400000");
            state.orders.add(order);
        }
        // Going to the menu and back home rebuilds the dashboard, so it loads the edited state.
        tap(R.id.navigation_menu);
        tap(R.id.navigation_home);

        // Two single quotes in a SimpleDateFormat pattern give one literal apostrophe between the
        // month abbreviation and the year.
        String month = new SimpleDateFormat("MMM''yyyy").format(new Date());
        assertEquals("Target by value for " + month, text(R.id.target_value_head));
        assertEquals("5 Lac", text(R.id.tv));
        assertEquals("Sales Target by Value (in Rs) - 5 Lac", text(R.id.targett));
        assertEquals("3", text(R.id.tsv));
        assertEquals("2", text(R.id.tuv));
        assertEquals("5", text(R.id.ts));
        assertEquals("4", text(R.id.rs));
        // 400000 against the 5 Lac (500000) target is 80 %, and two distinct visited stores out of
        // five is 40 %. The arc dialogs show the same two values with two decimals.
        assertEquals(80, DashboardFragment.arc_progress_achievement.getProgress());
        assertEquals(40, DashboardFragment.arc_progress_store_coverage.getProgress());
        assertEquals("Achievement: 80.00 %", arcDialog(R.id.arc_progress));
        assertEquals("Total Store Coverage: 40.00 %", arcDialog(R.id.arc_progress2));
    }

    @Test
    public void theDashboardShowsTheServersMessageForStatusZero() {
        main = Host.signIn("rso.pune", "Pune@123");
        synchronized (state) {
            // An empty target_value is what the test name calls status zero. The message shown
            // comes from the reply, while the target figure keeps its earlier text.
            state.user("RSO1001").addProperty("target_value", "");
        }
        tap(R.id.navigation_menu);
        tap(R.id.navigation_home);
        assertTrue(Host.texts(main).contains("Target is not assigned for this month"));
        assertEquals("5 Lac", text(R.id.tv));
    }

    /**
     * Opens a row from a fresh menu, records the class of the screen it opened, then returns home,
     * so every row is tried from the same starting point.
     */
    private Class<?> menuRow(int id) {
        tap(R.id.navigation_menu);
        assertTrue(current() instanceof MenuFragment);
        tap(id);
        Class<?> opened = current().getClass();
        tap(R.id.navigation_home);
        return opened;
    }

    @Test
    public void eachMenuRowOpensItsScreen() {
        main = Host.signIn("rso.pune", "Pune@123");
        // The beat screens ask for location again at once when it is refused.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(ViewProfileFragment.class, menuRow(R.id.profile_view));
        assertEquals(ProductFragment.class, menuRow(R.id.product_master));
        assertEquals(NotificationFragment.class, menuRow(R.id.notifications));
        assertEquals(BeatOptionsFragment.class, menuRow(R.id.nav_beat_plan));
        assertEquals(SupportViewTicketFragment.class, menuRow(R.id.support));
        assertEquals(BeatListCalenderFragment.class, menuRow(R.id.beat_plan_calender));
        assertEquals(BeatListFragment.class, menuRow(R.id.beat_plan));
        assertEquals(UploadBillViewFragment.class, menuRow(R.id.uploaded_bills));
        assertEquals(CreateStoreFragment.class, menuRow(R.id.nav_create_store));

        // For this user the retailer invoices row is shown; the last test signs in as a user for
        // whom it is gone.
        tap(R.id.navigation_menu);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_retailer_purchase_invoices).getVisibility());
        // Here logout only has to open its confirmation dialog; confirming is checked in
        // SessionTest.
        tap(R.id.logout);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theInvoicesRowIsHiddenUnlessTheRetailerAppIsVisible() {
        main = Host.signIn("rso.mumbai", "Mumbai@123");
        tap(R.id.navigation_menu);
        assertEquals(View.GONE, main.findViewById(R.id.lay_retailer_purchase_invoices).getVisibility());
    }
}
