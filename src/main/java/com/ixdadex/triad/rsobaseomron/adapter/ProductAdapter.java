package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixdadex.triad.rsobaseomron.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListView adapter for product rows from MainActivity's product lists. Each row shows model
 * number, description, colour and MRP from one map.
 */
public class ProductAdapter extends SimpleAdapter {

    public ProductAdapter(Context context, ArrayList<HashMap<String, String>> product_list) {
        super(context, product_list, R.layout.item_product, new String[]{"model_number", "description", "color", "mrp"},
                new int[]{R.id.product_model_number, R.id.product_description, R.id.product_color, R.id.product_mrp});
    }

    @Override
    public void setViewText(TextView v, String text) {
        super.setViewText(v, v.getId() == R.id.product_mrp ? "MRP: " + text : text);
    }
}
