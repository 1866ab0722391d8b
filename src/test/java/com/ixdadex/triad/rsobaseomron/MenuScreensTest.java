/*
 * Exercises the screens reached from the menu: the saved profile, the profile picture from camera
 * or gallery, changing the password, the notification list and the product list with its category
 * filter. Every test signs in and opens a row through the menu. Assertions then check view text,
 * toasts, stored preferences and the requests recorded in state. Camera and gallery choices are
 * answered by handing a result intent back to the activity through its Robolectric shadow. The
 * password tests also check what a later sign-in accepts.
 */
package com.ixdadex.triad.rsobaseomron;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdadex.triad.rsobaseomron.activity.LoginActivity;
import com.ixdadex.triad.rsobaseomron.fragment.ChangePasswordFragment;
import com.ixdadex.triad.rsobaseomron.fragment.ViewProfileFragment;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import rsobackend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's own screens: profile and its picture, change password, notifications, product list. */
public class MenuScreensTest extends AppTest {

    private void tap(int id) {
        main.findViewById(id).performClick();
        Host.settle();
    }

    /**
     * Rows are clicked by id on the activity, so the menu tab is opened first to have them on
     * screen.
     */
    private void openFromMenu(int row) {
        tap(R.id.navigation_menu);
        tap(row);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Walks the recorded requests from newest to oldest under state's lock and returns the first
     * whose script matches, which is the latest call to it. Returns null when that script was
     * never called.
     */
    private JsonObject lastRequest(String script) {
        synchronized (state) {
            for (int i = state.requests.size() - 1; i >= 0; i--) {
                if (State.s(state.requests.get(i), "script").equals(script)) return state.requests.get(i);
            }
        }
        return null;
    }

    @Test
    public void profileShowsTheSavedUser() {
        main = Host.signIn("rso.pune", "Pune@123");
        openFromMenu(R.id.profile_view);
        assertTrue(current() instanceof ViewProfileFragment);
        assertEquals("Asha Kulkarni (RSO1001)", text(R.id.profile_name));
        assertEquals("RSO", text(R.id.type));
        assertEquals("asha.kulkarni@example.com", text(R.id.profile_email));
        assertEquals("9876500001", text(R.id.profile_mobile));
        assertEquals("12 FC Road,Pune,Maharashtra", text(R.id.profile_addressone));
        assertEquals("Rahul Deshmukh (Reporting Manager)", text(R.id.reporting_manager));
    }

    /**
     * Taps the profile image, picks camera or gallery in the dialog, and checks that the choice
     * closed it. Returns the activity started for a result, so the test can answer it.
     */
    private ShadowActivity.IntentForResult pickPicture(int choice) {
        main.findViewById(R.id.profile_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void thePictureComesFromTheCameraOrTheGallery() {
        main = Host.signIn("rso.pune", "Pune@123");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clearing the stored picture gives the camera step a known starting value.
        PreferenceConfigration.setPreference("user_img", "");
        openFromMenu(R.id.profile_view);

        ShadowActivity.IntentForResult camera = pickPicture(R.id.camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The camera's result carries the thumbnail as the "data" extra. The stored preference
        // must equal the fragment's own base64 encoding of that same bitmap.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertEquals(ViewProfileFragment.encodeTobase64(thumbnail), PreferenceConfigration.getPreference("user_img"));

        ShadowActivity.IntentForResult gallery = pickPicture(R.id.phone);
        // The gallery choice starts a chooser, so the pick intent is unwrapped from its
        // EXTRA_INTENT.
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registering the PNG bytes under this URI makes the content resolver return them when the
        // picked item is opened.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        String before = PreferenceConfigration.getPreference("user_img");
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertFalse(PreferenceConfigration.getPreference("user_img").isEmpty());
        // The 8x6 picture encodes differently from the 4x4 thumbnail, so a changed preference
        // shows the gallery result was stored.
        assertFalse(before.equals(PreferenceConfigration.getPreference("user_img")));

        // A picked file that is no picture leaves the picture as it was (a phone decodes it to null).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        before = PreferenceConfigration.getPreference("user_img");
        gallery = pickPicture(R.id.phone);
        Uri notAPicture = Uri.parse("content://media/external/file/8");
        shadowOf(main.getContentResolver()).registerInputStream(notAPicture, new ByteArrayInputStream("minutes".getBytes()));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(notAPicture));
        assertEquals(before, PreferenceConfigration.getPreference("user_img"));
    }

    private void changePassword(String old, String fresh) {
        ((EditText) main.findViewById(R.id.changepassword_currentpass_et)).setText(old);
        ((EditText) main.findViewById(R.id.changepassword_newpass_et)).setText(fresh);
        tap(R.id.changepassword_submit_btn);
    }

    /**
     * Tries to sign in on a fresh LoginActivity. A refused sign-in starts no next activity, and
     * that is what the return value reports.
     */
    private static boolean signInRefused(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        Host.settle();
        return shadowOf(login).getNextStartedActivity() == null;
    }

    @Test
    public void changePasswordMakesTheNextLoginNeedTheNewOne() {
        main = Host.signIn("rso.pune", "Pune@123");
        openFromMenu(R.id.profile_view);
        tap(R.id.profile_changepassword_ll);
        assertTrue(current() instanceof ChangePasswordFragment);
        changePassword("Pune@123", "Pune@456");

        // Both passwords are sent through UtilityMethods.encrypt, and the new one replaces the
        // stored password in the same encrypted form.
        JsonObject sent = lastRequest("change_password.php").getAsJsonObject("body");
        assertEquals(UtilityMethods.encrypt("Pune@123"), State.s(sent, "old_password"));
        assertEquals(UtilityMethods.encrypt("Pune@456"), State.s(sent, "new_password"));
        assertEquals(UtilityMethods.encrypt("Pune@456"), PreferenceConfigration.getPreference("password"));
        assertTrue(Host.texts(main).contains("Password changed successfully"));
        assertTrue(current() instanceof ViewProfileFragment);

        // The old password must now be refused and the new one must let the final sign-in through.
        assertTrue(signInRefused("rso.pune", "Pune@123"));
        Host.signIn("rso.pune", "Pune@456");
    }

    @Test
    public void changePasswordLeftBeforeTheReplyStillChangesIt() {
        main = Host.signIn("rso.pune", "Pune@123");
        openFromMenu(R.id.profile_view);
        tap(R.id.profile_changepassword_ll);
        // With no permits, the semaphore blocks the change_password.php call inside the
        // interceptor on its network thread until release(); every other call passes straight
        // through.
        Semaphore replyHeld = new Semaphore(0);
        HitRequest.client = HitRequest.client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("change_password.php")) replyHeld.acquireUninterruptibly();
            return chain.proceed(chain.request());
        }).build();
        ((EditText) main.findViewById(R.id.changepassword_currentpass_et)).setText("Pune@123");
        ((EditText) main.findViewById(R.id.changepassword_newpass_et)).setText("Pune@456");
        main.findViewById(R.id.changepassword_submit_btn).performClick();
        // Back is pressed while the reply is held, and only the main looper is idled, so the held
        // call stays pending.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof ViewProfileFragment);

        // Releasing lets the held reply arrive after the form was left. The profile stays shown,
        // and the success message and the new stored password still appear.
        replyHeld.release();
        Host.settle();
        assertTrue(current() instanceof ViewProfileFragment);
        assertTrue(Host.texts(main).contains("Password changed successfully"));
        assertEquals(UtilityMethods.encrypt("Pune@456"), PreferenceConfigration.getPreference("password"));
    }

