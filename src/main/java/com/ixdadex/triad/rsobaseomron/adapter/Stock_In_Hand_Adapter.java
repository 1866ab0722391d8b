/*
 * Lists stock-in-hand entries in a ListView, each row showing a model name with its id and MRP
 * rate in one text view and the quantity in another. Rows are inflated from a layout the caller
 * chooses, or from item_sock_in_hand when zero is passed. The two text views are cached in a
 * ViewHolder through the view tag, so recycled rows only need rebinding.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.interfaces.AdapterCommand;

import java.util.ArrayList;
import java.util.HashMap;

public class Stock_In_Hand_Adapter extends BaseAdapter {
    private int resources;
    private String tag = "";
    private ArrayList<HashMap<String, String>> objects = new ArrayList<>();
    private AdapterCommand listener;
    private LayoutInflater inflater;

    /**
     * When listener is non-null, the context is cast to AdapterCommand and stored, not the
     * listener argument, so that context must implement AdapterCommand or a ClassCastException
     * follows; a resources value of zero selects item_sock_in_hand.
     */
    public Stock_In_Hand_Adapter(Context context, ArrayList<HashMap<String, String>> objects, int resources, AdapterCommand listener) {
        if (listener != null)
            this.listener = (AdapterCommand) context;
        if (resources != 0)
            this.resources = resources;
        else
            this.resources = R.layout.item_sock_in_hand;


        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    /**
     * Same as the four-argument constructor, but it also records tag.
     */
    public Stock_In_Hand_Adapter(Context context, ArrayList<HashMap<String, String>> objects, int resources, AdapterCommand listener, String tag) {
        if (listener != null)
            this.listener = (AdapterCommand) context;
        this.tag = tag;
        if (resources != 0)
            this.resources = resources;
        else
            this.resources = R.layout.item_sock_in_hand;


        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return objects.size();

    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // There is no bounds check: a position outside objects throws IndexOutOfBoundsException.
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
            holder.col1 = convert.findViewById(R.id.sth_internal_name);
            holder.col2 = convert.findViewById(R.id.sth_qty);
            convert.setTag(holder);
        } else {
            // A recycled row takes back the holder that was stored when it was first inflated.
            holder = (ViewHolder) convert.getTag();

        }
        listeners(position);
        HashMap<String, String> item = getItem(position);

        // For model_name "A", model_id "7" and mrp "99" the text reads "A, (7 )", then a new line
        // with "(Rate: 99)"; a missing key appears as the word null.
        holder.col1.setText(item.get("model_name") + ", (" + item.get("model_id") + " )\n(Rate: " + item.get("mrp") + ")");
        // qty is shown as stored, with no formatting.
        holder.col2.setText(item.get("qty"));

        return convert;

    }

    private void listeners(final int position) {

    }


    public static class ViewHolder {
        public TextView col1, col2;
    }
}
