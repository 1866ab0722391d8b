/*
 * Drives the VTR tab through Robolectric as a signed-in user and checks what reaches the recorded
 * requests and the shared state. setUp opens the tab and keeps its root view in vtr, which every
 * helper searches for widgets. Each test answers the camera captures with a small bitmap, picks or
 * searches stores in the recycler list or fills the new-retailer form, and taps submit. It then
 * checks toasts, dialogs, the last VTR request and state, reading state only inside synchronized
 * blocks. A submit with no photo answered stops at the "Please Select VTR Images" toast.
 */
package com.ixdadex.triad.rsobaseomron;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixdadex.triad.rsobaseomron.adapter.VTRStoreAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rsobackend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VTR tab: a value transfer for an existing store or a new retailer, against the backend stand-in. */
public class VtrTest extends AppTest {

    /**
     * Root view of the fragment in mFragmentContainer once the VTR tab is open; null until setUp
     * has run.
     */
    View vtr;

    @Before
    public void setUp() throws Exception {
        main = Host.signIn("rso.pune", "Pune@123");
        // Granted before the tab is opened, since opening it starts the first camera capture (see
        // vtrPhotos).
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.navigation_btr).performClick();
        // The fragment is looked up only after settling, as the navigation click's transaction may
        // not yet have attached it.
        Host.settle();
        vtr = main.getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer).getView();
    }

    /** Answers the oldest camera capture the app started with a thumbnail. */
    private void photo() {
        // Each call consumes the next started-for-result intent, so intents that are not captures
        // are skipped and lost; with no capture pending the call returns null and .intent throws
        // NullPointerException.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            capture = shadowOf(main).getNextStartedActivityForResult().intent;
        }
        Intent data = new Intent();
        // A camera capture without an output file returns its thumbnail as a Bitmap in the "data"
        // extra, so an 8x8 bitmap there stands for a photo.
        data.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, data);
        Host.settle();
    }

    /** Both VTR photos: the first capture starts as the tab opens, the second from its slot. */
    private void vtrPhotos() {
        // Answers the capture started when the tab opened; the image2 click then starts the second
        // one.
        photo();
        vtr.findViewById(R.id.image2).performClick();
        photo();
    }

    private void select(int spinnerId, String item) {
        Spinner spinner = vtr.findViewById(spinnerId);
        // Items are compared to the string with equals; with no match the selection stays as it
        // was, and with duplicates the last match wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
        // Spinner posts its onItemSelected callback, so the app sees the choice only after
        // settling.
        Host.settle();
    }

    private void text(int id, String value) {
        ((EditText) vtr.findViewById(id)).setText(value);
    }

    private void submit() {
        vtr.findViewById(R.id.Submit_btn).performClick();
        Host.settle();
    }

    /**
     * Keeps the last request to the VTR script, so it is null when none was posted (the validation
     * test relies on that).
     */
    private JsonObject lastVtrRequest() {
        synchronized (state) {
            JsonObject last = null;
            for (JsonObject r : state.requests) {
                if (r.get("script").getAsString().equals("value_transfer_activity_new.php")) last = r;
            }
            return last;
        }
    }

    private boolean successShown() {
        // getShownDialogs also returns dialogs shown earlier and since dismissed, so both
        // isShowing and the text are checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            List<String> texts = new ArrayList<>();
            Host.collect(dialog.getWindow().getDecorView(), texts);
            if (dialog.isShowing() && texts.contains("Submitted successfully")) return true;
        }
        return false;
    }

    private RecyclerView stores() {
        // An unlaid RecyclerView has no child rows, and findViewHolderForAdapterPosition returns
        // null; the fixed 1000x2000 layout binds rows before the caller looks them up.
        RecyclerView list = vtr.findViewById(R.id.mRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private void search(String query) {
        ((EditText) vtr.findViewById(R.id.search_tv)).setText(query);
        // The filter may finish later than setText, so this waits until the list is shorter than
        // the full store list; a query matching every store would never end the wait.
        Host.waitFor(() -> stores().getAdapter().getItemCount() < state.stores.size());
    }

    @Test
    public void vtrForAStorePickedFromTheSearchedList() {
        vtrPhotos();
        search("well");
        RecyclerView list = stores();
        // "well" matches one store only, Wellness Pharmacy, whose id ST1002 is checked below.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        submit();

        assertTrue(successShown());
        // After a successful submit the picked row is unchecked again.
        assertFalse(((VTRStoreAdapter) stores().getAdapter()).mDisplayedValues.get(0).isIschecked());
        JsonObject sent = lastVtrRequest();
        JsonObject body = sent.getAsJsonObject("body");
        assertEquals("ST1002", body.get("retailer_id").getAsString());
        assertEquals("Wellness Pharmacy", body.get("contact_person_name").getAsString());
        // image and image2 are the two VTR photos answered in vtrPhotos.
        assertTrue(sent.getAsJsonObject("files").has("image"));
        assertTrue(sent.getAsJsonObject("files").has("image2"));
        synchronized (state) {
            assertEquals(1, state.vtrs.size());
            assertEquals("ST1002", State.s(state.vtrs.get(0), "retailer_id"));
        }
    }

    /** The names of the rows drawn as selected (in white). */
    private List<String> selectedStores() {
        RecyclerView list = stores();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Works only while every row fits in the 2000-pixel layout of stores(); a row not laid
            // out gives a null holder here.
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name_tv);
            if (name.getCurrentTextColor() == main.getColor(R.color.white)) names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void onlyTheStoreLastPickedStaysSelectedWhenTheSearchIsCleared() {
        // Picks the first row of the full list, then Wellness in the filtered list; clearing the
        // search must keep only the second pick.
        stores().findViewHolderForAdapterPosition(0).itemView.performClick();
        search("well");
        stores().findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) vtr.findViewById(R.id.search_tv)).setText("");
        // Five is the full store list in this test; the wait ends once the filter has been
        // removed.
        Host.waitFor(() -> stores().getAdapter().getItemCount() == 5);
        assertEquals(List.of("Wellness Pharmacy"), selectedStores());
    }

    @Test
    public void aVtrThatCannotBeSentClosesTheProgressAndSaysSo() {
        vtrPhotos();
        search("well");
        stores().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Stopped after the photos and store pick, so only the submission itself fails; the
        // progress dialog must then be closed.
        backend.stop();
        submit();
        assertEquals("Error in submission", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vtrWithANewRetailerCreatesTheStore() {
        vtrPhotos();
        search("Kothrud Care");
        // The empty result shows the name is not an existing store before the new-retailer form is
        // used.
        assertEquals(0, stores().getAdapter().getItemCount());
        vtr.findViewById(R.id.newRadio).performClick();
        Host.settle();
        text(R.id.et_store_name, "Kothrud Care");
        select(R.id.store_classification_spinner, "B");
        // A third capture, for the store photo, which is why three files are expected below.
        vtr.findViewById(R.id.store_image).performClick();
        photo();
        select(R.id.group_spinner, "Pune West");
        text(R.id.et_name, "Nilesh Rao");
        text(R.id.et_mobile, "9822000099");
        text(R.id.et_market, "4 Paud Road");
        text(R.id.et_locality, "Kothrud");
        text(R.id.et_pincode, "411038");
        select(R.id.state_spinner, "Maharashtra");
        select(R.id.city_spinner, "Pune");
        submit();
        Dialog atStore = ShadowDialog.getLatestDialog();
        // Submitting a new retailer first shows a dialog; the test answers with its no button,
        // which the body reports as only_vtr "no".
        atStore.findViewById(R.id.no_btn).performClick();
        Host.settle();

        assertTrue(successShown());
        JsonObject sent = lastVtrRequest();
        assertEquals(3, sent.getAsJsonObject("files").size());
        JsonObject body = sent.getAsJsonObject("body");
        assertEquals("no", body.get("only_vtr").getAsString());
        // The latitude goes out with three decimals, here 0.000.
        assertEquals("0.000", body.get("latitude").getAsString());
        synchronized (state) {
            JsonObject store = State.find(state.stores, "retailer_name", "Kothrud Care");
            assertNotNull(store);
            assertEquals("Pune West", State.s(store, "beat_name"));
            assertEquals("Pune", State.s(store, "city"));
        }
        // After success the form is reset: empty store name, and the state spinner holds one entry
        // more than state.states.
        assertEquals("", ((TextView) vtr.findViewById(R.id.et_store_name)).getText().toString());
        Spinner states = vtr.findViewById(R.id.state_spinner);
        assertEquals(state.states.size() + 1, states.getCount());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        submit();
        assertEquals("Please Select VTR Images", ShadowToast.getTextOfLatestToast());
        // Answers only the first capture, yet the next submit moves on to the store check.
        photo();
        RecyclerView list = stores();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The search hides the picked row, and the pick no longer counts, so the store check
        // fails.
        search("well");
        submit();
        assertEquals("Please Select Store", ShadowToast.getTextOfLatestToast());

        vtr.findViewById(R.id.newRadio).performClick();
        Host.settle();
        text(R.id.et_store_name, "Kothrud Care");
        select(R.id.store_classification_spinner, "B");
        submit();
        assertEquals("Please Select Store Image", ShadowToast.getTextOfLatestToast());
        vtr.findViewById(R.id.store_image).performClick();
        photo();
        select(R.id.group_spinner, "Pune West");
        text(R.id.et_name, "Nilesh Rao");
        // Nine digits, one fewer than the valid number in the new-retailer test, so the field
        // shows an error and nothing is sent.
        text(R.id.et_mobile, "982200009");
        submit();
        assertEquals("Enter valid Mobile No", ((EditText) vtr.findViewById(R.id.et_mobile)).getError().toString());
        assertNull(lastVtrRequest());
    }
}
