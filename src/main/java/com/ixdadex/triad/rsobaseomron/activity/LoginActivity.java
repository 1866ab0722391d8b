/*
 * Signs a user in: the login button checks the two fields and the network, then apiForLogin makes
 * sure a device description is stored, posts an encrypted id and password with role "rso", and
 * handles the JSON reply on the UI thread. A status of "1" with an approved account stores the
 * session, keeps the encrypted password, registers the FCM token and replaces this screen with
 * MainActivity. Every other outcome leaves the user here with a toast. The two text links only
 * open dialogs and share no state with the login path.
 */
package com.ixdadex.triad.rsobaseomron.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.dialog.DialogForgotPassword;
import com.ixdadex.triad.rsobaseomron.dialog.DialogTermsAndConditions;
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

/**
 * Sign-in screen. Sends the same login request as the splash auto-login, with the typed username
 * and password, and on an approved login stores the session and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Held so the anonymous listeners and callbacks can use this activity as their Context.
     */
    Context mCtx;
    EditText et_username, et_password;
    Button bt_login;
    TextView tv_forgot_password, tv_terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mCtx = this;
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        bt_login = findViewById(R.id.bt_login);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        tv_terms = findViewById(R.id.tv_terms);

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = et_username.getText().toString();
                String password = et_password.getText().toString();
                // The checks run in order and stop at the first failure, so an empty username is
                // reported even when the password is empty too.
                if (username.isEmpty()) {
                    Toast.makeText(mCtx, "Enter username", Toast.LENGTH_LONG).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(mCtx, "Enter password", Toast.LENGTH_LONG).show();
                } else if (!UtilityMethods.isNetworkAvailable(mCtx)) {
                    Toast.makeText(mCtx, "No Internet Connection", Toast.LENGTH_LONG).show();
                } else {
                    UtilityMethods.hideKeyboard(mCtx, bt_login);
                    // Only the password is encrypted here; apiForLogin encrypts the username
                    // itself, so it must receive the plain username and an already encrypted
                    // password.
                    apiForLogin(username, UtilityMethods.encrypt(password));
                }
            }
        });

        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogForgotPassword dialogForgotPassword = new DialogForgotPassword(mCtx, R.style.DialogShort);
                dialogForgotPassword.show();
            }
        });

        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogTermsAndConditions dialogTermsAndConditions = new DialogTermsAndConditions(mCtx, R.style.DialogShort, "Terms and Conditions");
                dialogTermsAndConditions.show();
            }
        });
    }

    /**
     * The splash screen fills the "device" preference on its own thread; when this screen is the
     * first one (or the preferences were cleared by a logout) it is filled here the same way.
     */
    private void getDeviceLimited() {
        // A stored description wins, so the device text is built at most once until the
        // preferences are cleared.
        if (!PreferenceConfigration.getPreference("device").isEmpty())
            return;
        // limitedDeviceInfo is a shared static buffer that is filled only while it is empty, so
        // this method does not append a second copy.
        if (Constants.limitedDeviceInfo.length() == 0) {
            // Appends eight device values, indices 12 to 19, each followed by " ; ", and then the
            // "Type : Limited " marker.
            for (int i = 12; i <= 19; i++) {
                Constants.limitedDeviceInfo.append(DeviceInnfo.getDeviceInfo(getApplicationContext(), i) + " ; ");
            }
            Constants.limitedDeviceInfo.append("Type : Limited ");
        }
        PreferenceConfigration.setPreference("device", Constants.limitedDeviceInfo.toString());
    }

    private void apiForLogin(final String username, final String password) {
        // Runs first because the request body reads the "device" preference.
        getDeviceLimited();
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("login_id").value(UtilityMethods.encrypt(username))
                    .key("password").value(password)
                    .key("role").value("rso")
                    .key("login_type").value("login")
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (JSONException e1) {
            // On a JSON error jsonStringer stays null, and the method returns below before any
            // dialog is shown.
            e1.printStackTrace();
        }

        if (jsonStringer == null) return;
        // A final copy is needed because the inner callback cannot capture jsonStringer, which is
        // assigned twice.
        final JSONStringer finalJsonStringer = jsonStringer;
        // Shown before sending and dismissed in each callback branch, or right after the call when
        // nothing was sent.
        UtilityMethods.showLoadingDialog(mCtx, "Please wait...");
        // Each callback posts its work with runOnUiThread, since the dialog and the toasts must be
        // touched on the UI thread.
        boolean sent = HitRequest.forJsonOnly("https://rewards-portal.example/service/login_rso.php", jsonStringer.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilityMethods.dismissLoadingDialog();
                        Toast.makeText(mCtx, "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilityMethods.dismissLoadingDialog();
                        try {
                            final JSONObject parentData = new JSONObject(response);

                            // getString throws when "status" or "message" is missing, and that
                            // lands in the catch below.
                            String statusCode = parentData.getString("status");
                            String message = parentData.getString("message");

                            // Only "1" counts as success; any other status shows the server's
                            // message.
                            if (statusCode.equals("1")) {
                                JSONObject loginDetails = parentData.getJSONObject("data");

                                SplashActivity.saveLogin(loginDetails);

                                // The approval check reads the "status" preference after saveLogin
                                // has run; only "Approved", in any letter case, continues to the
                                // main screen.
                                if (PreferenceConfigration.getPreference("status").equalsIgnoreCase("Approved")) {
                                    // Kept for the splash auto-login on the next start.
                                    PreferenceConfigration.setPreference("password", password);

                                    // Registers the stored FCM token with the server once a
                                    // session exists.
                                    RegistrationIntentService.sendRegistrationToServer(PreferenceConfigration.getPreference("FCMToken"));

                                    Intent intent = new Intent(mCtx, MainActivity.class);
                                    // The login screen is finished right after starting
                                    // MainActivity, so back does not return to it.
                                    startActivity(intent);
                                    ((Activity) mCtx).finish();
                                } else {
                                    Toast.makeText(mCtx, "User is not Approved by Admin", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mCtx, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (final Exception e) {
                            // Any parse failure, including a missing "data" object, shows a
                            // generic toast and records the request body and the raw response
                            // through saveException.
                            e.printStackTrace();
                            Toast.makeText(mCtx, "Something went wrong,try Again", Toast.LENGTH_SHORT).show();

                            UtilityMethods.saveException("Login", finalJsonStringer.toString(), response);
                        }
                    }
                });
            }
        });
        // When forJsonOnly reports false, the dialog is dismissed here instead of in a callback.
        if (!sent)
            UtilityMethods.dismissLoadingDialog();
    }
}
