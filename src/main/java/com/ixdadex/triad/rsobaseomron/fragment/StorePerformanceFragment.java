/*
 * Displays the name and id of the store passed in as fragment arguments, with a back arrow that
 * leaves the screen. onCreate reads the two values into fields before onCreateView runs.
 * onCreateView inflates the layout once, fills the two labels and returns that same view on every
 * later call.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;

/**
 * Performance screen of the store a visit is on; shows the store StoreVisitFragment hands over
 * ("s2" store id, "s3" store name).
 */
public class StorePerformanceFragment extends Fragment {

    private View view;
    /**
     * Both stay null when the fragment has no arguments, and the id label then reads "Store ID :
     * null". A Bundle that only lacks one key yields "" for that value instead.
     */
    private String storeId, storeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storeId = getArguments().getString("s2", "");
            storeName = getArguments().getString("s3", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the cached view is reused, the labels keep the values set when the view was
        // first created.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_store_performance, container, false);

            ImageView bac = view.findViewById(R.id.bac);
            bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });

            ((TextView) view.findViewById(R.id.tv_store_name)).setText(storeName);
            ((TextView) view.findViewById(R.id.tv_store_id)).setText("Store ID : " + storeId);
        }
        return view;
    }
}
