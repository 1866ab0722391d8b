/*
 * Shows the RSO's beat groups date by date so they can be rescheduled, filling a ListView from a
 * server reply. onCreateView inflates the layout once, labels the screen with the month after the
 * stored "Today_Date", and binds an adapter to two static lists. onResume then calls
 * getBeatListData, which posts the RSO code, token and device and refills those lists from the
 * reply's data array on MainActivity's UI thread. The lists and the adapter are static, so they
 * are shared by every instance and outlive the view; the adapter is notified after each change so
 * the rows follow the lists. The loading dialog shown before the request is dismissed by both the
 * reply and the failure handlers.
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
import com.ixdadex.triad.rsobaseomron.adapter.BeatListCalenderAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BeatListCalenderFragment extends Fragment {
    private View mView;
    /**
     * Rows of the list, one map per server entry with the keys date, group, is_requested, status
     * and new_beat; static so the static getBeatListData can fill it, and the same object the
     * adapter reads.
     */
    private static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Distinct group names, both current and new, taken from the last successful reply and given
     * to the adapter with list.
     */
    private static ArrayList<String> group_list = new ArrayList<String>();
    private ListView listView;
    /**
     * Short month name for the heading; stays empty if Today_Date fails to parse, giving just
     * "Reschedule Beat For ".
     */
    private String month = "";
    private TextView menu;
    /**
     * Null until the first onCreateView, which is why the reply handler checks it before
     * notifying.
     */
    private static BeatListCalenderAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in mView, so it is inflated and wired only the first time; later calls
        // return the same view and adapter.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_beat_list_calender, container, false);
            listView = mView.findViewById(R.id.listview);
            menu = mView.findViewById(R.id.Menu);
            // Expects "yyyy-MM-dd"; the parsed day is moved one month ahead, so a stored day in
            // March labels the screen "Apr" and one in December gives "Jan".
            String todayDate = PreferenceConfigration.getPreference("Today_Date");
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = dateFormat.parse(todayDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);  // sets calendar time/date
                // Calendar.add clamps to the end of the shorter month, so the 31st of a month
                // followed by a 30-day month lands on the 30th, which only matters for the day and
                // not the month name shown.
                cal.add(Calendar.MONTH, 1);
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                month = monthFormat.format(cal.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
           menu.setText("Reschedule Beat For "+month);
            // The adapter holds the static lists themselves, so clearing or filling them and then
            // calling notifyDataSetChanged is enough to redraw the rows.
            adapter = new BeatListCalenderAdapter(list, group_list);
            listView.setAdapter(adapter);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the rows whenever the user comes back to this screen.
        getBeatListData();
    }

    /**
     * Static, so it works through MainActivity.context for the dialog and the UI thread instead of
     * the fragment's own activity.
     */
    public static void getBeatListData() {
        UtilityMethods.showLoadingDialog(MainActivity.context, "Please wait..");
        JSONStringer data = null;
        try {
            data = new JSONStringer().object().key("rso_code").value(PreferenceConfigration.getPreference("uniquecode")).key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device")).endObject();
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }
        // When the payload can't be built no request is sent.
        if (data == null) {
            return;
        }
        HitRequest.forJsonOnly("https://rso-server.example/api/rso/group_date_wise.php", data.toString(), new HitRequestCallBack() {
            // A network failure only closes the dialog; the rows from the previous load stay on
            // screen.
            @Override
            public void onFailure(Request request, IOException e) {
                ((MainActivity) MainActivity.context)
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.dismissLoadingDialog();
                            }
                        });
            }

            @Override
            public void onResponse(final String responseCode) {
                // list and group_list back the list and every row's spinner, so they change on the
                // UI thread only.
                ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponseOnUiThread(responseCode);
                    }
                });
            }

            public void onResponseOnUiThread(String responseCode) {
                // Every reply ends the wait, whatever its status or body.
                UtilityMethods.dismissLoadingDialog();
                try {
                    // A null or empty body leaves both lists and the rows as they were.
                    if (responseCode != null) {
                        if (!responseCode.isEmpty()) {
                            list.clear();
                            group_list.clear();
                            // The list is told at once, so a reply that brings no rows empties it.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            // A body that is not JSON or lacks status or message lands in the
                            // outer catch, after the lists have already been emptied, so the
                            // screen shows no rows.
                            JSONObject jsonObject = new JSONObject(responseCode);
                            String status = jsonObject.getString("status");
                            final String msg = jsonObject.getString("message");
                            // Statuses -1, 0 and 2 each show the server message in a snackbar and
                            // leave the list empty; any status other than these and 1 shows
                            // nothing.
                            if (status.equals("-1")) {
                                ((Activity) MainActivity.context)
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UtilityMethods.dismissLoadingDialog();
                                                UtilityMethods.ShowSnackBarNotification(msg);
                                            }
                                        });
                            } else if (status.equalsIgnoreCase("0")) {
                                ((Activity) MainActivity.context)
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UtilityMethods.dismissLoadingDialog();
                                                UtilityMethods.ShowSnackBarNotification(msg);
                                            }
                                        });
                            } else if (status.equalsIgnoreCase("2")) {
                                ((Activity) MainActivity.context)
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UtilityMethods.dismissLoadingDialog();
                                                UtilityMethods.ShowSnackBarNotification(msg);
                                            }
                                        });

                            } else if (status.equalsIgnoreCase("1")) {
                                list.clear();
                                group_list.clear();
                                try {
                                    JSONArray dataJSONArray = jsonObject.getJSONArray("data");

                                    for (int i = 0; i < dataJSONArray.length(); i++) {
                                        JSONObject json_data = dataJSONArray.getJSONObject(i);

                                       // Both names of each entry go into group_list so it covers
                                       // every group seen as current or as new.
                                       group_list.add(json_data.getString("beat_group"));
                                        group_list.add(json_data.getString("new_beat"));
                                        HashMap<String, String> list_values = new HashMap<String, String>();
                                        list_values.put("date", json_data.getString("date"));
                                        list_values.put("group", json_data.getString("beat_group"));
                                        list_values.put("is_requested", json_data.getString("is_requested"));
                                        list_values.put("status", json_data.getString("confirmation_status"));
                                        list_values.put("new_beat", json_data.getString("new_beat"));
                                        list.add(list_values);
                                    }
                                    // Passing through a HashSet drops duplicates, so entries (A,
                                    // B) and (A, C) give four names A, B, A, C and leave three;
                                    // their order then follows the set's iteration, not the reply.
                                    Set<String> unique = new HashSet<String>(group_list);
                                    group_list.clear();
                                    group_list.addAll(unique);

                                    ((MainActivity) MainActivity.context)
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UtilityMethods.dismissLoadingDialog();
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }

                                                }
                                            });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ((MainActivity) MainActivity.context)
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UtilityMethods.dismissLoadingDialog();
                                                }
                                            });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ((MainActivity) MainActivity.context)
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UtilityMethods.dismissLoadingDialog();
                                }
                            });
                }
            }

        });
    }
}
