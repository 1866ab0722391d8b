package com.ixdadex.triad.rsobaseomron.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixdadex.triad.rsobaseomron.R;

/**
 * Camera or gallery choice with no listeners of its own; camera and phone are found only in
 * onCreate, so callers set their click listeners after show().
 */
public class PhotoGalleryDailog extends Dialog {
    public TextView camera, phone;

    public PhotoGalleryDailog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_galary_dialog);
        camera = findViewById(R.id.camera);
        phone = findViewById(R.id.phone);
    }
}
