/*
 * Shows a no-title dialog built from the terms-and-conditions layout, replacing its title text
 * when a non-empty title is given.
 */
package com.ixdadex.triad.rsobaseomron.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixdadex.triad.rsobaseomron.R;

public class DialogTermsAndConditions extends Dialog {
    String title;
    public Dialog dialog;
    TextView tv_title;

    public DialogTermsAndConditions(@NonNull Context context) {
        super(context);

    }

    /**
     * title must be non-null, since onCreate calls isEmpty on it.
     */
    public DialogTermsAndConditions(@NonNull Context context, int themeResId, String title) {
        super(context, themeResId);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_terms_and_conditions);
        tv_title = findViewById(R.id.tv_title_for_wv);
        // An empty title keeps the layout's own heading.
        if (!title.isEmpty()) {
            tv_title.setText(title);
        }
    }
}
