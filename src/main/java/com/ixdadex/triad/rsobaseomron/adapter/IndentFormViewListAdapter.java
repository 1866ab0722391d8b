/*
 * Shows indent form lines, one IndentFormViewListModel per row, as model, quantity, price remarks
 * and value columns in list_item_indentform. Missing or empty fields show blank, except price
 * remarks, which show a dash. Every bind also plays an entry animation and sets an alternating
 * background, both through the static MainActivity.context.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.model.IndentFormViewListModel;

import java.util.ArrayList;

public class IndentFormViewListAdapter extends BaseAdapter {

    private ArrayList<IndentFormViewListModel> arrayList;
    /**
     * Scratch reference to the model bound last; overwritten on each getView call.
     */
    private IndentFormViewListModel indentFormViewListModel;
    private Context context;

    public IndentFormViewListAdapter(Context context, ArrayList<IndentFormViewListModel> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        if ((arrayList != null) && arrayList.size() > 0) {
            return arrayList.size();
        }
        return 0;

    }

    @Override
    public Object getItem(int position) {
        // No bounds check here; getView tests the size itself before calling it.
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item_indentform, null);
            holder = new Holder();
            holder.pId = convertView.findViewById(R.id.purchase_item_id);
            holder.pQty = convertView.findViewById(R.id.purchase_item_qty);
            holder.pPrice = convertView.findViewById(R.id.purchase_item_price);
            holder.pValue = convertView.findViewById(R.id.purchase_item_pricevalue);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (arrayList.size() > position) {
            indentFormViewListModel = (IndentFormViewListModel) getItem(position);

            // Each field is written on every bind, blank when missing, so a recycled row never
            // keeps an earlier row's text.
            if (indentFormViewListModel.getModel() != null && !indentFormViewListModel.getModel().isEmpty()) {
                holder.pId.setText(indentFormViewListModel.getModel());
            } else {
                holder.pId.setText("");
            }

            if (indentFormViewListModel.getQty() != null && !indentFormViewListModel.getQty().isEmpty()) {
                holder.pQty.setText(indentFormViewListModel.getQty());
            } else {
                holder.pQty.setText("");
            }

            // Price remarks fall back to a dash rather than blank.
            if (indentFormViewListModel.getPrice_remarks() != null && !indentFormViewListModel.getPrice_remarks().isEmpty()) {
                holder.pPrice.setText(indentFormViewListModel.getPrice_remarks());
            } else {
                holder.pPrice.setText("-");
            }

            if (indentFormViewListModel.getValue() != null && !indentFormViewListModel.getValue().isEmpty()) {
                holder.pValue.setText(indentFormViewListModel.getValue());
            } else {
                holder.pValue.setText("");
            }
        }
        // For any position of zero or more, up_from_bottom is chosen. The animation restarts on
        // every bind, including when a recycled view scrolls in.
        convertView.startAnimation(AnimationUtils.loadAnimation(MainActivity.context, (position > -1) ? R.anim.up_from_bottom : R.anim.down_from_top));

        // Even positions get glass and odd ones transparent, so rows 0, 2 and 4 share one colour.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.glass));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.transparent));
        }
        return convertView;
    }

    class Holder {
        TextView pId;
        TextView pQty;
        TextView pPrice, pValue;
    }
}
