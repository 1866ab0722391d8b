/*
 * Displays one image in a no-title dialog, loaded from a URL with Glide or from a drawable
 * resource id given as a string. The dialog has an optional title bar and a back control at the
 * top or bottom. The constructors only store the title, image source and layout options; onCreate
 * inflates the layout and applies them. The back controls get no click listeners here; they are
 * exposed through the public view fields.
 */
package com.ixdadex.triad.rsobaseomron.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdadex.triad.rsobaseomron.R;

public class DialogImageView extends Dialog {
    private String title, url, imageId;
    public Dialog dialog;
    public Context context;
    public TextView tv_title;
    public ImageView iv_image, backFromDialogTop;
    public LinearLayout layout_title_bar;
    /**
     * Defaults to false, so the first two constructors hide the title bar.
     */
    private boolean showTitleBarOrNot;
    public FloatingActionButton backFromDialogBottomButton;
    /**
     * Package-private and 0 by default, so constructors that don't take it show the top back view;
     * any value other than 0 or 1 leaves both controls as the layout sets them.
     */
    int backButtonPosition;

    /**
     * Leaves title, url and imageId null, so onCreate sets no title text and loads no image.
     */
    public DialogImageView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public DialogImageView(@NonNull Context context, int themeResId, String title, String url, String imageId) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
        this.url = url;
        this.imageId = imageId;
    }

    public DialogImageView(@NonNull Context context, int themeResId, String title, String url, String imageId, boolean showTitleBarOrNot) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
        this.url = url;
        this.imageId = imageId;
        this.showTitleBarOrNot = showTitleBarOrNot;
    }

    public DialogImageView(@NonNull Context context, int themeResId, String title, String url, String imageId, boolean showTitleBarOrNot, int backButtonPosition) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
        this.url = url;
        this.imageId = imageId;
        this.showTitleBarOrNot = showTitleBarOrNot;
        this.backButtonPosition = backButtonPosition;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_imageview);
        this.tv_title = findViewById(R.id.tv_title_for_iv);
        this.iv_image = findViewById(R.id.iv_image);
        this.layout_title_bar = findViewById(R.id.layout_title_bar);
        backFromDialogTop = findViewById(R.id.tv_back_from_iv);
        backFromDialogBottomButton = findViewById(R.id.fl_back_from_iv);

        if (backButtonPosition == 0) {
            backFromDialogBottomButton.setVisibility(View.GONE);
            backFromDialogTop.setVisibility(View.VISIBLE);
        } else if (backButtonPosition == 1) {
            backFromDialogBottomButton.setVisibility(View.VISIBLE);
            backFromDialogTop.setVisibility(View.GONE);
        }

        // A null or empty title keeps the layout's own text.
        if (title != null && !title.isEmpty()) {
            tv_title.setText(title);
        }

        if (!showTitleBarOrNot) {
            layout_title_bar.setVisibility(View.GONE);
        } else {
            layout_title_bar.setVisibility(View.VISIBLE);
        }


        // url takes priority over imageId; if both are null or empty the image is left unset.
        if (url != null && !url.isEmpty()) {
            Glide.with(context).load(url).into(iv_image);
        } else if (imageId != null && !imageId.isEmpty()) {
            // imageId must hold a decimal integer such as a resource id; any other text makes
            // parseInt throw NumberFormatException inside onCreate.
            iv_image.setImageResource(Integer.parseInt(imageId));
        }
    }


}
