/*
 * Lists the stores of a PJP beat group and lets the user move that group to a new group and date.
 * Arguments hold the current and new group codes, the old and new dates and a requested flag;
 * onCreateView reads them, decides whether the change control shows, and binds StoreListAddapter
 * to storeList once. onResume reloads storeList from list_pjp.php for new_group_code each time the
 * fragment becomes visible. swapGroup sends the old and new group and date behind a loading dialog
 * and pops the back stack when the server returns status "2".
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.StoreListAddapter;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StoreListFragment extends Fragment {

    private StoreListAddapter addapter;
    private ListView listView;
    private View mView;
    /**
     * Each row is a map with "shop_name", "beat_group" and "locality", filled from the list
     * response; the adapter reads this same list.
     */
    private ArrayList<HashMap<String, String>> storeList = new ArrayList<>();

    TextView change_gruop;
    /**
     * Defaults of "" are kept when no arguments bundle is passed, so the equals checks in
     * onCreateView still have values to compare.
     */
    String group_code = "", new_group_code = "", old_date = "", new_date = "", is_req = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and adapter are made only once; later calls return the cached view, and fresh
        // data comes from onResume instead.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_store_list, container, false);
            listView = mView.findViewById(R.id.listview);
            change_gruop = mView.findViewById(R.id.change);
            Bundle b = this.getArguments();

            if (null != b) {
                group_code = b.getString("group_code");
                new_group_code = b.getString("new_group_code");
                old_date = b.getString("old_date");
                new_date = b.getString("new_date");
                is_req = b.getString("is_requested");

            }
            // The change control is hidden when there is nothing to swap or a swap was already
            // requested; for example group_code "A" with new_group_code "A" hides it, as does
            // is_requested "1".
            if (group_code.equals(new_group_code) || is_req.equals("1")) {

                change_gruop.setVisibility(View.GONE);
            }
            change_gruop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swapGroup();
                }
            });

            // The adapter is bound over storeList itself, so later changes to the list only need
            // notifyDataSetChanged.
            addapter = new StoreListAddapter(MainActivity.context, storeList);
            listView.setAdapter(addapter);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again each time the user comes back to this
        // screen.
        fetchStorelist();
    }

    private void fetchStorelist() {
        // The list is emptied before the request, so the screen shows no rows while loading and
        // stays empty if the request fails.
        storeList.clear();
        addapter.notifyDataSetChanged();
        JSONStringer js = null;
        try {
            // The group sent is new_group_code, so the list shows the stores of the group being
            // moved to.
            js = new JSONStringer().object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .key("group").value(new_group_code).endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (js == null) return;

        HitRequest.forJsonOnly("https://api.example/api/rso/list_pjp.php", js.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(final String result) {
                // storeList backs the list, so it changes on the UI thread only.
                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponseOnUiThread(result);
                    }
                });
            }

            // Runs on the UI thread; it clears the list again and then either shows the server
            // message (status "-1" or "0", leaving the list empty) or rebuilds the rows (status
            // "1").
            public void onResponseOnUiThread(String result) {
                try {
                    storeList.clear();
                    addapter.notifyDataSetChanged();
                    JSONObject object = new JSONObject(result);
                    final String status = object.getString("status");
                    final String msg = object.getString("message");

                    if (status.equals("-1")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    } else if (status.equalsIgnoreCase("0")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    } else if (status.equalsIgnoreCase("1")) {
                        storeList.clear();
                        HashMap<String, String> storeRow;
                        JSONObject storeJson;
                        JSONArray jsonArray = object.getJSONArray("data");
                        // Each element of "data" becomes one row; a missing key throws, and the
                        // rows added before it stay in storeList.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            storeJson = jsonArray.getJSONObject(i);


                            storeRow = new HashMap<>();
                            storeRow.put("shop_name", storeJson.getString("retailer_name"));
                            storeRow.put("beat_group", storeJson.getString("beat_group"));
                            storeRow.put("locality", storeJson.getString("locality"));

                            storeList.add(storeRow);
                        }
                        // Tells the adapter the list changed, once all rows have been added.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (addapter != null) {
                                    addapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network failure does nothing, so the list cleared at the start of fetchStorelist
            // stays empty.
            @Override
            public void onFailure(Request request, IOException e) {

            }
        });

    }

    /**
     * Asks the server to move the beat from group_code on old_date to new_group_code on new_date,
     * showing a loading dialog until it answers.
     */
    private void swapGroup() {
        UtilityMethods.showLoadingDialog(MainActivity.context, "Please wait..");
        JSONStringer js = null;
        try {
            js = new JSONStringer().object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("new_date").value(new_date)
                    .key("old_date").value(old_date)
                    .key("new_group").value(new_group_code)
                    .key("old_group").value(group_code)
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (js == null) return;

        HitRequest.forJsonOnly("https://api.example/api/rso/update_group_date.php", js.toString(), new HitRequestCallBack() {

            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure only the loading dialog is closed and the user stays on
                // this screen.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilityMethods.dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onResponse(final String result) {
                try {
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    JSONObject object = new JSONObject(result);

                    final String status = object.getString("status");
                    final String msg = object.getString("message");
                    // Statuses "-1", "0" and "1" all close the dialog and show the server message
                    // while staying here; only "2" also leaves the screen.
                    if (status.equals("-1")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.dismissLoadingDialog();
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    } else if (status.equalsIgnoreCase("0")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.dismissLoadingDialog();
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    } else if (status.equalsIgnoreCase("1")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.dismissLoadingDialog();
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    } else if (status.equalsIgnoreCase("2")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.dismissLoadingDialog();
                                UtilityMethods.ShowSnackBarNotification(msg);
                                // The back stack is popped only when a fragment manager exists and
                                // holds at least one entry.
                                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() >= 1) {
                                    getFragmentManager().popBackStack();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
