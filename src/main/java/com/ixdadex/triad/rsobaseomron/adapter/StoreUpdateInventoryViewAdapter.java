/*
 * Shows indent records in a ListView, one row per IndentFormListModel, with a formatted request
 * date, a shortened transaction id, the order value and a status. getView recycles rows through a
 * Holder kept in the view tag and colours them alternately. It also animates each bound row,
 * picking the animation by comparing the position with the last bound position, which it stores in
 * lastPosition.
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
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.model.IndentFormListModel;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.util.ArrayList;

public class StoreUpdateInventoryViewAdapter extends BaseAdapter {
    class Holder{
        TextView requestDate;
        TextView transactionID;
        TextView productNo;
        TextView productValue;
        TextView status;

    }
    private Context context;
    /**
     * Holds only the model of the row bound most recently; each getView call overwrites it.
     */
    private IndentFormListModel viewIndentFormModel;
    /**
     * Starts at -1 so that the first bound row, position 0, counts as moving down and gets
     * up_from_bottom.
     */
    private int lastPosition = -1;
    private ArrayList<IndentFormListModel> arrayList;

    public StoreUpdateInventoryViewAdapter(Context context, ArrayList<IndentFormListModel> arrayList) {
        this.arrayList=arrayList;
        this.context = context;
    }

    /**
     * Two view types are declared, but getItemViewType returns 1 only for positions at or past the
     * list size, which getCount never reaches, so every shown row is type 0.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so the ListView requests none and the list is
        // never read.
        if (arrayList==null || arrayList.size()<=0)
            return 0;

        return arrayList.size();
    }
    @Override
    public int getItemViewType(int position) {
        if (position < arrayList.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside the list.
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder ;
        if (convertView ==null){

            // Inflated with a null parent, so the list does not supply layout parameters for the
            // row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_store_update_inventory_view, null);
            holder = new Holder();

            // Field names and view ids do not line up: requestDate goes to the ticket-id view and
            // transactionID to the date view.
            holder.requestDate = convertView.findViewById(R.id.view_ticket_textView_ticket_id);
            holder.transactionID = convertView.findViewById(R.id.view_ticket_textView_date);
            holder.productValue = convertView.findViewById(R.id.view_ticket_textView_subject);
            holder.status = convertView.findViewById(R.id.view_ticket_textView_status);
            convertView.setTag(holder);
        }else{

            holder = (Holder) convertView.getTag();

        }

        if (arrayList.size()>position) {

            viewIndentFormModel = (IndentFormListModel) getItem(position);
            // Passes both date patterns and the raw request date to
            // UtilityMethods.formateDateFromstring; getRq_date must not be null, since toString is
            // called on it.
            holder.requestDate.setText(UtilityMethods.formateDateFromstring("yyyy-MM-dd", "dd MMM, yy", viewIndentFormModel.getRq_date().toString() ));
            // Shortened transaction id: first five and last four characters
            String shortTransactionId = viewIndentFormModel.getOrder_logging_tran_id().substring(0, 5) + "..." + viewIndentFormModel.getOrder_logging_tran_id().substring(viewIndentFormModel.getOrder_logging_tran_id().length() - 4);
            // The id must have at least five characters or substring throws; for example,
            // ORD1234567890 becomes ORD12...7890.
            holder.transactionID.setText(shortTransactionId);
            holder.productValue.setText(viewIndentFormModel.getPo_value());
            holder.status.setText(viewIndentFormModel.getStatus());

            if (position % 2 == 0)
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.glass));
            else
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

            // A higher position than last time plays up_from_bottom, and anything else plays
            // down_from_top: binding 5 after 4 slides up, while binding 3 after 4 slides down. The
            // animation loads through the static MainActivity.context.
            Animation animation = AnimationUtils.loadAnimation(MainActivity.context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            convertView.startAnimation(animation);
            // Recorded after the animation so that the next call compares against this row.
            lastPosition = position;
        }
        return convertView;
    }

}
