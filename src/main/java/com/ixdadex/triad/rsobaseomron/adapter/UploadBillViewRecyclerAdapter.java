/*
 * Lists uploaded bills in a RecyclerView from a list of string maps, one map per row, showing
 * retailer name, date and status. When a row is bound, eight keyed values are read from its map
 * into final locals that the click listener keeps. A tap on the row's details view packs those
 * values into a Bundle under the same key names and asks the activity held in MainActivity.context
 * to show an UploadBillViewDetailsFragment. The list is kept by reference, so the row count
 * follows whatever the caller's list holds when RecyclerView asks.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.fragment.UploadBillViewDetailsFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadBillViewRecyclerAdapter extends RecyclerView.Adapter<UploadBillViewRecyclerAdapter.ViewHolder> {

    private Context context;
    /**
     * Each map is one bill; a key that is absent gives null, which setText shows as empty text and
     * putString stores as a null value.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    private int lastPosition = -1;

    public UploadBillViewRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public UploadBillViewRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bill_view_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadBillViewRecyclerAdapter.ViewHolder viewHolder, int position) {
        // A position past the end of the list is left unbound, so that holder keeps the text and
        // listener of its previous bind.
        if (arrayList.size() > position) {
            viewHolder.retailer_name.setText(arrayList.get(position).get("retailer_name"));
            viewHolder.date.setText(arrayList.get(position).get("date"));
            viewHolder.status.setText(arrayList.get(position).get("status"));

            // Values are taken once at bind time, so the tap sends the strings the row was bound
            // with even if the map is changed later.
            final String retailer_code = arrayList.get(position).get("retailer_code");
            final String retailer_name = arrayList.get(position).get("retailer_name");
            final String image = arrayList.get(position).get("image");
            final String remarks = arrayList.get(position).get("remarks");
            final String date = arrayList.get(position).get("date");
            final String status = arrayList.get(position).get("status");
            final String txn_id = arrayList.get(position).get("txn_id");
            final String status_change_date = arrayList.get(position).get("status_change_date");


            // Setting a new listener replaces the one from an earlier bind of this recycled
            // holder, so a tap always carries the current row's values.
            viewHolder.view_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // redirect to bill details page
                    UploadBillViewDetailsFragment fragment = new UploadBillViewDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("retailer_code", retailer_code);
                    bundle.putString("retailer_name", retailer_name);
                    bundle.putString("image", image);
                    bundle.putString("remarks", remarks);
                    bundle.putString("date", date);
                    bundle.putString("status", status);
                    bundle.putString("txn_id", txn_id);
                    bundle.putString("status_change_date", status_change_date);
                    // The next call casts MainActivity.context to MainActivity, so that field must
                    // hold a MainActivity instance when the tap happens or the cast throws.
                    fragment.setArguments(bundle);

                    ((MainActivity) MainActivity.context).replaceFragment(fragment,true,"upload_bill_details", "upload_bill_details");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView retailer_name, date, view_details, status;

        /**
         * Views are looked up once per holder here, so binding only sets text and never searches
         * the layout again.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            retailer_name = itemView.findViewById(R.id.txn_id);
            date = itemView.findViewById(R.id.date_bill);
            view_details = itemView.findViewById(R.id.remarks);
            status = itemView.findViewById(R.id.status);
        }
    }
}
