/*
 * Feeds a spinner of device types, drawing each entry as a fresh black TextView with the device's
 * internal name. The closed spinner shows a prompt instead of the name when the first entry is
 * selected. The drop-down lists every entry, including the first, by name.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdadex.triad.rsobaseomron.model.ProductTypeListModel;

import java.util.List;

public class IndentFormItemListAdapter extends ArrayAdapter<ProductTypeListModel.Device> {
    private Context context;
    private ProductTypeListModel.Device[] values;
    /**
     * The same list handed to the superclass; counts and labels are read from it.
     */
    private List<ProductTypeListModel.Device> val;

    public IndentFormItemListAdapter(Context context, int textViewResourceId, List<ProductTypeListModel.Device> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.val = objects;
    }

    @Override
    public int getCount() {

        // A null or empty list gives 0 rows.
        if ((val != null) && val.size() > 0) {
            return val.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new TextView is built on each call and convertView is not reused; the height and
        // padding values are in pixels.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setHeight(45);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(5, 5, 0, 5);

        // The first entry acts as the prompt
        if (position != 0) {
            label.setText(val.get(position).getInternal_name());
        } else {
            label.setText("Select device type");
        }
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setHeight(45);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(5, 5, 0, 5);
        // Unlike getView, position 0 shows its own name here.
        label.setText(val.get(position).getInternal_name());

        return label;
    }
}