    @Test
    public void changePasswordNeedsBothFieldsAndTheRightOldPassword() {
        main = Host.signIn("rso.pune", "Pune@123");
        openFromMenu(R.id.profile_view);
        tap(R.id.profile_changepassword_ll);
        // The empty current password is checked first and the empty new password second; neither
        // sends a request.
        changePassword("", "");
        assertEquals("Please enter current password", ShadowToast.getTextOfLatestToast());
        changePassword("Pune@123", "");
        assertEquals("Please enter new password", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("change_password.php"));

        // A wrong current password keeps the form open. Both the locally stored encrypted password
        // and the server's plain one stay as they were.
        changePassword("Wrong@1", "Pune@456");
        assertTrue(Host.texts(main).contains("Current password is incorrect"));
        assertTrue(current() instanceof ChangePasswordFragment);
        assertEquals(UtilityMethods.encrypt("Pune@123"), PreferenceConfigration.getPreference("password"));
        synchronized (state) {
            assertEquals("Pune@123", State.s(state.user("RSO1001"), "password"));
        }
    }

    @Test
    public void notificationsListTheUsersAndResetTheCount() {
        main = Host.signIn("rso.pune", "Pune@123");
        // The unread count saved at sign-in is 2, matching the two texts this user must see; the
        // third text must not be listed.
        assertEquals("2", PreferenceConfigration.getPreference("NotiCount"));
        openFromMenu(R.id.notifications);
        List<String> shown = Host.texts(main);
        assertTrue(shown.contains("Monsoon Offer is live for BP monitors."));
        assertTrue(shown.contains("Your beat calendar for next month is ready."));
        assertFalse(shown.contains("Festive Bonanza is live for nebulizers."));
        // findViewById returns the first row's title, which is drawn bold.
        TextView firstTitle = main.findViewById(R.id.notification_title);
        assertEquals(Typeface.BOLD, firstTitle.getTypeface().getStyle());
        assertEquals("0", PreferenceConfigration.getPreference("NotiCount"));

        // A fresh sign-in keeps the count at 0 once the list has been opened.
        Host.signIn("rso.pune", "Pune@123");
        assertEquals("0", PreferenceConfigration.getPreference("NotiCount"));
    }

    /**
     * Adapter items are HashMaps, and their model_number values give the shown models in list
     * order.
     */
    private List<String> products() {
        ListView list = main.findViewById(R.id.listview_store);
        List<String> models = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            models.add(((java.util.HashMap<?, ?>) list.getAdapter().getItem(i)).get("model_number").toString());
        }
        return models;
    }

    @Test
    public void productListFiltersByCategory() {
        main = Host.signIn("rso.pune", "Pune@123");
        openFromMenu(R.id.product_master);
        // With no category chosen all eight products show. category1 and category2 each narrow the
        // list to two models, and category0 returns to the full list.
        assertEquals(8, products().size());
        assertTrue(Host.texts(main).contains("MRP: 1800"));

        tap(R.id.category1);
        assertEquals("BP Monitors", text(R.id.categoryy));
        assertEquals(List.of("HEM-7120", "HEM-7156"), products());
        tap(R.id.category2);
        assertEquals("Nebulizers", text(R.id.categoryy));
        assertEquals(List.of("NE-C101", "NE-C28"), products());
        tap(R.id.category0);
        assertEquals("All Products", text(R.id.categoryy));
        assertEquals(8, products().size());
    }
}
