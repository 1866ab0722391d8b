/*
 * Shows each row's category text in an item_dashboard layout, with a background that alternates by
 * position.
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

public class DashboardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> objects;
    private LayoutInflater inflater;
    private int columnCount;
    private String tag = "";
    private int resources = R.layout.item_dashboard;

    public DashboardAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (objects.size() > position) {
            return objects.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(resources, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.category = view.findViewById(R.id.col1);

            // The holder is tagged only when inflating; recycled views already carry it.
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (objects.size() > position) {
            HashMap<String, String> object = this.objects.get(position);
            viewHolder.category.setText(object.get("category"));
            // The background is set on every bind so recycled rows follow their new position: row
            // 0 gets glass, 1 transparent, 2 glass again.
            if (position % 2 == 0) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.glass));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }

        }
        return view;
    }

    /**
     * Holds the col1 text view, which displays the category.
     */
    public static class ViewHolder {
        TextView category;
    }
}
