/*
 * Drives the app's support and uploaded-bill screens under Robolectric by signing in, opening the
 * navigation menu, and clicking or tapping views. Each test then checks what the screens show, the
 * requests the app sent, and the tickets kept in the shared `state` object. The ticket helpers
 * form a chain: `raiseTicketForm` reaches the form, `fill` sets its three inputs, `attach` answers
 * the camera or picker activity the form starts, and `submitTicket` presses submit. Every read of
 * `state` in this class happens inside `synchronized (state)`.
 */
package com.ixdadex.triad.rsobaseomron;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixdadex.triad.rsobaseomron.fragment.SupportRaiseATicketFragment;
import com.ixdadex.triad.rsobaseomron.fragment.SupportViewTicketEscalationFragment;
import com.ixdadex.triad.rsobaseomron.fragment.SupportViewTicketFragment;
import com.ixdadex.triad.rsobaseomron.fragment.UploadBillViewDetailsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import rsobackend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu → Support (view and raise tickets) and Menu → uploaded bills, against the backend stand-in. */
public class SupportTest extends AppTest {

    /** The phone's gallery: one picked picture, its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates sees the value.
         * `galleryPicture` sets it before registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns a one-row cursor holding only the DATA column, whatever uri, projection or
            // selection is asked. Any query against this provider therefore resolves to the single
            // picture file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the JPEG type, which matches the file `galleryPicture` writes.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only. `insert` returns no uri, and `delete` and `update` below
            // report zero rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Settles after each click so the menu is open before the row with the given id is looked up
     * in `main`.
     */
    private void openMenu(int row) {
        main.findViewById(R.id.navigation_menu).performClick();
        Host.settle();
        main.findViewById(row).performClick();
        Host.settle();
    }

    /**
     * A RecyclerView creates view holders only during layout. Measuring it at exactly 1000 by 3000
     * and laying it out at the origin makes `findViewHolderForAdapterPosition` return holders for
     * the rows that fit. Callers lay it out again after a search, because the adapter's rows
     * change.
     */
    private static RecyclerView laidOut(View screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** The texts of each row of a list, in order. */
    private static List<List<String>> rows(View screen, int id) {
        RecyclerView list = laidOut(screen, id);
        List<List<String>> rows = new ArrayList<>();
        // `getItemCount` counts what the adapter currently holds, so after a search this walks
        // only the matching rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            List<String> texts = new ArrayList<>();
            Host.collect(list.findViewHolderForAdapterPosition(i).itemView, texts);
            rows.add(texts);
        }
        return rows;
    }

    /** A finger's tap on a row (the ticket list listens to touches, not clicks). */
    private static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The tap point is the row's centre in the list's own coordinates, which is what
        // `dispatchTouchEvent` on the list expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the down time `t` and the same point, with UP 50 ms later. This forms
        // one short tap rather than a move or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    /** Opens a list screen's search field and types into it. */
    private static void search(View screen, String query) {
        screen.findViewById(R.id.xoxo).performClick();
        EditText field = screen.findViewById(R.id.et_search_store);
        field.requestFocus();
        field.setText(query);
        Host.settle();
    }

    /**
     * Scans every recorded request and keeps the last one whose "script" equals `script`. It
     * returns null when none matched, which lets a test assert that nothing was sent.
     */
    private JsonObject lastRequest(String script) {
        synchronized (state) {
            JsonObject last = null;
            for (JsonObject r : state.requests) if (r.get("script").getAsString().equals(script)) last = r;
            return last;
        }
    }

    /**
     * Throws ClassCastException if the view with `id` is not a TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The assertion makes later steps fail at the point where the form was not reached, not at a
     * missing view.
     */
    private View raiseTicketForm() {
        main = Host.signIn("rso.pune", "Pune@123");
        openMenu(R.id.support);
        current().getView().findViewById(R.id.view_ticket_raise_ticket_cardview).performClick();
        Host.settle();
        assertTrue(current() instanceof SupportRaiseATicketFragment);
        return current().getView();
    }

