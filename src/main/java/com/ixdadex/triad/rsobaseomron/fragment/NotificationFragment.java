/*
 * Fetches the notification list from the server and shows it in a RecyclerView with a drawn
 * divider. onCreateView starts the request, then builds the list around the shared
 * stringsforNotification list, and then sets the stored NotiCount to zero after the adapter has
 * been given the old count. The response comes in on the request's callback, and each status
 * branch posts its UI work to the main thread, where the list is refilled and the adapter
 * notified. A scroll listener tracks whether the end of the list has been reached once it holds at
 * least 20 entries.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.NotificationAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private View rootView;
    private ArrayList<String> myDataset=new ArrayList<>();
    /**
     * Scroll counters, refreshed on each scroll only while loading is true.
     */
    int visibleItem,pastItem,totalitem;
    /**
     * Starts true, and only the scroll listener changes it, setting it to false.
     */
    private boolean loading= true;

    /**
     * Each map holds title, message, date_time and section for one notification. The adapter reads
     * this same list object, so it is cleared and refilled in place rather than replaced.
     */
    public ArrayList<HashMap<String,String>> stringsforNotification=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notification, container, false);
            // The request is sent before the adapter exists. The response handler checks mAdapter
            // for null before notifying it.
            fetchNotificationData();
            setUpRecyclerView();
        }
        // Runs on every onCreateView. On first creation it runs after setUpRecyclerView has read
        // the old count, so the adapter gets the unread count while the stored value is cleared.
        PreferenceConfigration.setPreference("NotiCount","0");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setUpRecyclerView(){
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(MainActivity.context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        int notiCount = 0;
        try {
                // An empty or non-numeric stored value leaves notiCount at 0, because a parse
                // failure is caught and ignored below.
                if (PreferenceConfigration.getPreference("NotiCount") != "") {
                    notiCount = notiCount+Integer.parseInt(PreferenceConfigration.getPreference("NotiCount"));
                }

        } catch (Exception e) {
        }

        // The adapter gets the list itself, so entries added later in the response handler appear
        // once notifyDataSetChanged is called.
        mAdapter = new NotificationAdapter(stringsforNotification,notiCount);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.getChildAdapterPosition(v);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loading)
                {
                    totalitem = mLayoutManager.getItemCount();
                    visibleItem = mLayoutManager.getChildCount();
                    pastItem = mLayoutManager.findLastVisibleItemPosition();

                    // With 20 items, 8 children on screen and last visible position 19, the sum 8
                    // + 19 = 27 is at least 20, so loading becomes false. With fewer than 20
                    // items, loading never changes.
                    if ((visibleItem + pastItem >= totalitem) & (totalitem >= 20)){
                        loading = false;
                    }
                }

            }
        });
        // getActivity() supplies the resources for the divider drawable, so the fragment must be
        // attached when this runs.
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
    }


    public void fetchNotificationData() {
        JSONObject jsonObject = new JSONObject();
        // If building the JSON fails, val stays empty and the request is still sent with that
        // body.
        String val = "";
        try {
            jsonObject.put("rso_code", PreferenceConfigration.getPreference("uniquecode"));
            jsonObject.put("token",  UtilityMethods.tokenValue());
            jsonObject.put("device",PreferenceConfigration.getPreference("device").toString());
            val = jsonObject.toString();
        } catch (Exception e) {
        }
        HitRequest.forJsonOnly("https://rewards-portal.example/api/rso/notification_list.php",val, new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(final String responseString) {
                try {
                    final JSONObject response = new JSONObject(responseString);
                // A reply missing status or message throws, the outer catch handles it, and
                // nothing is shown.
                String status = response.getString("status");
                    final String msg = response.getString("message");

                    // Status 0 shows the server message as a snackbar and -1 opens a dialog with
                    // it. Status 1 carries the list in data, and 2 carries a text in data; any
                    // other status is ignored.
                    if (status.equals("0")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    } else if (status.equals("-1")) {
                        final String restartAppMsg =response.getString("message") ;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (restartAppMsg.equalsIgnoreCase(restartAppMsg)) {
                                    UtilityMethods.requestDialog(restartAppMsg);
                                }
                            }
                        });
                    }
                    else if (status.equals("1")) {
                        // stringsforNotification backs the shown list, so it changes on the UI
                        // thread only.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Old entries are dropped before parsing, so the list reflects
                                    // only the latest reply.
                                    stringsforNotification.clear();
                                    JSONArray data = response.getJSONArray("data");
                                    if (data == null) {

                                    }
                                    else {
                                        if (data.equals("null") || data.equals("") || data.length() == 0) {

                                        } else {
                                            // A missing key in any entry throws JSONException,
                                            // which stops the loop with the earlier entries
                                            // already added.
                                            for (int r = 0; r < data.length(); r++) {
                                                JSONObject dataobject = data.getJSONObject(r);
                                                HashMap<String,String> stringHashMapNotiList=new HashMap<>();
                                                // Adding an empty string turns any JSON value,
                                                // including numbers or JSON null, into text, whereas
                                                // section uses getString.
                                                stringHashMapNotiList.put("title",dataobject.get("title")+"");
                                                stringHashMapNotiList.put("message",dataobject.get("message")+"");
                                                stringHashMapNotiList.put("date_time",dataobject.get("date_time")+"");
                                                stringHashMapNotiList.put("section",dataobject.getString("section"));
                                                stringsforNotification.add(stringHashMapNotiList);
                                            }
                                            if (mAdapter != null) {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else if (status.equals("2")) {
                        // Here data holds a message string rather than an array.
                        final String message = response.getString("data");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if( mAdapter != null)
                                {
                                    mAdapter.notifyDataSetChanged();
                                }

                                UtilityMethods.ShowSnackBarNotification(message);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws the divider drawable under each visible child, across the list's width inside its
     * padding.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recyclerviewdivider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // With a child bottom of 200, a bottom margin of 4 and a divider height of 2, the
                // divider covers pixels 204 to 206.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

}
