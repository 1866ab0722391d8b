/*
 * Adapts a list of store maps to a ListView, one row per map, showing the id, shop name,
 * classification, locality and beat name. getView inflates item_dashboard only for rows that are
 * not recycled, caches the child views in a ViewHolder kept as the view's tag, and rebinds the
 * text on every call. Row backgrounds alternate between glass and transparent by position parity.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdadex.triad.rsobaseomron.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleItemListAdapter extends BaseAdapter {
    private String tag = "";
    private int columnCount;
    private Context context;
    private ArrayList<HashMap<String, String>> store_list = new ArrayList<>();
    private LayoutInflater inflater;
    private int resources = R.layout.item_dashboard;
    /**
     * The passed list replaces the empty default; the context supplies the layout inflater and is
     * kept for colour lookups.
     */
    public SingleItemListAdapter(Context context, ArrayList<HashMap<String, String>> store_list) {
        this.store_list = store_list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
    }
    @Override
    public int getCount() {
        return store_list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null instead of throwing.
        if (store_list.size() > position)
            return store_list.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convert, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row is inflated and its views looked up only once; a recycled row reuses the
        // holder stored with setTag, which avoids repeated findViewById calls.
        if (convert == null) {
            convert = inflater.inflate(this.resources, parent, false);
            holder = new ViewHolder();

            holder.Store = convert.findViewById(R.id.c1);
            holder.beat_name = convert.findViewById(R.id.beat_name);
            holder.classification = convert.findViewById(R.id.c2);
            holder.locality = convert.findViewById(R.id.c3);
            holder.code = convert.findViewById(R.id.c0);
            holder.code_ll = convert.findViewById(R.id.l0);

            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }

        // The size check stops an out-of-range position from throwing; such a row is returned with
        // whatever text it already held.
        if (store_list.size() > position) {
                // Set on every bind, so a recycled row always shows its code container.
                holder.code_ll.setVisibility(View.VISIBLE);

            holder.code.setText(store_list.get(position).get("id"));
            holder.Store.setText(store_list.get(position).get("shop_name"));
            holder.classification.setText(store_list.get(position).get("store_classification"));
            holder.locality.setText(store_list.get(position).get("locality"));

            holder.beat_name.setText(store_list.get(position).get("beat_name"));
            // Both colours are assigned because a recycled row keeps the background of its last
            // position: rows 0 and 2 get glass, rows 1 and 3 get transparent.
            if (position % 2 == 0)
                convert.setBackgroundColor(ContextCompat.getColor(context, R.color.glass));
            else
                convert.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
        return convert;
    }

    public static class ViewHolder {
        LinearLayout code_ll;
        TextView Store;
        TextView classification;
        TextView locality;
        TextView code;
        TextView beat_name;
    }
}
