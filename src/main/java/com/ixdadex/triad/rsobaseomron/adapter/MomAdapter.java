package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.ixdadex.triad.rsobaseomron.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListView adapter for earlier minutes of meeting of a store. Each row shows the "mom" text with
 * the "role" that wrote it and its "date".
 */
public class MomAdapter extends SimpleAdapter {

    public MomAdapter(Context context, ArrayList<HashMap<String, String>> momList) {
        super(context, momList, R.layout.item_mom, new String[]{"mom", "role", "date"},
                new int[]{R.id.mom_text, R.id.mom_role, R.id.mom_date});
    }
}
