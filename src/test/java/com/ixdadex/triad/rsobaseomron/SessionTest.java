/*
 * Covers the session from app start to sign-out. The splash screen either signs in with stored
 * credentials or sends the user to login. The tests also check the login form's checks, what a
 * sign-in saves, logout, forgot password, push token registration, the update prompt, master data
 * loaded at start, and how an empty reply is reported. Failure comes from clearing the active
 * NetworkInfo or from an OkHttp interceptor added to HitRequest.client that answers instead of the
 * server. Assertions read the next started activity, toasts, preferences and the records kept in
 * state.
 */
package com.ixdadex.triad.rsobaseomron;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdadex.triad.rsobaseomron.activity.LoginActivity;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.activity.SplashActivity;
import com.ixdadex.triad.rsobaseomron.firebase.RegistrationIntentService;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import com.ixdadex.triad.rsobaseomron.server.HitRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rsobackend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-in, sign-out and the session's side jobs, against the backend stand-in. */
public class SessionTest extends AppTest {

    /**
     * Takes the next activity the given one started and returns its class name, or null when none
     * was started.
     */
    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startWithNothingStoredOpensLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void aStartThatCannotSignInOffersRefreshAndClose() {
        // Stored credentials make the splash try to sign in. With no active network it sends
        // nothing and shows refresh and close.
        PreferenceConfigration.setPreference("username", "rso.mumbai");
        PreferenceConfigration.setPreference("password", UtilityMethods.encrypt("Mumbai@123"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.refresh_btn).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.close_btn).getVisibility());
        assertTrue(state.requests.isEmpty());

