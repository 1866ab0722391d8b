/*
 * Shows support tickets in a RecyclerView from string maps keyed ticket_id, date, ticket_related
 * and status. Each of these fields falls back to empty text when its key is absent or empty, so a
 * recycled holder does not keep an earlier ticket's text in that field. Long ticket ids are
 * shortened for display. The status text is coloured by its value, and the row is striped by
 * position parity.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdadex.triad.rsobaseomron.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewTicketRecyclerAdapter extends RecyclerView.Adapter<ViewTicketRecyclerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<HashMap<String, String>> arrayList;
    private int lastPosition = -1;

    public ViewTicketRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewTicketRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_ticket_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewTicketRecyclerAdapter.ViewHolder viewHolder, int i) {
        // A position past the end of the list only has its status cleared; the other fields keep
        // their earlier text.
        if (arrayList.size() > i) {
            // An id that is absent and an id that is empty both give empty text.
            if (arrayList.get(i).get("ticket_id") != null && !arrayList.get(i).get("ticket_id").isEmpty()) {
                // Shortens an id longer than nine characters to its first five and last four, for
                // example "ABCDEFGHIJKL" becomes "ABCDE...IJKL"; a shorter id shows whole.
                String TicketId = arrayList.get(i).get("ticket_id");
                if (TicketId.length() > 9) TicketId = TicketId.substring(0, 5)+"..."+TicketId.substring(TicketId.length() - 4);
                viewHolder.ticket_Id.setText(TicketId);
            } else {
                viewHolder.ticket_Id.setText("");
            }

            if (arrayList.get(i).get("date") != null && !arrayList.get(i).get("date").isEmpty()) {
                String date = arrayList.get(i).get("date");
                viewHolder.date.setText(date);
            } else {
                viewHolder.date.setText("");
            }

            if (arrayList.get(i).get("ticket_related") != null && !arrayList.get(i).get("ticket_related").isEmpty()) {
                viewHolder.subject.setText(arrayList.get(i).get("ticket_related"));
            } else {
                viewHolder.subject.setText("");
            }

            // Status colours are chosen ignoring case: Open is red, Closed is black and Pending is
            // tab_active; any other status keeps whatever colour the holder last had.
            if (arrayList.get(i).get("status") != null && !arrayList.get(i).get("status").isEmpty()) {
                viewHolder.status.setText(arrayList.get(i).get("status"));

                if (arrayList.get(i).get("status").equalsIgnoreCase("Open")) {
                    // Both branches read the same colour resource; on API 21 and above
                    // ContextCompat is used, and below it the Resources call is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.red));
                    } else {
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.red));
                    }
                } else if (arrayList.get(i).get("status").equalsIgnoreCase("Closed")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.black));
                    } else {
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.black));
                    }
                } else if (arrayList.get(i).get("status").equalsIgnoreCase("Pending")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.tab_active));
                    } else {
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.tab_active));
                    }
                }

                // Striping happens only inside the non-empty status branch, so a row without a
                // status keeps the background from its previous bind.
                if (i % 2 == 0) {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.glass));
                }else{
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                }
            }
        } else {
            viewHolder.status.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView ticket_Id, date, subject, status;

        /**
         * Views are looked up once per holder, so binding only sets text and colours.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ticket_Id = itemView.findViewById(R.id.view_ticket_textView_ticket_id);
            date = itemView.findViewById(R.id.view_ticket_textView_date);
            subject = itemView.findViewById(R.id.view_ticket_textView_subject);
            status = itemView.findViewById(R.id.view_ticket_textView_status);
        }
    }

}
