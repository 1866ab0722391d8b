/*
 * Fetches this user's bill records from the server and shows them in a list, with pull-to-refresh
 * and a text filter. onCreateView builds the views once and binds the adapter to billList.
 * onResume and the refresh gesture both call getBill, whose callback refills billList through
 * UtilityMethods.Bill_List on the UI thread and copies it into tempStoreItemList. The search box
 * then rebuilds billList from tempStoreItemList, so billList is what the list shows and
 * tempStoreItemList keeps the whole last fetch. Refresh is allowed only while the app bar offset
 * is 0.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.UploadBillViewRecyclerAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.BillModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.Constants;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * onAttach requires the host context to implement AddFragmentCallBack and throws otherwise.
 */
public class UploadBillViewFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private AddFragmentCallBack mListener;
    /**
     * Cached root view: onCreateView inflates and wires listeners only while this is null, so a
     * returning fragment reuses the same views, adapter and lists.
     */
    private View rootView;
    EditText et_search_store;

    /**
     * Refreshed from preferences in onResume and onCreateView; getBill reads the preference itself
     * rather than this field.
     */
    private String uniquecode;
    private SwipeRefreshLayout ticketsSwipeRefreshLayout;
    private RecyclerView listview;
    private ArrayList<String> statusList = new ArrayList<>();


    /**
     * Rows the adapter was built with; the code only clears and refills this same instance and
     * then calls notifyDataSetChanged, never assigning a new list.
     */
    public ArrayList<HashMap<String, String>> billList = new ArrayList<>();
    /**
     * Full copy of the last successful fetch, the source every search filters from; only getBill
     * and onCreateView change it.
     */
    public ArrayList<HashMap<String, String>> tempStoreItemList = new ArrayList<>();


    String status, am, dt, sm, reason, image_url, ticket_id, subject, description;
    UploadBillViewRecyclerAdapter adapter;

    public UploadBillViewFragment() {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // An offset of 0 means the bar is fully expanded; any other offset turns the swipe gesture
        // off until the bar is expanded again.
        ticketsSwipeRefreshLayout.setEnabled(i == 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so the list is
        // refetched each time the fragment comes back.
        uniquecode = PreferenceConfigration.getPreference("uniquecode");
        getBill();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and wire only on the first call; later calls return the cached tree as it is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bill_view, container, false);
            et_search_store = rootView.findViewById(R.id.et_search_store);
            LinearLayout secondAppBarLayout = rootView.findViewById(R.id.view_ticket_raise_ticket_cardview);
            final LinearLayout search_lay = rootView.findViewById(R.id.xoxo);
            ImageView bac = rootView.findViewById(R.id.bac);
            bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) MainActivity.context).onBackPressed();

                }
            });
            listview = rootView.findViewById(R.id.view_ticket_attached_view);
            listview.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            listview.setLayoutManager(linearLayoutManager);

            search_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // INVISIBLE keeps the search placeholder's space in the layout while the edit
                    // text takes its place.
                    search_lay.setVisibility(View.INVISIBLE);
                    et_search_store.setVisibility(View.VISIBLE);
                    et_search_store.setFocusable(true);
                }
            });
            et_search_store.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Each time the field gains focus, addTextListener registers another
                    // TextWatcher; all registered watchers run on every text change.
                    if (b) {
                        addTextListener();
                    }
                }
            });

            // The adapter gets the billList instance, which the fetch and the filter mutate in
            // place.
            adapter = new UploadBillViewRecyclerAdapter(MainActivity.context, billList);
            listview.setAdapter(adapter);

            ticketsSwipeRefreshLayout = rootView.findViewById(R.id.view_ticket_swipe_refresh_layout);
            ticketsSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
            ticketsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is hidden after a fixed 1200 ms whether or not the response has
                    // arrived; getBill starts right away.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ticketsSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 1200);
                    getBill();
                }
            });
            uniquecode = PreferenceConfigration.getPreference("uniquecode");
            // Start the new view with empty lists until the first getBill response fills them.
            billList.clear();
            tempStoreItemList.clear();
        }

        return rootView;
    }

    /**
     * Sends the stored uniquecode twice, as "uniquecode" and as "rso_code", with the token and
     * device info, then handles the reply by its status string.
     */
    private void getBill() {
        JSONStringer jsonString = null;
        try {
            jsonString = new JSONStringer()
                    .object()
                    .key("uniquecode")
                    .value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("rso_code")
                    .value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token")
                    .value(UtilityMethods.tokenValue())
                    .key("device")
                    .value(Constants.limitedDeviceInfo.toString())
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If building the JSON failed, no request is sent and the list stays unchanged.
        if (jsonString == null) return;

        String url = "https://loyalty.example/api/rso/retailer_po.php";
        // View and list updates in the callback all go through runOnUiThread.
        HitRequest.forJsonOnly(url, jsonString.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(final String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        // A body that does not parse, or a null status (switching on a null String
                        // throws), ends in the catch below and leaves the list unchanged.
                        final BillModel model = new Gson().fromJson(response, new TypeToken<BillModel>() {
                        }.getType());
                        final String status = model.getStatus();
                        final String msg = model.getMessage();
                        // "0" shows the server message, "1" loads rows, "2" shows "No Data", "-1"
                        // and any other value do nothing.
                        switch (status) {
                            case "0": {
                                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UtilityMethods.showToastMessage(MainActivity.context, msg);
                                    }
                                });
                                return;
                            }
                            case "1": {
                                // Rows come from the response's data array; the rebuild below
                                // keeps the adapter's list instance.
                                final BillModel.Data[] list = model.getData();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Rows are rebuilt only when the first entry is
                                            // present. An empty array throws here, lands in the
                                            // catch, and the list and adapter stay as they were.
                                            // tempStoreItemList is refilled to match, so search
                                            // works on the fresh data.
                                            if (list[0] != null) {
                                                billList.clear();
                                                UtilityMethods.Bill_List(billList,list);
                                                tempStoreItemList.clear();
                                                tempStoreItemList.addAll(billList);

                                            }
                                            if (listview != null) {
                                                // The adapter is notified even when no rows were
                                                // rebuilt.
                                                adapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return;
                            }
                            case "-1":
                                // "-1" returns with no message and no list change.
                                return;
                            case "2":
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            default:
                                break;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.context, "Error in submission", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        });
    }

    /**
     * Filters by case-insensitive substring: for example "ab" matches a row whose retailer_name is
     * "Abc Store", since "ABC STORE" contains "AB".
     */
    public void addTextListener() {
        et_search_store.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String charText = s.toString().toUpperCase();
                // A non-empty query narrows the list; an empty one restores the full copy.
                if (!charText.equals("")) {
                    ArrayList<HashMap<String, String>> filteredList = new ArrayList();
                    for (int i = 0; i < tempStoreItemList.size(); i++) {
                        // Every row must have non-null values under these five keys, or
                        // toUpperCase throws here.
                        String name = tempStoreItemList.get(i).get("retailer_name").toUpperCase();
                        String date = tempStoreItemList.get(i).get("date").toUpperCase();
                        String sccd = tempStoreItemList.get(i).get("status_change_date").toUpperCase();
                        String st = tempStoreItemList.get(i).get("status").toUpperCase();
                        String rco =tempStoreItemList.get(i).get("retailer_code").toUpperCase();
                        // A row is kept when any one of the five fields contains the query.
                        if (name.contains(charText) ||rco.contains(charText) || date.contains(charText) || sccd.contains(charText) || st.contains(charText)) {
                            // Only these nine keys are copied into the filtered row; any other key
                            // from Bill_List is dropped while a filter is active.
                            HashMap data = new HashMap();
                            data.put("txn_id", tempStoreItemList.get(i).get("txn_id"));
                            data.put("date", tempStoreItemList.get(i).get("date"));
                            data.put("status", tempStoreItemList.get(i).get("status"));
                            data.put("retailer_code", tempStoreItemList.get(i).get("retailer_code"));
                            data.put("retailer_name", tempStoreItemList.get(i).get("retailer_name"));
                            data.put("create_time", tempStoreItemList.get(i).get("create_time"));
                            data.put("remarks", tempStoreItemList.get(i).get("remarks"));
                            data.put("image", tempStoreItemList.get(i).get("image"));
                            data.put("status_change_date", tempStoreItemList.get(i).get("status_change_date"));
                            filteredList.add(data);
                        }
                    }
                    // Only billList changes, so tempStoreItemList still holds every row for the
                    // next query.
                    billList.clear();
                    billList.addAll(filteredList);
                    adapter.notifyDataSetChanged();

                } else {
                    billList.clear();
                    // Empty query: show every fetched row again.
                    billList.addAll(tempStoreItemList);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AddFragmentCallBack) {
            mListener = (AddFragmentCallBack) context;
        } else {
            // Fails fast when the host cannot receive fragment callbacks.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