        // The network is back but the server answers with an error status.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A one-element array lets the interceptor lambda see a flag the test flips later, because
        // a captured local must be effectively final.
        final boolean[] serverDown = {true};
        // While serverDown[0] is true, every call gets a 503 with an empty body and never reaches
        // the server.
        HitRequest.client = HitRequest.client.newBuilder().addInterceptor(chain -> serverDown[0]
                ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(503)
                        .message("Service Unavailable").body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()
                : chain.proceed(chain.request())).build();
        splash.findViewById(R.id.refresh_btn).performClick();
        // Refresh hides as soon as it is tapped and shows again once the attempt fails.
        assertEquals(View.GONE, splash.findViewById(R.id.refresh_btn).getVisibility());
        Host.settle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.refresh_btn).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.close_btn).getVisibility());
        assertNull(nextActivity(splash));

        serverDown[0] = false;
        synchronized (state) {
            // With the server answering again, a Pending status still refuses the start with the
            // approval toast. Only Approved lets the splash open MainActivity.
            state.user("RSO1002").addProperty("status", "Pending");
        }
        splash.findViewById(R.id.refresh_btn).performClick();
        Host.settle();
        assertEquals("User is not Approved by Admin", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.refresh_btn).getVisibility());
        assertNull(nextActivity(splash));

        synchronized (state) {
            state.user("RSO1002").addProperty("status", "Approved");
        }
        splash.findViewById(R.id.refresh_btn).performClick();
        Host.settle();
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void loginSavesTheSessionAndOpensMain() {
        Host.signIn("rso.pune", "Pune@123");
        assertEquals("RSO1001", PreferenceConfigration.getPreference("uniquecode"));
        assertEquals(State.s(state.user("RSO1001"), "token"), PreferenceConfigration.getPreference("token"));
        assertEquals("rso.pune", PreferenceConfigration.getPreference("username"));
        // The password is kept encrypted, in the same form that is sent.
        assertEquals(UtilityMethods.encrypt("Pune@123"), PreferenceConfigration.getPreference("password"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndEmptyFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);

        // Username is checked before password, and neither empty field sends a request.
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("Enter username", ShadowToast.getTextOfLatestToast());
        username.setText("rso.pune");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("Enter password", ShadowToast.getTextOfLatestToast());
        assertTrue(state.requests.isEmpty());

        password.setText("wrong");
        login.findViewById(R.id.bt_login).performClick();
        Host.settle();
        assertNull(nextActivity(login));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // A refused sign-in leaves the stored token empty.
        assertEquals("", PreferenceConfigration.getPreference("token"));
    }

    @Test
    public void splashSignsInWithStoredCredentials() {
        PreferenceConfigration.setPreference("username", "rso.mumbai");
        PreferenceConfigration.setPreference("password", UtilityMethods.encrypt("Mumbai@123"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle();
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
        assertEquals("RSO1002", PreferenceConfigration.getPreference("uniquecode"));
    }

    @Test
    public void logoutFromTheMenuEndsTheSession() {
        MainActivity main = Host.signIn("rso.pune", "Pune@123");
        main.findViewById(R.id.navigation_menu).performClick();
        Host.settle();
        main.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming clears the user's token on the server and the stored unique code, then
        // returns to login.
        dialog.findViewById(R.id.bt_confirm).performClick();
        Host.settle();
        assertEquals("", State.s(state.user("RSO1001"), "token"));
        assertEquals("", PreferenceConfigration.getPreference("uniquecode"));
        assertEquals(LoginActivity.class.getName(), nextActivity(main));
    }

    @Test
    public void forgotPasswordNeedsATenDigitMobile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText mobile = dialog.findViewById(R.id.forgot_mobile);
        // Five digits are refused with the toast shown and nothing is queued in state.outbox. Ten
        // digits queue exactly one message and close the dialog.
        mobile.setText("98765");
        dialog.findViewById(R.id.bt_forgot_password).performClick();
        assertEquals("Please enter registered Email Id", ShadowToast.getTextOfLatestToast());
        assertTrue(state.outbox.isEmpty());

        mobile.setText("9876500001");
        dialog.findViewById(R.id.bt_forgot_password).performClick();
        Host.settle();
        assertEquals(1, state.outbox.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tokenRegistrationStoresAndSendsTheToken() {
        MainActivity main = Host.signIn("rso.pune", "Pune@123");
        // Robolectric only records started services, so the registration service is built and its
        // intent is handled by hand.
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        Host.settle();
        String token = PreferenceConfigration.getPreference("FCMToken");
        assertFalse(token.isEmpty());
        assertEquals(token, State.s(state.user("RSO1001"), "fcm_token"));
        // The token is saved locally and stored for the user on the server, and sentTokenToServer
        // is set to "true".
        assertEquals("true", PreferenceConfigration.getPreference("sentTokenToServer"));
    }

    /**
     * Looks through every dialog shown so far for one still showing whose AppCompat alert title is
     * the update text.
     */
    private static boolean updateDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && title != null && title.getText().toString().equals("New version available"))
                return true;
        }
        return false;
    }

    @Test
    public void aNewerVersionAsksForTheUpdate() {
        Host.signIn("rso.pune", "Pune@123");
        assertFalse(updateDialogShown());
        synchronized (state) {
            // Raising the server's version and starting a new MainActivity makes the start-up
            // check offer the update.
            state.version = "2";
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        assertTrue(updateDialogShown());
    }

    @Test
    public void startUpLoadsTheMasterData() {
        Host.signIn("rso.pune", "Pune@123");
        // The ticket subjects list holds one entry more than the server sends; the other lists
        // match the server's counts.
        assertEquals(2, MainActivity.distriList.size());
        assertEquals(2, MainActivity.adList.size());
        assertEquals(5, MainActivity.storeList.size());
        assertEquals(state.ticketSubjects.size() + 1, MainActivity.ticketSubject.size());
        assertEquals(state.products.size(), MainActivity.proList.size());
        assertEquals(state.categories.size(), MainActivity.categoryList.size());
        assertEquals(state.schemes.size(), MainActivity.schemeList.size());
    }

    @Test
    public void aBlankReplyIsReportedOnceNotAgainByItsReport() throws Exception {
        final List<String> urls = new ArrayList<>();
        // Every call, error reports included, is recorded by URL and answered 200 with an empty
        // body.
        HitRequest.client = HitRequest.client.newBuilder().addInterceptor(chain -> {
            urls.add(chain.request().url().toString());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
        }).build();
        HitRequest.forJsonOnly("https://rewards.example/mobileapi/rso/store_list.php", "{}", null);
        // The call runs off the main thread, so the test waits before settling.
        Thread.sleep(500);
        Host.settle();
        // Two URLs are expected: the store list call and one caught_exception.php report of its
        // blank reply. The blank answer to that report is not reported again.
        assertEquals(2, urls.size());
        assertTrue(urls.get(1).endsWith("caught_exception.php"));
    }
}
