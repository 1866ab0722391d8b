/*
 * Shows a support-ticket screen: a searchable list of tickets fetched from a remote JSON API, a
 * pie chart of ticket counts by status, and buttons to raise a ticket or go back. onCreateView
 * inflates and wires the view once, caches it in rootView, and starts a fetch; onResume fetches
 * again and registers the app-bar offset listener that onPause removes. getTicketData posts
 * rso_code, token and device as JSON and, on success, fills the static ticketsList shown by the
 * adapter and the tempStoreItemList snapshot that the search filter reads from. Tapping a row
 * packs that ticket's fields into a Bundle and opens an escalation screen through the host's
 * AddFragmentCallBack, which onAttach requires.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.ViewTicketRecyclerAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.RsoTicketModel;
import com.ixdadex.triad.rsobaseomron.model.ViewTicketModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.RecyclerItemClickListener;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Registers itself as the spinner's selection listener and as the app bar's offset listener; of
 * these callbacks only onOffsetChanged has a body.
 */
public class SupportViewTicketFragment extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, AppBarLayout.OnOffsetChangedListener {

    private RecyclerView listview;
    /**
     * Set on each row tap, but the Bundle sent to the escalation screen reads the ticket maps
     * directly rather than these fields.
     */
    String ticket_id, subject, reason, description, am, sm, image_url, dt, status;

    ArrayAdapter<String> statusAdapterList;
    private Spinner mStatusListSpinner;
    EditText et_search_store;
    private ArrayList<ViewTicketModel> ticketList = new ArrayList<>();
    private RsoTicketModel viewTicketModel;
    private ViewTicketModel viewTicket;
    private AddFragmentCallBack mListener;
    private ArrayList<String> statusList = new ArrayList<>();
    private View rootView;
    private PieChart mChart;
    AppBarLayout appbarlayout;
    /**
     * Static, so every instance of this fragment shares one list and it outlives the fragment; the
     * adapter holds this same object, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    public static ArrayList<HashMap<String, String>> ticketsList = new ArrayList<>();
    private String uniquecode;
    private TextView mOpenStatusTextView, mClosedStatusTextView, mPendingStatusTextView;
    /**
     * Ticket counts per status kept as strings; setData compares each with "0" and parses it with
     * Float.parseFloat, so each must hold a numeric string when the chart is built.
     */
    String openStatus = "", closeStatus = "", pendingStatus = "";
    private SwipeRefreshLayout ticketsSwipeRefreshLayout;
    ViewTicketRecyclerAdapter adapter;
    /**
     * Length of the data array from the last successful response; row taps are ignored while it is
     * zero.
     */
    int listSizeVariable = 0;
    /**
     * Unfiltered snapshot of the fetched tickets; the search filter rebuilds ticketsList from it
     * on every keystroke.
     */
    public ArrayList<HashMap<String, String>> tempStoreItemList = new ArrayList<>();