    /**
     * `subject` is a spinner position. The validation test shows position 0 is refused as "no
     * subject". The store is free text: a known store name is sent with its id, and an unknown one
     * with an empty id plus the name.
     */
    private static void fill(View form, String store, int subject, String description) {
        ((EditText) form.findViewById(R.id.tv_store)).setText(store);
        ((Spinner) form.findViewById(R.id.spinner_subject_raise_ticket)).setSelection(subject);
        ((EditText) form.findViewById(R.id.et_description_raise_ticket)).setText(description);
    }

    private void submitTicket(View form) {
        form.findViewById(R.id.button_submit_raise).performClick();
        Host.settle();
    }

    /** Picks the attachment's source in the photo dialog and answers the activity it starts. */
    private void attach(View form, int source, String action, Intent data) {
        // Shorthand for a source that returns `RESULT_OK`.
        attach(form, source, action, Activity.RESULT_OK, data);
    }

    private void attach(View form, int source, String action, int result, Intent data) {
        form.findViewById(R.id.raise_ticket_img).performClick();
        // Clicks the chosen source, camera or phone, in the dialog that the image click opened.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!action.equals(started.getAction())) started = shadowOf(main).getNextStartedActivityForResult().intent;
        // Delivers `result` and `data` to `main` as if the started activity had returned them.
        shadowOf(main).receiveResult(started, result, data);
        Host.settle();
    }

