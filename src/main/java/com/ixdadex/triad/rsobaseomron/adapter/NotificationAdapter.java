/*
 * Binds notification maps to item_notification rows for a RecyclerView, finding the four TextViews
 * once per ViewHolder and filling them for each position in onBindViewHolder.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdadex.triad.rsobaseomron.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RecyclerView adapter for the notification list. Each row shows "title", "message", "date_time"
 * and "section". The first notiCount rows are the unread ones and show their title in bold.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> arrayList;
    /**
     * Count of leading unread rows. For example, 3 makes positions 0, 1 and 2 bold, 0 makes none
     * bold, and a value at or above the list size makes every row bold.
     */
    private int notiCount;

    /**
     * The list is held, not copied, so later changes show once the adapter is notified.
     */
    public NotificationAdapter(ArrayList<HashMap<String, String>> arrayList, int notiCount) {
        this.arrayList = arrayList;
        this.notiCount = notiCount;
    }

    @NonNull
    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationAdapter.ViewHolder viewHolder, int i) {
        // Positions past the end of the list are left unbound.
        if (arrayList.size() > i) {
            viewHolder.title.setText(arrayList.get(i).get("title"));
            viewHolder.message.setText(arrayList.get(i).get("message"));
            viewHolder.date.setText(arrayList.get(i).get("date_time"));
            viewHolder.section.setText(arrayList.get(i).get("section"));

            // Set on every bind, because rows are recycled.
            if (i < notiCount) {
                viewHolder.title.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.title.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the count follows changes to the held list.
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, message, date, section;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The views are found once here and reused on every bind of this holder.
            title = itemView.findViewById(R.id.notification_title);
            message = itemView.findViewById(R.id.notification_message);
            date = itemView.findViewById(R.id.notification_date);
            section = itemView.findViewById(R.id.notification_section);
        }
    }

}