    public SupportViewTicketFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds one slice per status whose count is not "0", trying each zero/non-zero combination in
     * turn; for example open "3", close "0", pending "2" takes the second branch and gives slices
     * Open 3 and Pending 2, while all three "0" gives a single "No data" slice of 0. The count and
     * range parameters are not read.
     */
    private void setData(int count, float range) {
        ArrayList<PieEntry> values = new ArrayList<PieEntry>();
        if (openStatus.equals("0") && closeStatus.equals("0") && pendingStatus.equals("0")) {
            values.add(new PieEntry(Float.parseFloat("0"), "No data"));

        } else if ((!openStatus.equals("0") && closeStatus.equals("0") && !pendingStatus.equals("0"))) {
            values.add(new PieEntry(Float.parseFloat(openStatus), "Open"));
            values.add(new PieEntry(Float.parseFloat(pendingStatus), "Pending"));

        } else if ((openStatus.equals("0") && !closeStatus.equals("0") && !pendingStatus.equals("0"))) {
            values.add(new PieEntry(Float.parseFloat(closeStatus), "Close"));
            values.add(new PieEntry(Float.parseFloat(pendingStatus), "Pending"));

        } else if ((!openStatus.equals("0") && !closeStatus.equals("0") && pendingStatus.equals("0"))) {
            values.add(new PieEntry(Float.parseFloat(openStatus), "Open"));
            values.add(new PieEntry(Float.parseFloat(closeStatus), "Close"));

        } else if ((openStatus.equals("0") && closeStatus.equals("0") && !pendingStatus.equals("0"))) {
            values.add(new PieEntry(Float.parseFloat(pendingStatus), "Pending"));

        } else if ((!openStatus.equals("0") && closeStatus.equals("0") && pendingStatus.equals("0"))) {
            values.add(new PieEntry(Float.parseFloat(openStatus), "Open"));

        } else if ((openStatus.equals("0") && !closeStatus.equals("0") && pendingStatus.equals("0"))) {
            values.add(new PieEntry(Float.parseFloat(closeStatus), "Close"));

        } else {

            // Reached only when none of the three counts is "0", since the branches above cover
            // every other combination.
            values.add(new PieEntry(Float.parseFloat(openStatus), "Open"));
            values.add(new PieEntry(Float.parseFloat(closeStatus), "Close"));
            values.add(new PieEntry(Float.parseFloat(pendingStatus), "Pending"));
        }

        PieDataSet dataSet = new PieDataSet(values, "");

        int color1 = ContextCompat.getColor(MainActivity.context, R.color.red);
        int color2 = ContextCompat.getColor(MainActivity.context, R.color.green);
        int color3 = ContextCompat.getColor(MainActivity.context, R.color.yellow_600);
        int color4 = ContextCompat.getColor(MainActivity.context, R.color.colorPrimaryDark);

        dataSet.setDrawIcons(false);

        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setSliceSpace(1f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        // Colors are applied to slices in order, so the first slice is red, the second green, the
        // third yellow; which status gets which color depends on the branch taken, e.g. Close and
        // Pending make Close red.
        dataSet.setColors(color1, color2, color3, color4);

        PieData data = new PieData(dataSet);
        // Prints slice values as whole numbers with grouping, so a count of 1234 shows as 1,234.
        data.setValueFormatter(new MyValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);


        Description description = new Description();
        description.setText("Total Tickets Status");
        mChart.setDescription(description);

        // undo all highlights
        mChart.highlightValues(null);
        // Forces a redraw so the new data and cleared highlights appear at once.
        mChart.invalidate();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Allows the pull-to-refresh gesture only when the app bar is fully expanded (offset 0);
        // while it is collapsed a downward drag moves the bar instead.
        ticketsSwipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the code and refetches each time the fragment resumes; on first display
        // onCreateView has already started a fetch, so two requests go out.
        uniquecode = PreferenceConfigration.getPreference("uniquecode");

        ticketList.clear();
        getTicketData(uniquecode);

        // Paired with the removal in onPause, so the offset listener is registered only while the
        // fragment is resumed.
        appbarlayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        appbarlayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached; when the view is requested again, as when this fragment
        // returns from the back stack, the same tree and listeners are reused and only onResume
        // fetches.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_support_view_ticket, container, false);
            mStatusListSpinner = rootView.findViewById(R.id.raise_ticket_status_spinner);
            mOpenStatusTextView = rootView.findViewById(R.id.view_ticket_status_open_tv);
            mClosedStatusTextView = rootView.findViewById(R.id.view_ticket_status_close_tv);
            mPendingStatusTextView = rootView.findViewById(R.id.view_ticket_status_pending_tv);

            et_search_store = rootView.findViewById(R.id.et_search_store);

            LinearLayout raiseCardView = rootView.findViewById(R.id.view_ticket_raise_ticket_cardview);
            LinearLayout xoxo = rootView.findViewById(R.id.xoxo);

            // The spinner adapter wraps statusList itself, so changes to that list show only after
            // notifyDataSetChanged.
            statusAdapterList = new ArrayAdapter<>(MainActivity.context, R.layout.item_spinner, statusList);
            mStatusListSpinner.setAdapter(statusAdapterList);
            mStatusListSpinner.setOnItemSelectedListener(this);


            // The back control pops the activity's fragment back stack, reaching the activity
            // through the static MainActivity.context cast to MainActivity.
            rootView.findViewById(R.id.bac).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });


            appbarlayout = rootView.findViewById(R.id.appbar_layout);

            listview = rootView.findViewById(R.id.view_ticket_attached_view);
            listview.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            listview.setLayoutManager(layoutManager);

