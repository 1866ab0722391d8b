/*
 * Lists beat-calendar rows, each a map with date, status, group, new_beat and is_requested keys,
 * and lets the user pick a group for a row from a shared spinner list. Picking a different group,
 * or tapping the red View label, opens a StoreListFragment through MainActivity. The fragment
 * receives the row's date and its old and new group codes. Rows already requested show their new
 * beat and are locked. swapGroup sends a date and group change to the server and, on status 2,
 * reloads the calendar data through BeatListCalenderFragment. Every view, resource and dialog here
 * goes through the static MainActivity.context, which must be a MainActivity.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.fragment.BeatListCalenderFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreListFragment;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;
import org.json.JSONStringer;

public class BeatListCalenderAdapter extends BaseAdapter {

    /**
     * Rows bound by position and read by key; date, status, group and is_requested are read for
     * every row, and new_beat only for rows whose is_requested is not 0.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Spinner choices shared by every row; the same list backs a fresh ArrayAdapter on each bind.
     */
    private ArrayList<String> group_list;

    /**
     * Caches a row's date (col1), View label (col3), status (col4) and group spinner in the view's
     * tag, so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView col1, col3, col4;
        public Spinner spinner;
    }

    public BeatListCalenderAdapter(ArrayList<HashMap<String, String>> list, ArrayList<String> group_list) {
        this.list = list;
        this.group_list = group_list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (list.size() > position)
            return list.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates edit_spinner_edit only for a new row and otherwise reuses the holder from the tag;
     * binding then runs on every call, so each setting below overwrites whatever a recycled view
     * held for an earlier row.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) MainActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.edit_spinner_edit, parent, false);
            holder = new ViewHolder();
            holder.col1 = view.findViewById(R.id.col1);
            holder.spinner = view.findViewById(R.id.spinner);
            holder.col3 = view.findViewById(R.id.col3);
            holder.col4 = view.findViewById(R.id.col4);
        } else
            holder = (ViewHolder) view.getTag();

        if (list.size() > position) {
            final HashMap<String, String> item = list.get(position);
            holder.col1.setText(UtilityMethods.formateDateFromstring("yyyy-MM-dd", "dd MMM, yy", list.get(position).get("date")));
            holder.col3.setText("View");
            holder.col3.setTextColor(MainActivity.context.getResources().getColor(R.color.red));
            holder.col4.setText(item.get("status"));

            // A new adapter is built on every bind, so the spinner reflects group_list as it is at
            // that moment.
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(MainActivity.context, android.R.layout.simple_spinner_item, group_list);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.spinner.setAdapter(spinnerArrayAdapter);

            // A requested row shows its new beat, otherwise the current group
            final int spinner_pos = spinnerArrayAdapter.getPosition(item.get(item.get("is_requested").equals("0") ? "group" : "new_beat"));
            // is_requested must be present in every row, since calling equals on a missing value
            // throws. getPosition gives -1 when the looked-up value is absent from group_list, and
            // the listener below compares against this same number.
            holder.spinner.setSelection(spinner_pos);

            // Rows already requested are locked so their group cannot be changed again; a
            // recycled view is unlocked for a row that is not.
            if (item.get("is_requested").equals("1")) {
                holder.spinner.setClickable(false);
                holder.spinner.setEnabled(false);
            } else {
                holder.spinner.setClickable(true);
                holder.spinner.setEnabled(true);
            }


            // The listeners need a final reference to this holder so they can read the spinner's
            // current choice when they fire.
            final ViewHolder finalHolder = holder;

            // Only a choice that differs from the preselected position navigates, so a report of
            // the preselected item itself does not open the store list.
            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    if (pos != spinner_pos) {
                        StoreListFragment storeListFragment = new StoreListFragment();
                        Bundle data = new Bundle();
                        // group_code keeps the row's current group and new_group_code carries the
                        // picked one; old_date and new_date both hold the row's date, so only the
                        // group differs.
                        data.putString("group_code", item.get("group"));
                        data.putString("new_group_code", finalHolder.spinner.getSelectedItem().toString());
                        data.putString("old_date", item.get("date"));
                        data.putString("new_date", item.get("date"));
                        data.putString("is_requested", item.get("is_requested"));
                        storeListFragment.setArguments(data);
                        ((MainActivity) MainActivity.context).replaceFragment(storeListFragment, true, "BeatStoreList", "BeatStoreList");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // View opens the same store list as a spinner change, passing whatever the spinner
            // shows as the new group; for an untouched row that is its current group, or its new
            // beat if requested.
            holder.col3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreListFragment storeListFragment = new StoreListFragment();
                    Bundle data = new Bundle();
                    data.putString("group_code", item.get("group"));
                    data.putString("new_group_code", finalHolder.spinner.getSelectedItem().toString());
                    data.putString("old_date", item.get("date"));
                    data.putString("new_date", item.get("date"));
                    data.putString("is_requested", item.get("is_requested"));
                    storeListFragment.setArguments(data);
                    ((MainActivity) MainActivity.context).replaceFragment(storeListFragment, true, "BeatStoreList", "BeatStoreList");
                }
            });
        }

        // Set on both the inflate and the reuse paths so the next recycle of this view finds its
        // holder.
        view.setTag(holder);
        return view;
    }

    /**
     * Shows a loading dialog, then builds a JSON body from the four arguments plus the rso code,
     * token and device taken from preferences. Posts it to update_group_date.php; the callback
     * dismisses the dialog and shows the server's message.
     */
    private void swapGroup(String old_date, String new_date, String old_group, String new_group) {

        UtilityMethods.showLoadingDialog(MainActivity.context, "Please wait..");
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("new_date").value(new_date)
                    .key("old_date").value(old_date)
                    .key("new_group").value(new_group)
                    .key("old_group").value(old_group)
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the JSON threw, the method returns without sending anything.
        if (null == jsonStringer) {
            return;
        }
        HitRequest.forJsonOnly("https://api.example/rso/update_group_date.php", jsonStringer.toString(), new HitRequestCallBack() {
            // A network failure only dismisses the dialog, with no message shown.
            @Override
            public void onFailure(Request request, IOException e) {
                ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilityMethods.dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    if (response != null && !response.isEmpty()) {
                        jsonObject = new JSONObject(response);
                        // getString throws when status or message is missing; the catch below then
                        // prints the trace.
                        String status = jsonObject.getString("status");
                        final String msg = jsonObject.getString("message");

                        // Statuses -1, 0, 1 and 2 each dismiss the dialog and show the server
                        // message; any other status takes no branch.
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
                                    // Status 2 alone also reloads the calendar data through the
                                    // fragment's static getBeatListData.
                                    BeatListCalenderFragment.getBeatListData();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