    /** A picture in the phone's gallery, served by Gallery. */
    private static void galleryPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 40 by 30 JPEG, at quality 90, into the app's cache. The form then
            // reads a non-empty file from the path the provider serves.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
    }

    @Test
    public void viewTicketsListsSearchesAndOpensATicket() {
        main = Host.signIn("rso.pune", "Pune@123");
        openMenu(R.id.support);
        assertTrue(current() instanceof SupportViewTicketFragment);
        // The list request carries the signed-in user's code.
        assertEquals("RSO1001", lastRequest("rso_tickets.php").getAsJsonObject("body").get("rso_code").getAsString());
        View screen = current().getView();
        List<List<String>> rows = rows(screen, R.id.view_ticket_attached_view);
        assertEquals(2, rows.size());
        // Two tickets are listed, with the pending one first.
        assertTrue(rows.get(0).containsAll(List.of("Product Complaint", "Pending")));
        assertTrue(rows.get(1).containsAll(List.of("Points Issue", "Closed")));

        // "points" matches only the second row even though its title reads "Points", so the filter
        // ignores case.
        search(screen, "points");
        rows = rows(screen, R.id.view_ticket_attached_view);
        assertEquals(1, rows.size());
        // Lays the list out again because the filter changed the adapter. Position 0 is now the
        // one matching ticket.
        tap(laidOut(screen, R.id.view_ticket_attached_view), 0);

        assertTrue(current() instanceof SupportViewTicketEscalationFragment);
        View ticket = current().getView();
        JsonObject seeded;
        synchronized (state) {
            // The tapped Closed ticket is `state.tickets` index 0, yet it was listed second. The
            // list order is not the order in `state`.
            seeded = state.tickets.get(0);
        }
        assertEquals("Ticket ID : " + State.s(seeded, "ticket_id"), text(ticket, R.id.tv_ticket_id));
        assertEquals("Status : Closed", text(ticket, R.id.tv_ticket_status));
        assertEquals("Store : Wellness Pharmacy (ST1002)", text(ticket, R.id.tv_ticket_store));
        assertEquals("Remarks : Points credited.", text(ticket, R.id.tv_ticket_reason));
    }

    @Test
    public void raiseATicketWithACameraPhoto() {
        // Both permissions are granted up front so that the form's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View form = raiseTicketForm();
        fill(form, "Sharma Medicals", 2, "Display stand is broken.");
        Intent photo = new Intent();
        // The "data" extra carries the captured thumbnail bitmap, as `ACTION_IMAGE_CAPTURE`
        // returns when no output uri is given.
        photo.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        attach(form, R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE, photo);
        submitTicket(form);

        assertTrue(current() instanceof SupportViewTicketFragment);
        JsonObject sent = lastRequest("create_rso_ticket.php");
        // The typed name matches a known store, so its id is sent.
        assertEquals("ST1001", sent.getAsJsonObject("body").get("store_id").getAsString());
        assertTrue(sent.getAsJsonObject("files").has("image"));
        List<List<String>> rows = rows(current().getView(), R.id.view_ticket_attached_view);
        // The list reloads with three tickets, and the new Open ticket shows first. `state`
        // appends it, so it is read at `size() - 1`.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).containsAll(List.of("Product Complaint", "Open")));
        synchronized (state) {
            JsonObject raised = state.tickets.get(state.tickets.size() - 1);
            assertEquals("Display stand is broken.", State.s(raised, "description"));
            assertFalse(State.s(raised, "attachment").isEmpty());
        }
    }

    @Test
    public void aTicketForATypedStoreWithAGalleryPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        galleryPicture();
        View form = raiseTicketForm();
        fill(form, "New Life Pharmacy", 4, "Retailer app login fails.");
        // A chooser intent starts the phone source. The returned uri is answered by `Gallery`.
        attach(form, R.id.phone, Intent.ACTION_CHOOSER, new Intent().setData(Uri.parse("content://gallery/images/1")));
        submitTicket(form);

        JsonObject sent = lastRequest("create_rso_ticket.php");
        // An unmatched store name sends an empty `store_id` and the typed text as `store_name`.
        assertEquals("", sent.getAsJsonObject("body").get("store_id").getAsString());
        assertEquals("New Life Pharmacy", sent.getAsJsonObject("body").get("store_name").getAsString());
        assertTrue(sent.getAsJsonObject("files").has("image"));
        assertTrue(current() instanceof SupportViewTicketFragment);
    }

    @Test
    public void aCancelledCameraKeepsTheGalleryPhotoOnTheTicket() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        galleryPicture();
        View form = raiseTicketForm();
        fill(form, "Sharma Medicals", 2, "Display stand is broken.");
        attach(form, R.id.phone, Intent.ACTION_CHOOSER, new Intent().setData(Uri.parse("content://gallery/images/1")));
        // A cancelled camera returns null data. The ticket must still carry the gallery picture
        // picked just before.
        attach(form, R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null);
        submitTicket(form);

        assertTrue(current() instanceof SupportViewTicketFragment);
        JsonObject files = lastRequest("create_rso_ticket.php").getAsJsonObject("files");
        synchronized (state) {
            // The "image" file entry is a key into `state.uploads`. The bytes stored there show
            // the picture was actually uploaded.
            assertTrue(state.uploads.get(State.s(files, "image")).bytes.length > 0);
        }
    }

    @Test
    public void aTicketThatCannotBeSentIsReported() {
        View form = raiseTicketForm();
        fill(form, "Sharma Medicals", 2, "Display stand is broken.");
        // Stopping the backend after the form is open makes only the submit request fail.
        backend.stop();
        submitTicket(form);
        // On failure the form shows a toast and stays open.
        assertEquals("Error in submission", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof SupportRaiseATicketFragment);
    }

    @Test
    public void raiseTicketChecksItsFieldsAndShowsARefusal() {
        View form = raiseTicketForm();
        // Checks run in order: store, then subject, then description. Each step fills only the
        // fields before the one being tested.
        submitTicket(form);
        assertEquals("Please select store", ShadowToast.getTextOfLatestToast());
        fill(form, "Sharma Medicals", 0, "");
        submitTicket(form);
        assertEquals("Please select subject", ShadowToast.getTextOfLatestToast());
        fill(form, "Sharma Medicals", 1, "");
        submitTicket(form);
        assertEquals("Please add description", ShadowToast.getTextOfLatestToast());
        // None of the three local refusals sent a request.
        assertNull(lastRequest("create_rso_ticket.php"));

        // Spaces pass the local check, so the request goes out. With no attachment its
        // `aboutphoto` is "nophoto".
        fill(form, "Sharma Medicals", 1, "   ");
        submitTicket(form);
        assertEquals("nophoto", lastRequest("create_rso_ticket.php").getAsJsonObject("body").get("aboutphoto").getAsString());
        // The server's refusal text appears among `main`'s views, the form stays open, and the
        // ticket count is unchanged at 2.
        assertTrue(Host.texts(main).contains("Please provide description"));
        assertTrue(current() instanceof SupportRaiseATicketFragment);
        synchronized (state) {
            assertEquals(2, state.tickets.size());
        }
    }

    @Test
    public void aShortTicketIdShowsWhole() {
        synchronized (state) {
            // The id is changed before sign-in so the list loads it. `state` index 0 is shown in
            // row 1, as in the first test.
            state.tickets.get(0).addProperty("ticket_id", "4217");
        }
        main = Host.signIn("rso.pune", "Pune@123");
        openMenu(R.id.support);
        List<List<String>> rows = rows(current().getView(), R.id.view_ticket_attached_view);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).containsAll(List.of("4217", "Points Issue")));
    }

    @Test
    public void aUserWithoutTicketsIsToldSo() {
        // This user has no tickets, so opening Support shows a toast instead of rows.
        main = Host.signIn("rso.mumbai", "Mumbai@123");
        openMenu(R.id.support);
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadedBillsListSearchAndShowABill() {
        main = Host.signIn("rso.pune", "Pune@123");
        openMenu(R.id.uploaded_bills);
        View screen = current().getView();
        List<List<String>> rows = rows(screen, R.id.view_ticket_attached_view);
        assertEquals(2, rows.size());
        // Two bills are listed, with the pending one first.
        assertTrue(rows.get(0).containsAll(List.of("Wellness Pharmacy", "Pending")));
        assertTrue(rows.get(1).containsAll(List.of("Sharma Medicals", "Approved")));

        search(screen, "sharma");
        RecyclerView list = laidOut(screen, R.id.view_ticket_attached_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // The click goes to the row's remarks view, not the row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remarks).performClick();
        Host.settle();

        assertTrue(current() instanceof UploadBillViewDetailsFragment);
        View bill = current().getView();
        assertEquals("PO5001", text(bill, R.id.indent_viewer_transaction_id));
        assertEquals("Sharma Medicals (ST1001)", text(bill, R.id.retailer));
        ListView lines = bill.findViewById(R.id.dialog_indentform_list);
        assertEquals(2, lines.getAdapter().getCount());
        List<String> first = new ArrayList<>();
        Host.collect(lines.getAdapter().getView(0, null, lines), first);
        // The first line item shows its model and quantity, in that order.
        assertEquals(List.of("HEM-7120", "4"), first);
        JsonObject sent = lastRequest("retailer_po_details.php").getAsJsonObject("body");
        // The details request uses the chosen bill's retailer code and transaction id.
        assertEquals("ST1001", sent.get("retailer_code").getAsString());
        assertEquals("PO5001", sent.get("txn_id").getAsString());
    }

    @Test
    public void clearingTheBillSearchBringsBackEveryBill() {
        main = Host.signIn("rso.pune", "Pune@123");
        openMenu(R.id.uploaded_bills);
        View screen = current().getView();
        // "pend" matches only the pending bill.
        search(screen, "pend");
        assertEquals(1, rows(screen, R.id.view_ticket_attached_view).size());
        ((EditText) screen.findViewById(R.id.et_search_store)).setText("");
        Host.settle();
        assertEquals(2, rows(screen, R.id.view_ticket_attached_view).size());
    }
}
