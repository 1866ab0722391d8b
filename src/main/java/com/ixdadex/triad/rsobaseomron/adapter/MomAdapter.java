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
 * ListView adapter for earlier minutes of meeting of a store. Each row shows the "mom" text with
 * the "role" that wrote it and its "date".
 */
public class MomAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> momList = new ArrayList<>();
    private LayoutInflater inflater;
    private int resources = R.layout.item_mom;

    public MomAdapter(Context context, ArrayList<HashMap<String, String>> momList) {
        this.momList = momList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return momList.size();
    }

    @Override
    public Object getItem(int position) {
        if (momList.size() > position)
            return momList.get(position);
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
            holder.mom = (TextView) convert.findViewById(R.id.mom_text);
            holder.role = (TextView) convert.findViewById(R.id.mom_role);
            holder.date = (TextView) convert.findViewById(R.id.mom_date);
            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }

        if (momList.size() > position) {
            holder.mom.setText(momList.get(position).get("mom"));
            holder.role.setText(momList.get(position).get("role"));
            holder.date.setText(momList.get(position).get("date"));
        }
        return convert;
    }

    public static class ViewHolder {
        TextView mom;
        TextView role;
        TextView date;
    }
}
