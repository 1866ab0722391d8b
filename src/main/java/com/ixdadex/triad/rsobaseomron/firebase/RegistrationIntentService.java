/*
 * Fetches the Firebase instance token on the IntentService worker thread, stores it under the
 * FCMToken preference and reports it to the server with the saved unique code.
 * sendRegistrationToServer is static and sends only when both the uniquecode and FCMToken
 * preferences are non-empty, so it returns early until a code has been saved. A reply whose status
 * is "2" records sentTokenToServer as true. Other replies, failures and parse errors change no
 * preference.
 */
package com.ixdadex.triad.rsobaseomron.firebase;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
        try {
            String token = instanceID.getToken();
            if (token != null) {

                // A null applicationContext skips both the save and the send, so the fetched token
                // is dropped for this run.
                if (MainActivity.applicationContext != null) {
                    PreferenceConfigration.setPreference("FCMToken", token);
                    sendRegistrationToServer(token);
                }

            }
        } catch (Exception e) {

        }
    }


    /**
     * Checks the stored preferences rather than the token argument, so FCMToken must already be
     * saved, while the body carries the argument itself. For example, with uniquecode empty it
     * returns before building anything.
     */
    public static void sendRegistrationToServer(final String token) {
        if (PreferenceConfigration.getPreference("uniquecode").isEmpty() ||
                PreferenceConfigration.getPreference("FCMToken").isEmpty()) {
            return;
        }
        JSONStringer jsonStringer = new JSONStringer();

        try {
            jsonStringer = new JSONStringer().object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(token)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HitRequest.forJsonOnly("https://rewards.example/omronapi/update_token_rso.php", jsonStringer.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(String response) {
                // A null or empty reply is ignored; a reply that is not JSON or lacks a status key
                // is caught and logged.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(response);
                        String status = jsonRootObject.getString("status");
                        if (status.equals("2")) {
                            PreferenceConfigration.setPreference("sentTokenToServer", "true");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
