/*
 * Shows a searchable list of stores and sends a tapped store to a follow-up screen. On first view
 * creation the list is seeded from the shared MainActivity.storeList cache, and every onResume
 * calls fetchStorelist, which posts a JSON request, parses the reply with Gson, refills
 * MainActivity.storeList through UtilityMethods.Store_List and rebuilds the row maps. Two lists
 * are kept: arrayList backs the adapter and holds the rows on screen, while tempStoreItemList
 * holds the full set from the latest reply, which the search box filters from. Network callbacks
 * push every view and adapter change onto the UI thread through MainActivity.context.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.StoreMasterAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.StoreMasterModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONStringer;

/**
 * The host must implement AddFragmentCallBack, which onAttach checks. Several handlers also cast
 * the static MainActivity.context to MainActivity, so any other host activity would fail those
 * casts.
 */
public class StoreMasterFragment extends Fragment {

    /**
     * Argument keys read in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Rows currently shown by the adapter. Both fetching and searching clear and refill this same
     * list object and then call notifyDataSetChanged; they never assign a new list to it.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList();
    FloatingActionButton float_create_store;
    EditText et_search_store;
    /**
     * Full row set from the latest successful reply, used as the source for search filtering. Only
     * onResponse fills it, so a search typed before the first reply arrives matches nothing.
     */
    public ArrayList<HashMap<String, String>> tempStoreItemList = new ArrayList();
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and null after onDetach. Only the stock-in-hand branch of the item click
     * uses it.
     */
    private AddFragmentCallBack mListener;

    /**
     * Kept across onCreateView calls so the views, listeners and adapter are built once per
     * fragment instance.
     */
    private View rootView;
    StoreMasterAdapter storeMasterAdapter;
    ListView listView;
    private FrameLayout loaderLayout;
    private CircularProgressView loader;
    private RelativeLayout lay_share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the fragment returns from the back stack, this block is skipped and the same
        // rootView is returned with its wiring intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_store_master, container, false);
            listView = rootView.findViewById(R.id.listview_store);
            loaderLayout = rootView.findViewById(R.id.loader_layout);
            lay_share = rootView.findViewById(R.id.lay_share);
            loader = rootView.findViewById(R.id.progress_view);
            float_create_store = rootView.findViewById(R.id.float_create_store);
            final LinearLayout search_lay = rootView.findViewById(R.id.xoxo);
            et_search_store = rootView.findViewById(R.id.et_search_store);
            ImageView back = rootView.findViewById(R.id.bac);

            // Back pops the top entry from MainActivity's support fragment back stack.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });
            // The share layout shows only when the preference equals exactly "1". Any other value
            // uses GONE, so the layout takes no space.
            if (PreferenceConfigration.getPreference("retailer_app_visibility").equals("1")) {
                lay_share.setVisibility(View.VISIBLE);
            } else {
                lay_share.setVisibility(View.GONE);
            }

