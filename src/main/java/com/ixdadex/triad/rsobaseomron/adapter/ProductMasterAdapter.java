package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.ixdadex.triad.rsobaseomron.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListView adapter for the product master rows. Each row shows "id", "description" and "mrp"
 * from one map.
 */
public class ProductMasterAdapter extends SimpleAdapter {

    public ProductMasterAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        super(context, arrayList, R.layout.item_product_master_row, new String[]{"id", "description", "mrp"},
                new int[]{R.id.product_master_id, R.id.product_master_description, R.id.product_master_mrp});
    }
}
