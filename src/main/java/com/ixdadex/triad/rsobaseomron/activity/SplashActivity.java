/*
 * A launch screen that tries to sign the user in automatically with credentials kept in
 * preferences, and spins a centre image while it waits. onCreate loads the views and starts a
 * background thread that writes a device description into the "device" preference. It then either
 * posts a login request, sends the user to LoginActivity, or, when offline, shows the refresh and
 * close controls. The refresh button repeats that same decision. The login reply is handled on the
 * UI thread: it may open MainActivity after saveLogin stores the returned profile, route to
 * LoginActivity, or stop the spinner and show a toast.
 */
package com.ixdadex.triad.rsobaseomron.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.firebase.RegistrationIntentService;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.Constants;
import com.ixdadex.triad.rsobaseomron.utility.DeviceInnfo;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks below can start intents and
     * cast it back to Activity to call finish().
     */
    Context mCtx;
    /**
     * refresh_btn and close_btn are hidden while a login attempt runs and shown again when it
     * ends. center_rotate_image carries the spinning animation whose presence
     * stopRotateImageAndShowRefreshAndClose checks.
     */
    ImageView refresh_btn, close_btn, center_rotate_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCtx = this;
        // Must come before the animation call, because that call dereferences the three views,
        // which stay null until referencing looks them up.
        referencing();
        rotateCenterImageAndHideRefreshAndClose();

        // Device details are gathered off the main thread. Any exception is discarded, so the
        // "device" preference then keeps whatever value it already held.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getDeviceLimited();
                } catch (Exception e) {

                }
            }
        }).start();

        // When offline, no request is made and the controls appear, so the user can retry with
        // refresh or leave with close.
        if (UtilityMethods.isNetworkAvailable(mCtx)) {
            String username = UtilityMethods.encrypt(PreferenceConfigration.getPreference("username"));
            // Both stored values must be non-empty for an automatic login. The username goes
            // through encrypt, but the password is sent exactly as stored. Otherwise the user is
            // moved to LoginActivity and this screen finishes.
            if (!PreferenceConfigration.getPreference("password").isEmpty() && !username.isEmpty()) {

                apiForLoginFromSplash(username, PreferenceConfigration.getPreference("password"));
            } else {

                stopRotateImageAndShowRefreshAndClose();

                startActivity(new Intent(mCtx, LoginActivity.class));
                ((Activity) mCtx).finish();
            }
        } else {
            stopRotateImageAndShowRefreshAndClose();
            Toast.makeText(mCtx, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        // Restarts the spinner, hides the controls again and repeats the launch-time decision made
        // above.
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateCenterImageAndHideRefreshAndClose();

                if (UtilityMethods.isNetworkAvailable(mCtx)) {
                    String username = UtilityMethods.encrypt(PreferenceConfigration.getPreference("username"));
                    if (!PreferenceConfigration.getPreference("password").isEmpty() && !username.isEmpty()) {

                        apiForLoginFromSplash(username, PreferenceConfigration.getPreference("password"));
                    } else {

                        stopRotateImageAndShowRefreshAndClose();
                        Intent intent = new Intent(mCtx, LoginActivity.class);
                        startActivity(intent);
                        ((Activity) mCtx).finish();
                    }
                } else {

                    stopRotateImageAndShowRefreshAndClose();
                    Toast.makeText(mCtx, "No Internet Connection", Toast.LENGTH_LONG).show();

                }
            }
        });

        // Close only finishes this activity; it makes no request and changes no preference.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds a JSON body with the fixed role "rso" and login_type "splash" plus the stored device
     * string. It posts the body through HitRequest.forJsonOnly, and the callback decides where the
     * user goes next.
     */
    private void apiForLoginFromSplash(String username, String password) {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("login_id").value(username)
                    .key("password").value(password)
                    .key("role").value("rso")
                    .key("login_type").value("splash")
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // If building the JSON failed, jsonStringer is still null and the method returns here,
        // leaving the spinner running and the controls hidden.
        if (jsonStringer == null) return;
        // A final copy is needed because the anonymous callback captures it for the saveException
        // call in the catch block.
        final JSONStringer finalJsonStringer = jsonStringer;
        HitRequest.forJsonOnly("https://rewards-portal.example/service/login_rso.php", jsonStringer.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                try {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            stopRotateImageAndShowRefreshAndClose();
                        }
                    });

                } catch (Exception e1) {
                }
            }

            @Override
            public void onResponse(final String response) {
                // All reply handling runs on the UI thread. The nested runOnUiThread calls below
                // are therefore made from that thread, and Android runs them at once rather than
                // queuing them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {


                            // A null or empty body is treated as a server error.
                            if (response == null || response.isEmpty()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        stopRotateImageAndShowRefreshAndClose();

                                        Toast.makeText(mCtx, "Server error", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {

                                final JSONObject parentData = new JSONObject(response);

                                // getString throws JSONException when "status" or "message" is
                                // absent. The catch below then shows the generic toast and records
                                // the exchange. For example, a reply of {"status":"1"} with no
                                // "message" key ends up there.
                                String statusCode = parentData.getString("status");
                                String message = parentData.getString("message");

                                // Only "-1", "0" and "1" have cases. Any other status value leaves
                                // the spinner running and the controls hidden.
                                switch (statusCode) {
                                    // This branch opens LoginActivity and finishes without
                                    // stopping the spinner, since the screen is closing anyway.
                                    case "-1":

                                        String restartAppMsg = parentData.getString("message");

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (restartAppMsg.equalsIgnoreCase(restartAppMsg)) {
                                                    //Finish the current activity and open newActivity
                                                    Intent intent = new Intent(mCtx, LoginActivity.class);
                                                    startActivity(intent);
                                                    ((Activity) mCtx).finish();
                                                }

                                            }
                                        });
                                        break;

                                    // Stored credentials were not accepted, so the spinner stops
                                    // and the user is routed to LoginActivity for a manual login.
                                    case "0":

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                stopRotateImageAndShowRefreshAndClose();

                                                Intent intent = new Intent(mCtx, LoginActivity.class);
                                                startActivity(intent);
                                                ((Activity) mCtx).finish();
                                            }
                                        });

                                        break;

                                    case "1":

                                        // getJSONObject throws if "data" is missing or is not an
                                        // object, which sends control to the catch block.
                                        JSONObject loginDetails = parentData.getJSONObject("data");
                                        if (loginDetails != null && !loginDetails.equals("")) {

                                            // saveLogin writes the "status" preference that the
                                            // next line reads, so this call must come first.
                                            saveLogin(loginDetails);

                                            // The comparison ignores case, so "approved" and
                                            // "APPROVED" both open MainActivity. That path first
                                            // passes the stored FCMToken to
                                            // sendRegistrationToServer.
                                            if (PreferenceConfigration.getPreference("status").equalsIgnoreCase("Approved")) {

                                                RegistrationIntentService.sendRegistrationToServer(PreferenceConfigration.getPreference("FCMToken"));

                                                Intent intent = new Intent(mCtx, MainActivity.class);
                                                startActivity(intent);
                                                ((Activity) mCtx).finish();
                                            } else {

                                                // Any other account status, for example "Pending",
                                                // keeps the user on this screen with the controls
                                                // shown.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        stopRotateImageAndShowRefreshAndClose();
                                                        Toast.makeText(mCtx, "User is not Approved by Admin", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        } else {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    stopRotateImageAndShowRefreshAndClose();

                                                    Toast.makeText(mCtx, "No Data Found", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        break;
                                }
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    stopRotateImageAndShowRefreshAndClose();

                                    Toast.makeText(mCtx, "Something went wrong,try Again", Toast.LENGTH_SHORT).show();
                                }
                            });

                            // Records the request body and the raw response under the tag
                            // "Splash", alongside the toast shown above.
                            UtilityMethods.saveException("Splash", finalJsonStringer.toString(), response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps the signed-in user's details from login_rso.php's "data" in the preferences (also used by
     * LoginActivity).
     */
    static void saveLogin(JSONObject loginDetails) throws JSONException {
        // Each getString throws JSONException when its key is missing, which stops the remaining
        // writes while earlier ones stay saved. For example, if "city" is absent, the values from
        // username through add1 are stored but city and everything after it are not.
        PreferenceConfigration.setPreference("username", loginDetails.getString("username"));
        PreferenceConfigration.setPreference("status", loginDetails.getString("status"));
        PreferenceConfigration.setPreference("fname", loginDetails.getString("name"));
        PreferenceConfigration.setPreference("uniquecode", loginDetails.getString("rso_code"));
        PreferenceConfigration.setPreference("token", loginDetails.getString("token"));
        PreferenceConfigration.setPreference("email", loginDetails.getString("email"));
        PreferenceConfigration.setPreference("add1", loginDetails.getString("address"));
        PreferenceConfigration.setPreference("city", loginDetails.getString("city"));
        PreferenceConfigration.setPreference("type1", loginDetails.getString("type"));
        PreferenceConfigration.setPreference("zone", loginDetails.getString("zone"));
        PreferenceConfigration.setPreference("imagee", loginDetails.getString("image"));
        PreferenceConfigration.setPreference("state", loginDetails.getString("state"));
        PreferenceConfigration.setPreference("mobile", loginDetails.getString("mobile"));
        PreferenceConfigration.setPreference("asm_code", loginDetails.getString("asm_code"));
        PreferenceConfigration.setPreference("asm_name", loginDetails.getString("asm_name"));
        PreferenceConfigration.setPreference("NotiCount", loginDetails.getString("noti_count"));
        PreferenceConfigration.setPreference("NotiCount", loginDetails.getString("notification_count"));
        PreferenceConfigration.setPreference("target_by_value", loginDetails.getString("target_value"));
        PreferenceConfigration.setPreference("target_achievement", loginDetails.getString("target_achivement"));
        PreferenceConfigration.setPreference("total_store_visit", loginDetails.getString("total_store_visit"));
        PreferenceConfigration.setPreference("total_unique_visit", loginDetails.getString("total_unique_visit"));
        PreferenceConfigration.setPreference("total_store", loginDetails.getString("total_store"));
        PreferenceConfigration.setPreference("register_store", loginDetails.getString("registered_store"));
        PreferenceConfigration.setPreference("gps_validity", loginDetails.getString("gps_validity"));
        PreferenceConfigration.setPreference("gps_validity_create_store", loginDetails.getString("gps_validity_create_store"));
        PreferenceConfigration.setPreference("total_store_coverage", loginDetails.getString("total_store_coverage"));
        PreferenceConfigration.setPreference("Today_Date", loginDetails.getString("today"));
        PreferenceConfigration.setPreference("Month_days", loginDetails.getString("cal_days_in_month"));

        // The Android and iOS app links are stored as separate preferences.
        PreferenceConfigration.setPreference("app_url", loginDetails.getString("app_url"));
        PreferenceConfigration.setPreference("app_url_ios", loginDetails.getString("app_url_ios"));

        PreferenceConfigration.setPreference("retailer_app_visibility", loginDetails.getString("retailer_app_visibility"));
    }

    /**
     * Appends device info entries for indices 12 through 19 (eight entries), each followed by " ;
     * ", then the marker "Type : Limited ", and stores the whole buffer as "device".
     * Constants.limitedDeviceInfo is shared and is not cleared here, so each run in the same
     * process appends to its earlier content.
     */
    private void getDeviceLimited() {
        for (int i = 12; i <= 19; i++) {
            Constants.limitedDeviceInfo.append(DeviceInnfo.getDeviceInfo(getApplicationContext(), i) + " ; ");
        }
        Constants.limitedDeviceInfo.append("Type : Limited ");
        PreferenceConfigration.setPreference("device", Constants.limitedDeviceInfo.toString());
    }

    /**
     * Sets the layout before the lookups, because findViewById only finds views after the content
     * view exists.
     */
    private void referencing() {
        setContentView(R.layout.activity_splash);
        refresh_btn = findViewById(R.id.refresh_btn);
        close_btn = findViewById(R.id.close_btn);
        center_rotate_image = findViewById(R.id.center_image);
    }

    private void rotateCenterImageAndHideRefreshAndClose() {
        // Rotates from 1 to 360 degrees around the image's own centre, since both pivots are 0.5
        // relative to itself.
        RotateAnimation rotateAnimation = new RotateAnimation(
                1, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // Each sweep takes 3000 ms. With REVERSE and INFINITE repeat, the image swings forward and
        // then back until it is cancelled.
        rotateAnimation.setDuration(3000);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        center_rotate_image.startAnimation(rotateAnimation);

        // GONE rather than INVISIBLE, so the buttons take no layout space while a request runs.
        refresh_btn.setVisibility(View.GONE);
        close_btn.setVisibility(View.GONE);
    }


    private void stopRotateImageAndShowRefreshAndClose() {
        try {
            // The controls only reappear when an animation is attached to the image. Any exception
            // here is printed and ignored, so callers on every path can call this method without
            // guarding it.
            if (center_rotate_image != null && center_rotate_image.getAnimation() != null) {
                center_rotate_image.getAnimation().cancel();
                refresh_btn.setVisibility(View.VISIBLE);
                close_btn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
