/*
 * Lists the lines of a bill in a ListView, one row per BillDetailsModel.Data entry, showing its
 * model id and quantity. Rows are recycled through a Holder kept as the view tag. Every bound row
 * plays an entry animation, and backgrounds alternate between glass and transparent by position
 * parity.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.model.BillDetailsModel;

public class UploadBillViewDetailsAdapter extends BaseAdapter {

    class Holder{
        TextView pId;
        TextView pQty;
        TextView pPrice;
        TextView pValue;
    }
    private Context context;
    private BillDetailsModel.Data[] billDetails;

    public UploadBillViewDetailsAdapter(Context context, BillDetailsModel.Data[] billDetails) {
        this.billDetails=billDetails;
        this.context = context;
    }
    @Override
    public int getCount() {
        // A null or empty array gives zero rows, so getView is never asked to read the array.
        if (billDetails==null || billDetails.length<=0)
            return 0;

        return billDetails.length;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return billDetails[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_bill_details, null);
            holder = new Holder();

            // Only pId and pQty are looked up and bound.
            holder.pId = convertView.findViewById(R.id.purchase_item_id);
            holder.pQty = convertView.findViewById(R.id.purchase_item_qty);

            convertView.setTag(holder);
        }else{

            holder = (Holder) convertView.getTag();

        }
        if (billDetails.length>position) {

            // A null or empty field is shown as an empty string, which also clears text left on a
            // recycled row.
            if (billDetails[position].getModel_id()!=null &&!billDetails[position].getModel_id().isEmpty()) {
                holder.pId.setText(billDetails[position].getModel_id());
            }else {
                holder.pId.setText("");
            }
            if (billDetails[position].getQuantity()!=null &&!billDetails[position].getQuantity().isEmpty()) {
                holder.pQty.setText(billDetails[position].getQuantity());
            }else {
                holder.pQty.setText("");
            }
        }
        // position is never negative, so the condition is always true and every row plays
        // up_from_bottom each time it is bound.
        Animation animation = AnimationUtils.loadAnimation(context, (position > -1) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);

        // Set outside the size check, so every returned row gets a colour: even positions glass,
        // odd positions transparent.
        if (position % 2 == 0)
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.glass));
        else
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        return convertView;
    }
}
