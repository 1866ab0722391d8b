/*
 * Shows a no-title dialog with a remarks text field and two buttons whose labels come from the
 * themed constructor. onCreate only sets the labels; the button and field references are public
 * and get no listeners here.
 */
package com.ixdadex.triad.rsobaseomron.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.ixdadex.triad.rsobaseomron.R;

public class DialogRemarks extends Dialog {
    private String leftText, rightText;
    public Dialog dialog;
    public Button bt_left, bt_right;
    public EditText et_remarks;

    public DialogRemarks(@NonNull Context context) {
        super(context);

    }

    /**
     * leftText and rightText must be non-null because onCreate calls isEmpty on them; pass an
     * empty string to keep a layout label.
     */
    public DialogRemarks(@NonNull Context context, int themeResId, String leftText, String rightText) {
        super(context, themeResId);
        this.leftText = leftText;
        this.rightText = rightText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_remarks);
        et_remarks = findViewById(R.id.et_remarks);
        bt_left = findViewById(R.id.bt_left);
        bt_right = findViewById(R.id.bt_right);

        // An empty label keeps the button text from the layout.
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
