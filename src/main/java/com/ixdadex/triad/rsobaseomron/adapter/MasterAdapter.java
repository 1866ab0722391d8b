package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.interfaces.AdapterCommand;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter for the day's beat stores. It shows two to five text columns from "key1" to "key5":
 * retailer id, retailer name, locality and status ("DONE" for a visited store).
 */
public class MasterAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> objects;
    private LayoutInflater inflater;
    private int columnCount;
    private int resources;

    /**
     * As in BeatPlanAdapter, a resources value of 0 falls back to the item_master_beat layout. The
     * listener and tag its callers pass are not used by these rows.
     */
    public MasterAdapter(Context context, ArrayList<HashMap<String, String>> objects, int resources, AdapterCommand adapterCommandListener, int columnCount, String tag) {
        this.columnCount = columnCount;
        if (resources != 0) {
            this.resources = resources;
        } else {
            this.resources = R.layout.item_master_beat;
        }
        this.objects = objects;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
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
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(resources, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.col1 = view.findViewById(R.id.col1);
            viewHolder.col2 = view.findViewById(R.id.col2);
            viewHolder.col3 = view.findViewById(R.id.col3);
            viewHolder.col4 = view.findViewById(R.id.col4);
            viewHolder.col5 = view.findViewById(R.id.col5);

            // Columns past columnCount stay hidden, matching the headers the fragment hides.
            viewHolder.col3.setVisibility(columnCount > 2 ? View.VISIBLE : View.GONE);
            viewHolder.col4.setVisibility(columnCount > 3 ? View.VISIBLE : View.GONE);
            viewHolder.col5.setVisibility(columnCount > 4 ? View.VISIBLE : View.GONE);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (objects.size() > position) {
            HashMap<String, String> object = objects.get(position);
            viewHolder.col1.setText(object.get("key1"));
            viewHolder.col2.setText(object.get("key2"));
            viewHolder.col3.setText(object.get("key3"));
            viewHolder.col4.setText(object.get("key4"));
            viewHolder.col5.setText(object.get("key5"));

            // A visited store ("DONE") shows its status in green, any other status in red. Both
            // are set because rows are recycled.
            if ("DONE".equals(object.get("key4"))) {
                viewHolder.col4.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else {
                viewHolder.col4.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
        }
        return view;
    }

    public static class ViewHolder {
        public TextView col1, col2, col3, col4, col5;
    }
}
