/*
 * Holds one shared progress dialog in a static field. Showing rebuilds the dialog for the given
 * context, and dismissing closes it and clears the field.
 */
package com.ixdadex.triad.rsobaseomron.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ixdadex.triad.rsobaseomron.R;

public class Commons {
    private static Dialog progressDialog;

    public static void showProgressDialog(Context context) {
        if(progressDialog==null) {
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.progressxml);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The context must be an Activity or this cast throws. If that Activity is finishing,
            // the dialog stays stored but is not shown.
            if(!((Activity)context).isFinishing()) {
                progressDialog.show();
            }
        }
        else{
            // Dismissal resets the field to null, so the recursive call takes the first branch and
            // ends.
            dismissProgressDialog();
            showProgressDialog(context);
        }
    }

    public static void dismissProgressDialog() {
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog=null;
    }
}
