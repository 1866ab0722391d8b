/*
 * Shows the stock held by one store. It reads the store id, name and point totals from the
 * arguments, fetches stock rows from the server on every onResume and after a swipe refresh, and
 * filters them as the user types. modelList backs the adapter and may hold a filtered subset.
 * tempModelList keeps the full set from the last successful fetch, and search rebuilds modelList
 * from it. Responses branch on a string status: "0" clears the list and shows the server message,
 * "1" loads new rows, and any other value except "-1" shows the message.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.Stock_In_Hand_Adapter;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.StockInHandModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.Constants;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StockInHandFragment extends Fragment {
    private View rootView;
    /**
     * Static, so every instance shares it; response callbacks null-check it before notifying.
     */
    public static Stock_In_Hand_Adapter adapter;
    private ListView listview;
    public ArrayList<HashMap<String, String>> modelList = new ArrayList<>();
    /**
     * Full, unfiltered rows from the last status "1" response; search always filters from this
     * list, never from modelList.
     */
    public ArrayList<HashMap<String, String>> tempModelList = new ArrayList<>();
    TextView tv_ap, tv_tp, tv_rp, tv_store;
    /**
     * Filled from the arguments; store_id is also sent as retailer_code in every request and stays
     * null when no arguments are supplied.
     */
    String available_points, redeemed_points, total_points, store_id, store_name;
    private SwipeRefreshLayout stock_in_swipe_refresh_layout;
    EditText et_search;
    private AddFragmentCallBack mListener;
    public StockInHandFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views, listeners and the adapter are set up only once; later calls return the cached
        // root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_stock_in_hand, container, false);
            et_search = rootView.findViewById(R.id.et_search);
            tv_store = rootView.findViewById(R.id.store);
            tv_tp = rootView.findViewById(R.id.tv_tp);
            tv_rp = rootView.findViewById(R.id.tv_rp);
            tv_ap = rootView.findViewById(R.id.tv_ap);
            stock_in_swipe_refresh_layout = rootView.findViewById(R.id.stock_in_swipe_refresh_layout);
            listview = rootView.findViewById(R.id.stock_in_hand_listview2);
            // The adapter wraps modelList itself, so clearing and refilling that list in place and
            // calling notifyDataSetChanged updates the screen without replacing the adapter.
            adapter = new Stock_In_Hand_Adapter(MainActivity.context, modelList, 0, null);
            listview.setAdapter(adapter);

            ImageView back = rootView.findViewById(R.id.bac);
            // The back arrow calls onBackPressed on MainActivity through the static context, so
            // that context must be a MainActivity.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) MainActivity.context).onBackPressed();

                }
            });
            Bundle bundle = getArguments();
            if (bundle != null) {
                store_id = bundle.getString("store_id");
                store_name = bundle.getString("store_name");
                available_points = bundle.getString("available_points");
                redeemed_points = bundle.getString("redeemed_points");
                total_points = bundle.getString("total_points");
                // With store_name "Main" and store_id "7", the header reads "Main (7)".
                tv_store.setText(store_name+" ("+store_id+")");
                tv_tp.setText(total_points);
                tv_rp.setText(redeemed_points);
                tv_ap.setText(available_points);
            }
            stock_in_swipe_refresh_layout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);

            stock_in_swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The no-argument Handler posts to the thread running this listener; the
                    // spinner stays for 2500 ms, then stops and a fresh fetch starts.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stock_in_swipe_refresh_layout.setRefreshing(false);
                            stockInHandMethod();
                        }
                    }, 2500);
                }
            });
            // The search watcher is attached only when the field gains focus, not when the view is
            // created.
            et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        addTextListener();
                    }
                }
            });

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and again each time the screen resumes, so returning here reloads
        // the stock.
        stockInHandMethod();
    }

    /**
     * Builds the JSON request body, posts it with HitRequest.forJsonOnly and handles the reply in
     * the callback below.
     */
    private void stockInHandMethod() {
        String url = "https://api.example/rsoapi/rso/stock_in_hand.php";
        JSONStringer jsonStringer = null;
        try {
            // Both "uniquecode" and "rso_code" take the "uniquecode" preference value;
            // "retailer_code" is the store id from the arguments.
            jsonStringer = new JSONStringer().object()
                    .key("uniquecode").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("retailer_code").value(store_id)
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(Constants.limitedDeviceInfo.toString())
                    .endObject();
            Log.e("models body", "" + jsonStringer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException while building the body leaves jsonStringer null, and then no request is
        // sent.
        if (jsonStringer == null)
            return;

        HitRequest.forJsonOnly(url,jsonStringer.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(String s) {
                // A null or empty reply shows the "Error in submission" toast and leaves the list
                // as it is.
                if (s != null && !s.isEmpty()) {
                    try {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass captures StockInHandModel as a Type for
                        // Gson.
                        Type getmodel_type = new TypeToken<StockInHandModel>() {
                        }.getType();
                        final JSONObject jsonObject = new JSONObject(s);
                        // getString throws if "status" is missing; the outer catch only prints the
                        // exception, so nothing changes on screen.
                        String status = jsonObject.getString("status");
                        if (status.equals("0")) {

                            // Status "0" clears only modelList, so tempModelList still holds the
                            // previous rows for searching.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    modelList.clear();
                                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null)
                                                adapter.notifyDataSetChanged();
                                        }
                                    });
                                    String message = null;
                                    try {
                                        message = jsonObject.getString("message");

                                        UtilityMethods.showToastMessage(MainActivity.context, "" + message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        } else if (status.equals("1")) {

                            StockInHandModel stockInHandModel = null;
                            StockInHandModel.Data[] data;
                            // Status "1" parses the whole reply into StockInHandModel with Gson.
                            stockInHandModel = gson.fromJson(s, getmodel_type);

                            data = stockInHandModel.getData();
                            if (data != null) {
                                // An empty data array makes data[0] throw; the outer catch absorbs
                                // it and leaves both lists unchanged.
                                if (data[0] != null) {
                                    // Both lists are cleared first so repeated fetches do not
                                    // duplicate rows; modelList is filled through
                                    // UtilityMethods.Model_List, then copied into tempModelList.
                                    modelList.clear();
                                    tempModelList.clear();

                                    UtilityMethods.Model_List(modelList, data);
                                    tempModelList.addAll(modelList);
                                }
                            }
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                }
                            });
                        } else if (!status.equals("-1")) {
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                // Reached for any status other than "0", "1" and "-1"; it shows
                                // the server's message. A "-1" status changes nothing on screen.
                                @Override
                                public void run() {
                                    try {
                                        UtilityMethods.showToastMessage(MainActivity.context, "" + jsonObject.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Error in submission", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Each text change uppercases the query and keeps the rows of tempModelList where any of six
     * fields contains it, then replaces the contents of modelList with the matches.
     */
    public void addTextListener() {

        et_search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Uppercasing both the query and the fields makes the match case-insensitive; "ab"
                // matches a description "Abc".
                String searchText = s.toString().toUpperCase();

                // An empty query restores every row from tempModelList.
                if (!searchText.equals("")) {

                    ArrayList<HashMap<String,String>> tempList = new ArrayList<>();
                    for (int i = 0; i < tempModelList.size(); i++) {
                        // Each row must carry all six keys; a missing key returns null and
                        // toUpperCase throws.
                        String description = tempModelList.get(i).get("description").toUpperCase();
                        String model_id = tempModelList.get(i).get("model_id").toUpperCase();
                        String model_name = tempModelList.get(i).get("model_name").toUpperCase();
                        String mrp = tempModelList.get(i).get("mrp").toUpperCase();
                        String id = tempModelList.get(i).get("id").toUpperCase();
                        String txn_id = tempModelList.get(i).get("txn_id").toUpperCase();

                        if (txn_id.contains(searchText)||mrp.contains(searchText)||model_id.contains(searchText)||id.contains(searchText)|| description.contains(searchText) || model_name.contains(searchText)) {
                            // Matches are copied into new maps that also carry "qty", which is
                            // shown but never searched.
                            HashMap<String,String>hashMap=new HashMap<>();
                            hashMap.put("mrp", tempModelList.get(i).get("mrp"));
                            hashMap.put("model_name", tempModelList.get(i).get("model_name"));
                            hashMap.put("description", tempModelList.get(i).get("description"));
                            hashMap.put("model_id", tempModelList.get(i).get("model_id"));
                            hashMap.put("qty", tempModelList.get(i).get("qty"));
                            hashMap.put("id", tempModelList.get(i).get("id"));
                            hashMap.put("txn_id", tempModelList.get(i).get("txn_id"));
                            tempList.add(hashMap);
                        }
                    }

                    // The contents are replaced in place because the adapter holds a reference to
                    // this same list.
                    modelList.clear();
                    modelList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
                else {
                    modelList.clear();
                    modelList.addAll(tempModelList);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with an exception unless the host activity implements AddFragmentCallBack.
        if (context instanceof AddFragmentCallBack) {
            mListener = (AddFragmentCallBack) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference when the fragment detaches.
        mListener = null;
    }

}
