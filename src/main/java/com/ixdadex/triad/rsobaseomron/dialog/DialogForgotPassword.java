/*
 * Shows a no-title dialog where the user types a mobile number and asks the server to reset the
 * password for it. A click on the button checks that the field holds exactly ten characters, and
 * then apiForgotPassword posts a JSON body and reads the status field of the reply. Status "0"
 * shows the server's message as a snackbar, and status "2" shows the data field as a toast and
 * closes the dialog. Other statuses change nothing on screen. The context field is cast to
 * Activity to post UI work, so it must be an Activity.
 */
package com.ixdadex.triad.rsobaseomron.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONObject;
import org.json.JSONStringer;

public class DialogForgotPassword extends Dialog {
    public Button bt_forgot_password;
    public EditText forgotpassword_mobile;
    /**
     * Used for toasts and cast to Activity in the response handler; only the themed constructor
     * assigns it.
     */
    public Context context;

    public DialogForgotPassword(@NonNull Context context) {
        super(context);

    }


    public DialogForgotPassword(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forgot_password);
        bt_forgot_password = findViewById(R.id.bt_forgot_password);
        forgotpassword_mobile = findViewById(R.id.forgot_mobile);
        bt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field and a field whose length is not ten get different toasts. For
                // example, "98765" (five characters) gets the first toast below, and an empty
                // field gets the second.
                if (!forgotpassword_mobile.getText().toString().isEmpty()) {
                    if (forgotpassword_mobile.getText().toString().length() == 10) {
                        apiForgotPassword();
                    } else {
                        Toast.makeText(context, "Please enter registered Email Id", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Provide registered Email Id", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds {"mobile": field text, "role": "rso", "device": "device"} and sends it through
     * HitRequest.forJsonOnly; the reply is handled in the callback below, not in the click
     * handler.
     */
    private void apiForgotPassword() {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer().object()
                    .key("mobile").value(forgotpassword_mobile.getText().toString())
                    .key("role").value("rso")
                    .key("device").value("device")
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the body throws, jsonStringer stays null and no request is made.
        if (jsonStringer == null)
            return;
        HitRequest.forJsonOnly("https://rewards.example/omronapi/forgot_password.php", jsonStringer.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(String response) {
                // Any parse failure is caught below and only logged, so the dialog stays open.
                // This includes a missing status or message key, and message is read even when
                // only data is shown.
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    String status = jsonRootObject.getString("status");
                    final String msg = jsonRootObject.getString("message");
                    // Compared with equals here but with equalsIgnoreCase below; for digit strings
                    // both behave the same.
                    if (status.equals("-1")) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    } else if (status.equalsIgnoreCase("0")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });

                    } else if (status.equalsIgnoreCase("2")) {
                        // Read before posting so the runnable captures a final string. If data is
                        // absent, the exception skips both the toast and dismiss.
                        final String dataMsg = jsonRootObject.getString("data");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, dataMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
