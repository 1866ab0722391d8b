/*
 * Shows store maps in a ListView with three columns per row: shop name, beat group and locality.
 * Rows come from the item_dashboard layout and are recycled through a ViewHolder kept in the view
 * tag. Row backgrounds alternate between glass and transparent by position parity.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdadex.triad.rsobaseomron.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreListAddapter extends BaseAdapter {
    private String tag = "";
    private int columnCount;
    private Context context;
    private ArrayList<HashMap<String, String>> store_list = new ArrayList<>();
    private LayoutInflater inflater;
    private int resources = R.layout.item_dashboard;
    /**
     * The passed list replaces the empty default; the context supplies the inflater and is kept
     * for colour lookups.
     */
    public StoreListAddapter(Context context, ArrayList<HashMap<String, String>> store_list) {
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
        // Returns null for a position at or past the end rather than throwing.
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
        // Only a new row is inflated and searched for its views; a recycled row gets its holder
        // back from the tag.
        if (convert == null) {
            convert = inflater.inflate(this.resources, parent, false);
            holder = new ViewHolder();

            holder.Store = convert.findViewById(R.id.c1);
            holder.classification = convert.findViewById(R.id.c2);
            holder.locality = convert.findViewById(R.id.c3);
            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }

        // Out-of-range positions return the row unchanged instead of throwing.
        if (store_list.size() > position) {
            holder.Store.setText(store_list.get(position).get("shop_name"));
            // The middle column, held in classification, shows the beat_group value.
            holder.classification.setText(store_list.get(position).get("beat_group"));
            holder.locality.setText(store_list.get(position).get("locality"));
            // Both colours are assigned so a recycled row never keeps the background of its
            // earlier position: even rows get glass, odd rows transparent.
            if (position % 2 == 0)
                convert.setBackgroundColor(ContextCompat.getColor(context, R.color.glass));
            else
                convert.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
        return convert;
    }

    public static class ViewHolder {
        TextView Store;
        TextView classification;
        TextView locality;
    }
}
