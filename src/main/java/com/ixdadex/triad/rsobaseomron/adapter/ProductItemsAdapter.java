package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.interfaces.AdapterCommand;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Spinner adapter for the product models of one category. Each row shows the "model_number" of
 * its map; the placeholder row whose model_number is "flagger" shows "Select Model" instead.
 */
public class ProductItemsAdapter extends BaseAdapter implements SpinnerAdapter {
    private int resources;
    private ArrayList<HashMap<String, String>> objects = new ArrayList<>();
    private LayoutInflater inflater;

    public ProductItemsAdapter(Context context, ArrayList<HashMap<String, String>> objects, int resources, AdapterCommand listener) {
        // As in Stock_In_Hand_Adapter, a resources value of 0 selects the default
        // item_product_model layout; the listener its callers pass is not used by these rows.
        if (resources != 0)
            this.resources = resources;
        else
            this.resources = R.layout.item_product_model;

        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        ViewHolder holder;
        if (convert == null) {
            convert = inflater.inflate(this.resources, parent, false);
            holder = new ViewHolder();
            holder.model_number = convert.findViewById(R.id.product_model_text);
            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }

        HashMap<String, String> item = getItem(position);
        if ("flagger".equals(item.get("model_number"))) {
            holder.model_number.setText("Select Model");
        } else {
            holder.model_number.setText(item.get("model_number"));
        }
        return convert;
    }

    @Override
    public View getDropDownView(int position, View convert, ViewGroup parent) {
        return getView(position, convert, parent);
    }

    public static class ViewHolder {
        public TextView model_number;
    }
}
