/*
 * Lists stores in a RecyclerView with single selection and prefix search. Two references are kept:
 * mOriginalValues is the full list that is searched, and mDisplayedValues is what is shown. Both
 * start as the list passed in, and only the filter replaces mDisplayedValues. A tap clears the
 * checked flag on every store in the full list, marks the tapped store, redraws all rows and
 * passes that store to the VTRStoreInterFace callback. Binding chooses colours from the checked
 * flag and the status label from whether the store has both coordinates.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.model.storelistModel.Datum_storelist;
import com.ixdadex.triad.rsobaseomron.utility.VTRStoreInterFace;

import java.util.ArrayList;

public class VTRStoreAdapter extends RecyclerView.Adapter<VTRStoreAdapter.ViewHolder> implements Filterable {
    Context context;
    /**
     * The filter never narrows this list, so an empty query can always bring back every store.
     */
    private ArrayList<Datum_storelist> mOriginalValues; // Original Values
    /**
     * After a non-empty search this is a new list holding the same store objects as
     * mOriginalValues, not copies of them.
     */
    public ArrayList<Datum_storelist> mDisplayedValues;    // Values to be displayed
    VTRStoreInterFace vtrStoreInterFace;
    /**
     * The index counts within mDisplayedValues at the time of the tap, not within the full list.
     */
    public int lastPosition = 0;

    public VTRStoreAdapter(Context context, ArrayList<Datum_storelist> orderList, VTRStoreInterFace vtrStoreInterFace) {
        this.context = context;
        this.mOriginalValues = orderList;
        this.mDisplayedValues = orderList;
        this.vtrStoreInterFace = vtrStoreInterFace;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_tv, location_tv, status_tv, store_id, point_tv;
        LinearLayout mLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mLinearLayout = itemView.findViewById(R.id.mLinearLayout);
            name_tv = itemView.findViewById(R.id.name_tv);
            store_id = itemView.findViewById(R.id.store_id);
            location_tv = itemView.findViewById(R.id.location_tv);
            status_tv = itemView.findViewById(R.id.status_tv);
            point_tv = itemView.findViewById(R.id.point_tv);
        }
    }

    @NonNull
    @Override
    public VTRStoreAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VTRStoreAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Datum_storelist item = mDisplayedValues.get(position);
        holder.name_tv.setText(item.getRetailerName());
        holder.location_tv.setText(item.getCity());
        holder.point_tv.setText(item.getRedeemedPoints());
        // A store id such as S12 is shown as "(S12)".
        holder.store_id.setText("(" + item.getStoreId() + ")");

        // A checked row gets the selected background with all text white, whichever status label
        // it shows.
        if (item.isIschecked()) {
            holder.mLinearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_background));

            holder.name_tv.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.location_tv.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.point_tv.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.store_id.setTextColor(ContextCompat.getColor(context, R.color.white));

            // Both getters must return non-null here; the row shows "Registered" only when
            // latitude and longitude are both non-empty, and "Update" when either is empty.
            if (item.getLatitude().isEmpty() || item.getLongitude().isEmpty()) {
                holder.status_tv.setText("Update");
                holder.status_tv.setTextColor(ContextCompat.getColor(context, R.color.white));

            } else {
                holder.status_tv.setText("Registered");
                holder.status_tv.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            // An unchecked row gets the plain background and black text, with the status coloured
            // by its label: fab_color_1 for "Update", chatGreen for "Registered".
            holder.mLinearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.not_selected_background));

            holder.name_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.location_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.point_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.store_id.setTextColor(ContextCompat.getColor(context, R.color.black));

            if (item.getLatitude().isEmpty() || item.getLongitude().isEmpty()) {
                holder.status_tv.setText("Update");
                holder.status_tv.setTextColor(ContextCompat.getColor(context, R.color.fab_color_1));

            } else {
                holder.status_tv.setText("Registered");
                holder.status_tv.setTextColor(ContextCompat.getColor(context, R.color.chatGreen));
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous selection may lie outside a since filtered list, and its old index
                // may name another row there, so every store of the full list is unticked.
                for (Datum_storelist store : mOriginalValues) {
                    store.setIschecked(false);
                }
                // Filtered rows are the same objects as in the full list, so this flag is also
                // seen through mOriginalValues.
                mDisplayedValues.get(position).setIschecked(true);
                lastPosition = position;
                // A full redraw is used so that the row that was checked before loses its
                // highlight; notifying only the tapped item would leave the old one drawn as
                // selected.
                notifyDataSetChanged();
                // The callback receives the store object itself, whose checked flag is now true.
                vtrStoreInterFace.callback(mDisplayedValues.get(lastPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDisplayedValues.size();
    }

    /**
     * Each call builds a new Filter, and Filter runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressLint("DefaultLocale")
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // For an empty query the returned list is mOriginalValues itself, so both fields
                // point at the same list again.
                mDisplayedValues = (ArrayList<Datum_storelist>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Datum_storelist> FilteredArrList = new ArrayList<Datum_storelist>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Datum_storelist>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Matching is case-insensitive by prefix on either the store id or the
                    // retailer name; for example "ab" matches the name "Abc Stores" and the id
                    // "AB12" but not "Cab".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        // Every store needs a non-null id and retailer name, because both are
                        // lowercased.
                        String store_id = mOriginalValues.get(i).getStoreId();
                        String retailerName = mOriginalValues.get(i).getRetailerName();
                        if (store_id.toLowerCase().startsWith(constraint.toString()) || retailerName.toLowerCase().startsWith(constraint.toString())) {
                            Datum_storelist store = mOriginalValues.get(i);
                            // Each match has its checked flag cleared, so a new search shows
                            // nothing selected among the matches; stores that do not match keep
                            // their flag.
                            store.setIschecked(false);
                            FilteredArrList.add(store);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id is the current position, so the same store can have different ids before and
        // after filtering.
        return position;
    }
}