            // Opens CreateStoreFragment through MainActivity.replaceFragment. When this fragment
            // resumes, onResume refetches the list, so a newly created store can appear.
            float_create_store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateStoreFragment createStoreFragment = new CreateStoreFragment();
                    ((MainActivity) MainActivity.context).replaceFragment(createStoreFragment, true, "Create Store", "Create Store");
                }
            });

            // Tapping the search bar swaps it for the edit field and raises the keyboard.
            // INVISIBLE keeps the bar's space in the layout, so the rows below do not move.
            search_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    search_lay.setVisibility(View.INVISIBLE);
                    et_search_store.setVisibility(View.VISIBLE);
                    et_search_store.setFocusable(true);

                    UtilityMethods.showKeyboard(MainActivity.context);
                }
            });

            // The text watcher is attached only when the field gains focus, so filtering starts
            // once the user is in the field.
            et_search_store.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        addTextListener();
                    }
                }
            });


            // Seeds the list from the shared cache so rows show before the fetch in onResume
            // returns. When the cache is empty, arrayList is left as it was.
            if (!MainActivity.storeList.isEmpty()) {
                arrayList.clear();
                for (int i = 0; i < MainActivity.storeList.size(); i++) {
                    // Some keys carry the same value: "id" and "store_id" both come from the
                    // cache's "id", "shop_name" and "store_name" both come from "shop_name", and
                    // "location" copies "city". The click handler reads "id" in one branch and
                    // "store_id" in the other, so both keys must be filled.
                    HashMap<String, String> store_map = new HashMap<String, String>();
                    store_map.put("id", MainActivity.storeList.get(i).get("id"));
                    store_map.put("shop_name", MainActivity.storeList.get(i).get("shop_name"));
                    store_map.put("store_id", MainActivity.storeList.get(i).get("id"));
                    store_map.put("store_name", MainActivity.storeList.get(i).get("shop_name"));
                    store_map.put("location", MainActivity.storeList.get(i).get("city"));
                    store_map.put("latitude", MainActivity.storeList.get(i).get("latitude"));
                    store_map.put("longitude", MainActivity.storeList.get(i).get("longitude"));
                    store_map.put("zone", MainActivity.storeList.get(i).get("zone"));
                    store_map.put("gst", MainActivity.storeList.get(i).get("gst"));
                    store_map.put("pan", MainActivity.storeList.get(i).get("pan"));
                    store_map.put("locality", MainActivity.storeList.get(i).get("locality"));
                    store_map.put("store_classification", MainActivity.storeList.get(i).get("store_classification"));
                    store_map.put("contact_person_name", MainActivity.storeList.get(i).get("contact_person_name"));
                    store_map.put("email", MainActivity.storeList.get(i).get("email"));
                    store_map.put("mobile", MainActivity.storeList.get(i).get("mobile"));
                    store_map.put("city", MainActivity.storeList.get(i).get("city"));
                    store_map.put("state", MainActivity.storeList.get(i).get("state"));
                    store_map.put("pincode", MainActivity.storeList.get(i).get("pincode"));
                    store_map.put("address", MainActivity.storeList.get(i).get("address"));
                    store_map.put("available_points", MainActivity.storeList.get(i).get("available_points"));
                    store_map.put("redeemed_points", MainActivity.storeList.get(i).get("redeemed_points"));
                    store_map.put("total_points", MainActivity.storeList.get(i).get("total_points"));
                    store_map.put("beat_name", MainActivity.storeList.get(i).get("beat_name"));
                    arrayList.add(store_map);
                }
            }

            // The adapter is built once over arrayList. Later updates change that list's contents
            // and call notifyDataSetChanged instead of making a new adapter.
            storeMasterAdapter = new StoreMasterAdapter(MainActivity.context, arrayList);
            listView.setAdapter(storeMasterAdapter);

            // Position j indexes arrayList, which is the filtered list during a search, so a tap
            // picks the row the user sees.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {

                    // Stores without coordinates go to the location update screen first
                    if (arrayList.get(j).get("latitude").isEmpty() && arrayList.get(j).get("longitude").isEmpty()) {


                        // The update screen is chosen only when both coordinates are empty
                        // strings. With latitude "" and longitude "", the store goes here. With
                        // latitude "12.9" and longitude "", it goes to stock-in-hand. Both values
                        // must be non-null for the check.
                        StoreLatLongUpdateFragment latLongUpdateFragment = new StoreLatLongUpdateFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("store_id", arrayList.get(j).get("id"));
                        bundle.putString("store_name", arrayList.get(j).get("shop_name"));
                        bundle.putString("gst", arrayList.get(j).get("gst"));
                        bundle.putString("pan", arrayList.get(j).get("pan"));
                        bundle.putString("locality", arrayList.get(j).get("locality"));
                        bundle.putString("store_classification", arrayList.get(j).get("store_classification"));
                        bundle.putString("contact_person_name", arrayList.get(j).get("contact_person_name"));
                        bundle.putString("email", arrayList.get(j).get("email"));
                        bundle.putString("mobile", arrayList.get(j).get("mobile"));
                        bundle.putString("city", arrayList.get(j).get("city"));
                        bundle.putString("state", arrayList.get(j).get("state"));
                        bundle.putString("pincode", arrayList.get(j).get("pincode"));
                        bundle.putString("address", arrayList.get(j).get("address"));
                        bundle.putString("zone", arrayList.get(j).get("zone"));
                        bundle.putString("available_points", arrayList.get(j).get("available_points"));
                        bundle.putString("redeemed_points", arrayList.get(j).get("redeemed_points"));
                        bundle.putString("total_points", arrayList.get(j).get("total_points"));
                        latLongUpdateFragment.setArguments(bundle);
                        ((MainActivity) MainActivity.context).replaceFragment(latLongUpdateFragment, true, "StoreLatLongUpdate", "StoreLatLongUpdate");

                    } else {
                        // Navigation here goes through mListener rather than MainActivity, so
                        // mListener must still be attached when a row is tapped.
                        StockInHandFragment stockInHandFragment = new StockInHandFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("store_id", arrayList.get(j).get("store_id"));
                        bundle.putString("store_name", arrayList.get(j).get("shop_name"));
                        bundle.putString("available_points", arrayList.get(j).get("available_points"));
                        bundle.putString("redeemed_points", arrayList.get(j).get("redeemed_points"));
                        bundle.putString("total_points", arrayList.get(j).get("total_points"));
                        stockInHandFragment.setArguments(bundle);
                        mListener.replaceFragment(stockInHandFragment, true, "StockInHand", "StockInHand");
                    }
                }
            });

        }
        return rootView;
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement AddFragmentCallBack.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }

    /**
     * Shows the loader, empties the cached and displayed lists, then requests the full store list.
     * UI changes in the callbacks are posted with runOnUiThread, because view and adapter updates
     * belong on the main thread.
     */
    private void fetchStorelist() {

        loaderLayout.setVisibility(View.VISIBLE);
        loader.startAnimation();

        // All three lists are emptied before the request is sent, and the adapter is told. If the
        // request fails, the lists stay empty until the next fetch.
        MainActivity.storeList.clear();
        arrayList.clear();
        tempStoreItemList.clear();
        storeMasterAdapter.notifyDataSetChanged();
        // Stays null if building the body throws. The catch hides the loader, and the null check
        // below then stops before any request is sent.
        JSONStringer jsonStringer = null;
        try {
            // The request body has three fields: rso_code from the "uniquecode" preference, a
            // token from UtilityMethods.tokenValue, and the stored device value.
            jsonStringer = new JSONStringer().object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception exception) {
            exception.printStackTrace();
            loader.stopAnimation();
            loaderLayout.setVisibility(View.GONE);
        }

        if (jsonStringer==null){
            return;
        }

        // Posts the JSON body. Exactly one of the two callbacks below handles the outcome.
        HitRequest.forJsonOnly("https://loyalty.example/api/rso/store_list.php", jsonStringer.toString(),
                new HitRequestCallBack() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.stopAnimation();
                                loaderLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parses the whole reply into StoreMasterModel. Any parse error, or a
                            // null status, lands in the catch at the bottom.
                            Gson gson = new Gson();
                            TypeToken<StoreMasterModel> typeToken = new TypeToken<StoreMasterModel>() {
                            };
                            StoreMasterModel model = gson.fromJson(response, typeToken.getType());

                            final String status = model.getStatus();
                            final String msg = model.getMessage();

                            // Status "0" shows the server message. Status "1" carries data. Other
                            // values, and "1" without data, only hide the loader.
                            if (status.equalsIgnoreCase("0")) {
                                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UtilityMethods.ShowSnackBarNotification(msg);
                                        loader.stopAnimation();
                                        loaderLayout.setVisibility(View.GONE);
                                    }
                                });

                            } else if (status.equalsIgnoreCase("1")) {

                                final StoreMasterModel.Data[] list = model.getData();
                                // Continues only when the data array exists and its first element
                                // is non-null.
                                if (list != null && list[0] != null) {
                                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Cleared right before the refill so the cache
                                            // reflects only this reply.
                                            MainActivity.storeList.clear();
                                            UtilityMethods.Store_List(MainActivity.storeList, list);

                                            // If the refill leaves the cache empty, arrayList and
                                            // tempStoreItemList stay as they were cleared at the
                                            // start of the fetch. The adapter is still notified,
                                            // so an empty list is shown.
                                            if (!MainActivity.storeList.isEmpty()) {
                                                arrayList.clear();
                                                tempStoreItemList.clear();

                                                for (int i = 0; i < MainActivity.storeList.size(); i++) {
                                                    // This is the same mapping as in onCreateView,
                                                    // listed in a different order. Keys must stay in
                                                    // step between the two loops, since the click
                                                    // handler and the search read them.
                                                    HashMap<String, String> store_map = new HashMap<String, String>();
                                                    store_map.put("id", MainActivity.storeList.get(i).get("id"));
                                                    store_map.put("shop_name", MainActivity.storeList.get(i).get("shop_name"));
                                                    store_map.put("store_id", MainActivity.storeList.get(i).get("id"));
                                                    store_map.put("store_name", MainActivity.storeList.get(i).get("shop_name"));
                                                    store_map.put("location", MainActivity.storeList.get(i).get("city"));
                                                    store_map.put("locality", MainActivity.storeList.get(i).get("locality"));
                                                    store_map.put("latitude", MainActivity.storeList.get(i).get("latitude"));
                                                    store_map.put("longitude", MainActivity.storeList.get(i).get("longitude"));
                                                    store_map.put("gst", MainActivity.storeList.get(i).get("gst"));
                                                    store_map.put("zone", MainActivity.storeList.get(i).get("zone"));
                                                    store_map.put("pan", MainActivity.storeList.get(i).get("pan"));
                                                    store_map.put("store_classification", MainActivity.storeList.get(i).get("store_classification"));
                                                    store_map.put("contact_person_name", MainActivity.storeList.get(i).get("contact_person_name"));
                                                    store_map.put("email", MainActivity.storeList.get(i).get("email"));
                                                    store_map.put("mobile", MainActivity.storeList.get(i).get("mobile"));
                                                    store_map.put("city", MainActivity.storeList.get(i).get("city"));
                                                    store_map.put("state", MainActivity.storeList.get(i).get("state"));
                                                    store_map.put("pincode", MainActivity.storeList.get(i).get("pincode"));
                                                    store_map.put("address", MainActivity.storeList.get(i).get("address"));
                                                    store_map.put("available_points", MainActivity.storeList.get(i).get("available_points"));
                                                    store_map.put("redeemed_points", MainActivity.storeList.get(i).get("redeemed_points"));
                                                    store_map.put("total_points", MainActivity.storeList.get(i).get("total_points"));
                                                    store_map.put("beat_name", MainActivity.storeList.get(i).get("beat_name"));
                                                    arrayList.add(store_map);
                                                }
                                                // The search source gets the same map objects as the
                                                // displayed list, holding the complete set before
                                                // any filter is applied.
                                                tempStoreItemList.addAll(arrayList);
                                            }
                                            // Runs whether or not rows were added, so the list and
                                            // loader always match the reply's outcome.
                                            storeMasterAdapter.notifyDataSetChanged();
                                            loader.stopAnimation();
                                            loaderLayout.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.stopAnimation();
                                            loaderLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.stopAnimation();
                                        loaderLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loader.stopAnimation();
                                    loaderLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Filters the displayed rows from tempStoreItemList on each text change. Matching uses no
     * stored state other than the two lists.
     */
    public void addTextListener() {
        et_search_store.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both the query and the fields are upper-cased, which makes the match
                // case-insensitive. For example, typing "ab" becomes "AB" and matches a shop named
                // "Abc Traders".
                String charText = s.toString().toUpperCase();
                // Empty text, such as after deleting the last character, restores the full set
                // from tempStoreItemList.
                if (!charText.equals("")) {
                    ArrayList filterList = new ArrayList();
                    for (int i = 0; i < tempStoreItemList.size(); i++) {
                        // Every row must have non-null values for these 13 keys, since each one is
                        // upper-cased before matching.
                        String shop_storeName = tempStoreItemList.get(i).get("shop_name").toUpperCase();
                        String gst = tempStoreItemList.get(i).get("gst").toUpperCase();
                        String pan = tempStoreItemList.get(i).get("pan").toUpperCase();
                        String storeClassification = tempStoreItemList.get(i).get("store_classification").toUpperCase();
                        String contactpersonname = tempStoreItemList.get(i).get("contact_person_name").toUpperCase();
                        String id = tempStoreItemList.get(i).get("id").toUpperCase();
                        String mobile = tempStoreItemList.get(i).get("mobile").toUpperCase();
                        String city = tempStoreItemList.get(i).get("city").toUpperCase();
                        String state = tempStoreItemList.get(i).get("state").toUpperCase();
                        String pincode = tempStoreItemList.get(i).get("pincode").toUpperCase();
                        String available_points = tempStoreItemList.get(i).get("available_points").toUpperCase();
                        String redeemed_points = tempStoreItemList.get(i).get("redeemed_points").toUpperCase();
                        String total_points = tempStoreItemList.get(i).get("total_points").toUpperCase();

                        // A row matches when any of the 13 fields contains the query as a
                        // substring. For example, "56" matches a pincode of "560001" or a mobile
                        // number that contains those digits. beat_name, locality, address, zone
                        // and email are not searched.
                        if (shop_storeName.contains(charText) || contactpersonname.contains(charText) || gst.contains(charText) || pan.contains(charText) ||
                                storeClassification.contains(charText) || id.contains(charText) || city.contains(charText) || state.contains(charText)
                                || pincode.contains(charText) || (mobile.contains(charText)) || available_points.contains(charText) ||
                                redeemed_points.contains(charText) || total_points.contains(charText)) {
                            filterList.add(tempStoreItemList.get(i));
                        }
                    }
                    // The displayed list is refilled in place from the matches, so positions in
                    // the click handler refer to filtered rows.
                    arrayList.clear();
                    arrayList.addAll(filterList);
                    storeMasterAdapter.notifyDataSetChanged();
                } else {
                    arrayList.clear();
                    arrayList.addAll(tempStoreItemList);
                    storeMasterAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchStorelist();
    }
}
