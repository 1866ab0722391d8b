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
 * ListView adapter for the product master rows. Each row shows "id", "description" and "mrp"
 * from one map.
 */
public class ProductMasterAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private LayoutInflater inflater;
    private int resources = R.layout.item_product_master_row;

    public ProductMasterAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.arrayList = arrayList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        if (arrayList.size() > position)
            return arrayList.get(position);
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
            holder.id = (TextView) convert.findViewById(R.id.product_master_id);
            holder.description = (TextView) convert.findViewById(R.id.product_master_description);
            holder.mrp = (TextView) convert.findViewById(R.id.product_master_mrp);
            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }

        if (arrayList.size() > position) {
            holder.id.setText(arrayList.get(position).get("id"));
            holder.description.setText(arrayList.get(position).get("description"));
            holder.mrp.setText(arrayList.get(position).get("mrp"));
        }
        return convert;
    }

    public static class ViewHolder {
        TextView id;
        TextView description;
        TextView mrp;
    }
}
