/*
 * Shows a month's beat plan as a five-column grid of day cells, each holding the beat group for
 * that day, and lets the user drag one day onto another to swap their groups. Each time the
 * fragment resumes, it fetches the plan from the server and rebuilds mItemArray on the UI thread;
 * the grid's adapter shares this list. When a drag ends on a different cell, a confirmation dialog
 * either reloads the plan or builds two dates from the stored today date and sends a swap request.
 * Server replies carry a status and a message, and the message is shown as a snackbar.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.dialog.DialogTwoButtonWithTitle;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;
import com.ixdadex.triad.rsobaseomron.utility.ItemAdapter;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;
import com.ixdadex.triad.rsobaseomron.utility.MySwipeRefreshLayout;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SwapBeatPlanFragment extends Fragment  {

    private View view;
    private DragListView mDragListView;
    private MySwipeRefreshLayout mRefreshLayout;
    /**
     * Backing list for the grid, with one pair per day: the day of the month as a Long and that
     * day's beat group, or an empty string when the day has no entry. The drag and swipe listeners
     * use positions in this list as grid positions.
     */
    private ArrayList<Pair<Long, String>> mItemArray = new ArrayList<>();
    private ListSwipeHelper mSwipeHelper;
    ItemAdapter listAdapter;
    /**
     * Number of day cells to build, read from the "Month_days" preference. It bounds the day loop
     * in the response handler and is passed to ItemAdapter.
     */
    int monthMaxDay = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

       // The inflated view is kept in a field, so a later onCreateView returns the same view with
       // its listeners instead of inflating and wiring it again.
       if (view == null) {
            view = inflater.inflate(R.layout.fragment_swap_beat_plan, container, false);

            mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
            mDragListView = view.findViewById(R.id.drag_list_view);
           // Integer.parseInt throws NumberFormatException if the stored text is not a whole
           // number, so this preference must hold digits before the view is created.
           monthMaxDay = Integer.parseInt(PreferenceConfigration.getPreference("Month_days"));

            mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
            mDragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
                @Override
                public void onItemDragStarted(int position) {

                    // Pull-to-refresh is turned off while a cell is dragged, so a vertical drag is
                    // not taken as a refresh gesture; the drag-end handler turns it back on.
                    mRefreshLayout.setEnabled(false);
                }

                @Override
                public void onItemDragEnded(final int fromPosition, final int toPosition) {
                    mRefreshLayout.setEnabled(true);
                    // Dropping a cell where it started does nothing. Otherwise both positions
                    // index mItemArray, so dragging the day 3 cell onto the day 7 cell names those
                    // two days' groups in the dialog.
                    if (fromPosition != toPosition) {
                        final DialogTwoButtonWithTitle dialogTwoButtonWithTitle = new DialogTwoButtonWithTitle(MainActivity.context, R.style.DialogShort, "This will interchange " + mItemArray.get(fromPosition).second + " with " + mItemArray.get(toPosition).second + "\nDo you want to continue?", "No", "Yes");
                        dialogTwoButtonWithTitle.show();
                        dialogTwoButtonWithTitle.bt_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogTwoButtonWithTitle.dismiss();
                                // Declining refetches the plan, which clears and rebuilds
                                // mItemArray from the server so the grid shows the server's order
                                // again.
                                getBeatPlan();

                            }
                        });

                        dialogTwoButtonWithTitle.bt_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogTwoButtonWithTitle.dismiss();
                                Calendar fromcal = Calendar.getInstance();
                                Calendar tocal = Calendar.getInstance();
                                // clear() resets every calendar field, so the dates built below
                                // carry only year, month and day, with the time at midnight.
                                fromcal.clear();
                                tocal.clear();
                                try {
                                    int month = Integer.parseInt(UtilityMethods.getMonthNumber(PreferenceConfigration.getPreference("Today_Date")));
                                    if (month == 12){
                                        month=0;
                                    }
                                    fromcal.set(Calendar.MONTH, month);
                                    fromcal.set(Calendar.YEAR, Integer.parseInt(UtilityMethods.getYearNumber(PreferenceConfigration.getPreference("Today_Date"))));
                                    // The Long day from each pair becomes the calendar day, so
                                    // both dates share the month and year taken from the stored
                                    // "Today_Date".
                                    fromcal.set(Calendar.DATE, mItemArray.get(fromPosition).first.intValue());

                                    tocal.set(Calendar.MONTH, month);
                                    tocal.set(Calendar.YEAR, Integer.parseInt(UtilityMethods.getYearNumber(PreferenceConfigration.getPreference("Today_Date"))));
                                    tocal.set(Calendar.DATE, mItemArray.get(toPosition).first.intValue());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                Date olddate = fromcal.getTime();
                                Date newdate = tocal.getTime();
                                // The group names are read from the two positions at the moment
                                // Yes is pressed.
                                String oldGroup = mItemArray.get(fromPosition).second;
                                String newGroup = mItemArray.get(toPosition).second;
                                swapGroup(olddate, newdate, oldGroup, newGroup);
                            }
                        });
                    }
                }
            });

         mRefreshLayout.setScrollingView(mDragListView.getRecyclerView());
            mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull does not reload the plan; the spinner is simply hidden after 2000 ms.
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }, 2000);
                }
            });

            mDragListView.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
                @Override
                public void onItemSwipeStarted(ListSwipeItem item) {

                    mRefreshLayout.setEnabled(false);
                }

                @Override
                public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection) {
                    mRefreshLayout.setEnabled(true);

                    // Only a left swipe acts. The pair stored as the swiped item's tag is looked
                    // up in the adapter and removed from the grid, and no request is sent to the
                    // server.
                    if (swipedDirection == ListSwipeItem.SwipeDirection.LEFT) {
                        Pair<Long, String> adapterItem = (Pair<Long, String>) item.getTag();
                        int pos = mDragListView.getAdapter().getPositionForItem(adapterItem);
                        mDragListView.getAdapter().removeItem(pos);
                    }
                }
            });

            mDragListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

         setupListRecyclerView();

        }

        return view;
    }

    private void setupListRecyclerView() {
        // Five columns per row, so 30 day cells fill six rows.
        mDragListView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        listAdapter = new ItemAdapter(mItemArray, R.layout.grid_item, R.id.item_layout, true,monthMaxDay);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(true);
        // With no custom drag item, the library's default drag view is used rather than
        // MyDragItem.
        mDragListView.setCustomDragItem(null);


    }

    @Override
    public void onResume() {
        super.onResume();
        // The plan is refetched on every resume, so returning to the screen shows the server's
        // current assignments.
        getBeatPlan();
    }

    /**
     * Posts the user's code, a token and the device value to the group-by-date endpoint. If the
     * JSON cannot be built, the exception is logged and nothing is sent.
     */
    private void getBeatPlan() {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("rso_code")
                    .value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonStringer == null) {
            return;
        }

        HitRequest.forJsonOnly("https://loyalty.example/omronapi/rso/group_date_wise.php", jsonStringer.toString(), new HitRequestCallBack() {

            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(final String response) {
                // mItemArray backs the grid's adapter, so it changes on the UI thread only.
                ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponseOnUiThread(response);
                    }
                });
            }

            public void onResponseOnUiThread(String response) {
                try {
                    if (response != null && !response.isEmpty()) {
                        // The list is emptied and the grid notified before parsing. A reply that
                        // fails to parse, or has status -1 or 0, therefore leaves an empty grid
                        // rather than the old plan.
                        mItemArray.clear();
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                        JSONObject jsonObject_main = new JSONObject(response);
                        final String status = jsonObject_main.getString("status");
                        final String msg = jsonObject_main.getString("message");

                        // Statuses -1 and 0 both just show the server's message. Any status other
                        // than -1, 0 or 1 leaves the grid empty and shows nothing.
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

                            mItemArray.clear();
                            JSONArray jsonarray = jsonObject_main.getJSONArray("data");
                            // For each day from 1 to monthMaxDay, the data array is scanned for an
                            // entry whose date falls on that day. The first match adds (day,
                            // beat_group) and stops the scan, so a later entry for the same day is
                            // ignored. For example, with monthMaxDay 30 and entries only for days
                            // 2 and 5, every other day gets an empty group, and the list ends with
                            // 30 pairs in day order. If data is empty, no pairs are added at all.
                            for (int i = 1; i <= monthMaxDay; i++) {
                                // set when the day has no entry among a non-empty data list
                                boolean missing = false;


                                for (int j = 0; j < jsonarray.length(); j++) {
                                    JSONObject jsonObject = jsonarray.getJSONObject(j);
                                    // The match compares getDay's text with String.valueOf(i), so
                                    // the two strings must be identical: a day written "05" would
                                    // not match i = 5.
                                    if ((UtilityMethods.getDay(jsonObject.getString("date")).equals(String.valueOf(i)))) {
                                        mItemArray.add(new Pair<Long, String>((long) i, jsonObject.getString("beat_group")));
                                        missing = false;
                                        break;
                                    }
                                    missing = true;
                                }

                                if (missing)
                                    mItemArray.add(new Pair<Long, String>((long) i, ""));
                            }
                            ((MainActivity)MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listAdapter != null)
                                        listAdapter.notifyDataSetChanged();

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


    /**
     * Sends both dates, formatted by parsetoyyyy_mm_dd, with their groups to the update endpoint.
     * As in getBeatPlan, a failure to build the JSON means no request; the plan is not refetched
     * after a reply.
     */
    private void swapGroup(Date olddate, Date newdate, String old_group, String new_group) {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("new_date").value(UtilityMethods.parsetoyyyy_mm_dd(newdate))
                    .key("old_date").value(UtilityMethods.parsetoyyyy_mm_dd(olddate))
                    .key("new_group").value(new_group)
                    .key("old_group").value(old_group)
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonStringer == null) {
            return;
        }
        HitRequest.forJsonOnly("https://loyalty.example/omronapi/rso/update_group_date.php", jsonStringer.toString(), new HitRequestCallBack() {

            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    if (response != null && !response.isEmpty()) {
                        JSONObject jsonObject_main = new JSONObject(response);
                        final String status = jsonObject_main.getString("status");
                        final String msg = jsonObject_main.getString("message");
                        // Statuses -1, 0, 1 and 2 all show the server's message in the same way;
                        // any other status shows nothing.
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
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UtilityMethods.ShowSnackBarNotification(msg);
                                }
                            });

                        } else if (status.equalsIgnoreCase("2")) {
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    UtilityMethods.ShowSnackBarNotification(msg);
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


    /**
     * Drag view that copies the text of the pressed cell onto the floating copy and paints that
     * copy's background in the primary color.
     */
    private static class MyDragItem extends DragItem {

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);

            dragView.findViewById(R.id.item_layout).setBackgroundColor(dragView.getResources().getColor(R.color.colorPrimary));
        }

    }
}
