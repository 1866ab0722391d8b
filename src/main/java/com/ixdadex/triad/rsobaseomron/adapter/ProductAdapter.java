package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdadex.triad.rsobaseomron.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListView adapter for product rows from MainActivity's product lists. Each row shows model
 * number, description, colour and MRP from one map.
 */
public class ProductAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> product_list = new ArrayList<>();
    private LayoutInflater inflater;
    private int resources = R.layout.item_product;

    public ProductAdapter(Context context, ArrayList<HashMap<String, String>> product_list) {
        this.product_list = product_list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return product_list.size();
    }

    @Override
    public Object getItem(int position) {
        if (product_list.size() > position)
            return product_list.get(position);
        else
            return null;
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
            holder.model_number = (TextView) convert.findViewById(R.id.product_model_number);
            holder.description = (TextView) convert.findViewById(R.id.product_description);
            holder.color = (TextView) convert.findViewById(R.id.product_color);
            holder.mrp = (TextView) convert.findViewById(R.id.product_mrp);
            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }

        if (product_list.size() > position) {
            holder.model_number.setText(product_list.get(position).get("model_number"));
            holder.description.setText(product_list.get(position).get("description"));
            holder.color.setText(product_list.get(position).get("color"));
            holder.mrp.setText("MRP: " + product_list.get(position).get("mrp"));
        }
        return convert;
    }

    public static class ViewHolder {
        TextView model_number;
        TextView description;
        TextView color;
        TextView mrp;
    }
}
