/*
 * Shows a non-cancelable, no-title dialog with a header, a body text and a single button that
 * dismisses it. Header and text come from the themed constructor and replace the layout's texts
 * only when non-empty.
 */
package com.ixdadex.triad.rsobaseomron.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixdadex.triad.rsobaseomron.R;

public class DialogShowTextOnlyWithBackButton extends Dialog {
    private String text, header;
    public Dialog dialog;
    public Button bt_cancel;
    private TextView tv_header, tv_text;

    public DialogShowTextOnlyWithBackButton(@NonNull Context context) {
        super(context);

    }

    /**
     * Note the argument order: text comes before header. Both must be non-null since onCreate
     * calls isEmpty on them.
     */
    public DialogShowTextOnlyWithBackButton(@NonNull Context context, int themeResId, String text, String header) {
        super(context, themeResId);
        this.header = header;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_showtextonly_with_cancel_button);
        bt_cancel = findViewById(R.id.cancel);
        tv_header = findViewById(R.id.tv_header);
        tv_text = findViewById(R.id.tv_text);
        // Back presses and outside touches don't close the dialog, so bt_cancel is the user's only
        // way to dismiss it.
        setCancelable(false);
        if (header.isEmpty()) {
        } else {
            tv_header.setText(header);
        }
        if (text.isEmpty()) {
        } else {
            tv_text.setText(text);
        }
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