            // Tapping the search bar swaps it for the search field and opens the keyboard
            xoxo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // INVISIBLE rather than GONE keeps the bar's space in the layout while the
                    // search field shows in its place.
                    xoxo.setVisibility(View.INVISIBLE);
                    et_search_store.setVisibility(View.VISIBLE);
                    et_search_store.setFocusable(true);
                    UtilityMethods.showKeyboard(MainActivity.context);
                }
            });

            // The search watcher is attached only when the field first gains focus, not when the
            // view is built.
            et_search_store.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        addTextListener();
                    }
                }
            });


            // The adapter is given the static ticketsList itself, so both the fetch and the search
            // filter change its rows in place.
            adapter = new ViewTicketRecyclerAdapter(getActivity(), ticketsList);
            listview.setAdapter(adapter);

            listview.addOnItemTouchListener(new RecyclerItemClickListener(MainActivity.context, new RecyclerItemClickListener.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Ignores taps until a response with tickets has arrived; position indexes
                    // ticketsList, which after a search holds only the matches, so the tap maps to
                    // the filtered item.
                    if (listSizeVariable > 0) {

                        ticket_id = ticketsList.get(position).get("");
                        subject = ticketsList.get(position).get("");
                        reason = ticketsList.get(position).get("");
                        description = ticketsList.get(position).get("");
                        am = ticketsList.get(position).get("");
                        sm = ticketsList.get(position).get("");
                        image_url = ticketsList.get(position).get("");
                        dt = ticketsList.get(position).get("");
                        status = ticketsList.get(position).get("");

                        Bundle bundle = new Bundle();
                        // Keys are renamed for the next screen: subject comes from ticket_related,
                        // reason from remarks, image_url from image and dt from date.
                        bundle.putString("ticket_id", ticketsList.get(position).get("ticket_id"));
                        bundle.putString("subject", ticketsList.get(position).get("ticket_related"));
                        bundle.putString("reason", ticketsList.get(position).get("remarks"));
                        bundle.putString("description", ticketsList.get(position).get("description"));
                        bundle.putString("image_url", ticketsList.get(position).get("image"));
                        bundle.putString("dt", ticketsList.get(position).get("date"));
                        bundle.putString("status", ticketsList.get(position).get("status"));
                        bundle.putString("store_id", ticketsList.get(position).get("store_id"));
                        bundle.putString("store_name", ticketsList.get(position).get("store_name"));
                        Fragment fragment = new SupportViewTicketEscalationFragment();
                        fragment.setArguments(bundle);
                        // Goes through mListener, which onAttach sets and onDetach clears to null.
                        mListener.replaceFragment(fragment, true, "View Ticket Escalation", "View Ticket Escalation");

                    }

                }
            }));


            mChart = rootView.findViewById(R.id.chart_pie_ticket);

            ticketsSwipeRefreshLayout = rootView.findViewById(R.id.view_ticket_swipe_refresh_layout);
            raiseCardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any exception from creating or opening the raise-ticket screen is printed
                    // and swallowed, so the tap cannot crash the screen.
                    try {
                        Fragment fragment = new SupportRaiseATicketFragment();
                        mListener.replaceFragment(fragment, true, "Raise Ticket", "Raise Ticket");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            ticketsSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);


            ticketsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clears the refresh spinner after 1200 ms on a main-thread Handler; this
                    // listener does not call getTicketData.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ticketsSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1200);

                }
            });
            // Initial fetch for the code saved in preferences, made once when the view is first
            // built.
            uniquecode = PreferenceConfigration.getPreference("uniquecode");

            ticketList.clear();
            getTicketData(uniquecode);

        }

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {  }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


    /**
     * Sends the saved code, a token and the device value as one JSON object and handles the reply
     * asynchronously; request failures reach an empty onFailure and give no feedback.
     */
    private void getTicketData(String uniquecode) {

        JSONStringer jsonText = null;
        try {
            jsonText = new JSONStringer()
                    .object()
                    .key("rso_code").value(uniquecode)
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If building the JSON failed, no request is sent.
        if (jsonText == null) {
            return;
        }

        String url = "https://loyalty-portal.example/api/rso/rso_tickets.php";

        HitRequest.forJsonOnly(url, jsonText.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {

                    try {


                        // Parses the whole body into RsoTicketModel with Gson; a malformed body or
                        // a null status throws and is caught and printed below.
                        RsoTicketModel pojo = new Gson().fromJson(response, new TypeToken<RsoTicketModel>() {
                        }.getType());

                        String status = pojo.getStatus();
                        String message = pojo.getMessage();

                        // Status "0" shows the server's message in a snackbar, "1" loads the
                        // tickets, "2" shows a "No Data" toast, and any other value does nothing.
                        switch (status) {

                            case "0":

                                UtilityMethods.ShowSnackBarNotification(message);

                                break;

                            case "1":

                                ticketList.clear();

                                final RsoTicketModel.Data[] data_list = pojo.getData();

                                // All view and list changes for a successful response are posted
                                // with runOnUiThread, so they run on the main thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {


                                            statusAdapterList.notifyDataSetChanged();
                                            mStatusListSpinner.setSelection(0);
                                            // Set before the first-element check, so row taps are
                                            // enabled from the array's length alone.
                                            listSizeVariable = data_list.length;

                                            // ticketsList is replaced only when the first element
                                            // is non-null; otherwise the previously shown tickets
                                            // stay.
                                            if (data_list[0] != null) {
                                                ticketsList.clear();
                                                UtilityMethods.Ticket_List(ticketsList, data_list);
                                                // Takes a fresh snapshot for search, so later
                                                // filtering works on the newly fetched tickets.
                                                tempStoreItemList.clear();
                                                tempStoreItemList.addAll(ticketsList);

                                            }
                                            if (listview != null) {
                                                // Only the adapter's data changed; the guard skips
                                                // the refresh if the list view was never found.
                                                adapter.notifyDataSetChanged();
                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                break;

                            case "2":

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;

                            default:
                                break;

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // An empty or null body only produces an error toast; the list is left as it
                    // was.
                    Toast.makeText(getActivity(), "Error in submission", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * On each text change, upper-cases the query and keeps tickets whose id, related subject,
     * date, status, store id or store name contain it, so matching ignores case; for example
     * typing "pen" becomes "PEN" and matches status "Pending" through "PENDING". Each match is
     * copied into a new map that carries every key the row tap later reads.
     */
    public void addTextListener() {

        et_search_store.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String query = s.toString().toUpperCase();

                if (!query.equals("")) {
                    ArrayList<HashMap<String, String>> tempAllItemList = new ArrayList<>();

                    for (int i = 0; i < tempStoreItemList.size(); i++) {
                        // Each snapshot map must hold all six searched keys, since a missing one
                        // yields null and toUpperCase on it throws.
                        String ticket_id = tempStoreItemList.get(i).get("ticket_id").toUpperCase();
                        String date = tempStoreItemList.get(i).get("date").toUpperCase();
                        String status = tempStoreItemList.get(i).get("status").toUpperCase();
                        String ticket_related = tempStoreItemList.get(i).get("ticket_related").toUpperCase();
                        String store_id = tempStoreItemList.get(i).get("store_id").toUpperCase();
                        String store_name = tempStoreItemList.get(i).get("store_name").toUpperCase();

                        if (ticket_id.contains(query) || ticket_related.contains(query) || date.contains(query)  || status.contains(query) || store_id.contains(query) || store_name.contains(query)) {
                            HashMap<String, String> item = new HashMap<>();

                            item.put("ticket_id", tempStoreItemList.get(i).get("ticket_id"));
                            item.put("date", tempStoreItemList.get(i).get("date"));
                            item.put("status", tempStoreItemList.get(i).get("status"));
                            item.put("ticket_related", tempStoreItemList.get(i).get("ticket_related"));
                            item.put("store_id", tempStoreItemList.get(i).get("store_id"));
                            item.put("store_name", tempStoreItemList.get(i).get("store_name"));
                            item.put("total_points", tempStoreItemList.get(i).get("total_points"));
                            item.put("remarks", tempStoreItemList.get(i).get("remarks"));
                            item.put("description", tempStoreItemList.get(i).get("description"));
                            item.put("image", tempStoreItemList.get(i).get("image"));

                            tempAllItemList.add(item);
                        }
                    }
                    // Replaces the shown rows with the matches in place, so the adapter's list
                    // keeps its identity.
                    ticketsList.clear();
                    ticketsList.addAll(tempAllItemList);

                    adapter.notifyDataSetChanged();

                } else {
                    // An empty query restores the full snapshot.
                    ticketsList.clear();
                    ticketsList.addAll(tempStoreItemList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AddFragmentCallBack; any other host makes attaching
        // throw a RuntimeException.
        if (context instanceof AddFragmentCallBack)
            mListener = (AddFragmentCallBack) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to its former host.
        mListener = null;
    }


    /**
     * Inner class, so each instance is tied to an instance of this fragment; it formats pie values
     * without decimals and with digit grouping.
     */
    public class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        MyValueFormatter() {
            // The pattern has no fraction digits, so values are rounded to whole numbers, e.g.
            // 1234.6 prints as 1,235; the grouping separator follows the default locale.
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value);
        }
    }
}
