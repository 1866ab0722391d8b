/*
 * Fills a ListView with indent-form entries, one row per IndentFormListModel, showing its
 * converted date and time and a fixed "View" label. getView reuses rows through a Holder kept in
 * the view's tag. It stripes rows by whether the position is even or odd, and it plays a slide
 * animation whose direction depends on whether the position is past the last one drawn.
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

public class ViewIndentFormAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<IndentFormListModel> arrayList;
    /**
     * Holds the item for the current getView call; it is only read within that call.
     */
    private IndentFormListModel viewIndentFormModel;
    /**
     * Starts at -1 so the first row drawn counts as moving down; a higher position than last time
     * gives up_from_bottom, and any other gives down_from_top.
     */
    private int lastPosition = -1;

    public ViewIndentFormAdapter(Context context, ArrayList<IndentFormListModel> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        if (arrayList != null && arrayList.size() > 0) {
            return arrayList.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position below the list size is type 0, and type 1 is only for positions past the
        // end; because getCount equals the list size, every row drawn is type 0.
        if (position < arrayList.size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_view_indent, null);
            holder = new Holder();
            holder.requestDate = view.findViewById(R.id.view_ticket_textView_ticket_id);
            holder.viewLabel = view.findViewById(R.id.view_ticket_textView_date);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        if (arrayList.size() > i) {
            viewIndentFormModel = (IndentFormListModel) getItem(i);
            // Date & time convert
            String date = UtilityMethods.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "hh:mm a, dd MMM, yy", viewIndentFormModel.getDate_time().toString());
            // The date and time are converted from a 24-hour stamp into a 12-hour time followed by
            // the day, short month and two-digit year, as the two patterns passed above describe.
            holder.requestDate.setText(date);

            holder.viewLabel.setText("View");

            // The colour is set on every call, because a reused row would otherwise keep the
            // stripe of the position it showed before.
            if (i % 2 == 0) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.glass));
            }else{
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }

            Animation animation = AnimationUtils.loadAnimation(MainActivity.context, (i > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            view.startAnimation(animation);
            lastPosition = i;
        }

        return view;
    }

    class Holder {
        TextView requestDate, viewLabel;
    }

}
