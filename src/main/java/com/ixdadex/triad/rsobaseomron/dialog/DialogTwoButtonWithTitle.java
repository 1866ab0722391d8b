/*
 * Shows a no-title dialog with a title line and two buttons, each text replaced only when the
 * matching constructor argument is non-empty. No listeners are set here; the public button fields
 * expose the buttons.
 */
package com.ixdadex.triad.rsobaseomron.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixdadex.triad.rsobaseomron.R;

public class DialogTwoButtonWithTitle extends Dialog {
    private String leftText, rightText, title;
    public Dialog dialog;
    public Button bt_left, bt_right;
    public TextView tv_title_default;

    public DialogTwoButtonWithTitle(@NonNull Context context) {
        super(context);

    }

    /**
     * All three strings must be non-null because onCreate calls isEmpty on each; pass an empty
     * string to keep the layout's text.
     */
    public DialogTwoButtonWithTitle(@NonNull Context context, int themeResId, String title, String leftText, String rightText) {
        super(context, themeResId);
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_two_button_with_title);
        tv_title_default = findViewById(R.id.tv_title_default);
        bt_left = findViewById(R.id.bt_left);
        bt_right = findViewById(R.id.bt_right);

        if (title.isEmpty()) {
        } else {
            tv_title_default.setText(title);
        }
        if (leftText.isEmpty()) {
        } else {
            bt_left.setText(leftText);
        }

        if (rightText.isEmpty()) {
        } else {
            bt_right.setText(rightText);
        }

    }
}
