/*
 * Shows the reorder records for one store, fetched from a backend endpoint chosen by the `action`
 * argument. From this screen the user can open a record, open the add form, or submit a "no
 * update" remark. `onCreateView` builds the view once, copies the arguments into static fields and
 * starts the first fetch. The response is parsed on the UI thread into `indentFormList`, which
 * backs the list adapter, and row taps read that same list by position. The static store and
 * transaction fields are shared by the button handlers, both requests and the item click, so
 * `action` must be set before either request runs.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.ViewIndentFormAdapter;
import com.ixdadex.triad.rsobaseomron.dialog.DialogRemarks;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.IndentFormListModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Registers itself as the list's item click listener in `onCreateView`, so `onItemClick` below
 * receives every row tap.
 */
public class IndentViewFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These five fields are static, so they belong to the class rather than to one instance. Each
     * `onCreateView` that has arguments overwrites them. Without arguments they keep whatever an
     * earlier instance stored.
     */
    public static String storeId;
    public static String storeName;
    public static String transactionId;
    public static String unique_tran_id;
    public static String action;

    /**
     * Holds the dialog opened most recently by the "no" button; `apiNoUpdate` and its callbacks
     * reach the submit button through this field.
     */
    DialogRemarks dialogRemarks;
    Button bt_update_yes, bt_update_no;

    ImageView backButton;

    private String mParam1;
    private String mParam2;
    private IndentFormListModel viewIntentForm;
    private ListView listview;
    ViewIndentFormAdapter adapter;
    /**
     * Backs the list adapter and is read by position in `onItemClick`. It is cleared and refilled
     * only when a fetch returns status "1", and `onResume` uses its emptiness to decide whether to
     * fetch again.
     */
    private ArrayList<IndentFormListModel> indentFormList = new ArrayList<>();
    /**
     * Set in `onAttach` and cleared in `onDetach`; used to swap in the next fragment.
     */
    private AddFragmentCallBack mListener;
    private SwipeRefreshLayout indentFormSwipeRefreshLayout;
    LinearLayout empty_view;

    private View rootView;
    /**
     * Read from preferences once in `onCreateView` and kept so `onResume` can repeat the fetch
     * with the same code.
     */
    private String uniquecode;

    private String monthName1, monthName2, monthName3;
    private String monthOneValue;
    private String monthTwoValue;
    private String monthThreeValue;

    private BarChart mChartBar;
    public class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        private MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            return "" + mFormat.format(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached in `rootView`, so when the fragment comes back from the back stack
        // the same view is returned. In that case listeners are not registered again and no fetch
        // starts here; reloading then depends on `onResume`.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_indent_view, container, false);
            LinearLayout layout_new_reorder = rootView.findViewById(R.id.layout_new_reorder);
            View layout_graph_reorder = getLayoutInflater().inflate(R.layout.graph_layout_view_stock_reorder, null);
            listview = rootView.findViewById(R.id.view_indentform_listview);
            mChartBar = layout_graph_reorder.findViewById(R.id.chart_bar);
            bt_update_yes = rootView.findViewById(R.id.bt_update_yes);
            bt_update_no = rootView.findViewById(R.id.bt_update_no);


            empty_view = rootView.findViewById(R.id.emptyView);

            backButton = rootView.findViewById(R.id.bac);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });

            // Opens the add form, passing on the same "s2", "s3", "s4", "unique_tran_id" and
            // "action" keys this fragment received, read from the static fields when the button is
            // tapped.
            bt_update_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        IntentFormFragment intentFormFragment = new IntentFormFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("s2", storeId);
                        bundle.putString("s3", storeName);
                        bundle.putString("s4", transactionId);
                        bundle.putString("unique_tran_id", unique_tran_id);
                        bundle.putString("action",action);
                        intentFormFragment.setArguments(bundle);
                        // Any exception thrown here, including one from a null listener after
                        // detach, is caught and printed, so the tap simply does nothing.
                        mListener.replaceFragment(intentFormFragment, true, "Indent Form Add", "Indent Form Add");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            bt_update_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is created on every tap and replaces the field. The left button
                    // only closes it; the right button submits through `apiNoUpdate`.
                    dialogRemarks = new DialogRemarks(MainActivity.context, R.style.DialogShort, "Cancel", "Update");
                    dialogRemarks.show();

                    dialogRemarks.bt_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogRemarks.dismiss();
                        }
                    });
                    dialogRemarks.bt_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a completely empty text is rejected with a toast. The text is
                            // not trimmed, so remarks made of spaces alone, such as "  ", pass and
                            // are sent as they are.
                            if (!dialogRemarks.et_remarks.getText().toString().isEmpty()) {

                                    apiNoUpdate(dialogRemarks.et_remarks.getText().toString());

                            } else
                                Toast.makeText(MainActivity.context, "Provide remarks", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });


            // This runs after the listeners are set, which causes no problem because those
            // listeners read the static fields only when tapped. It must run before
            // `viewIndentFormData` below, which reads `action` and `storeId`.
            if (getArguments() != null) {
                storeId = getArguments().getString("s2");
                storeName = getArguments().getString("s3");
                transactionId = getArguments().getString("s4");
                unique_tran_id = getArguments().getString("unique_tran_id");
                action = getArguments().getString("action");
            }

            listview.setOnItemClickListener(this);

            // Starts from the current date so that the month names count back from today.
            Calendar cal = new GregorianCalendar();
            cal.setTime(new Date());


            // Names of the current month and the two months before it
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM", Locale.getDefault());
            monthName1 = month_date.format(cal.getTime());
            // Stepping back one month at a time lets `Calendar` handle the year boundary. For
            // example, in January the three names come out as January, December and November.
            cal.add(Calendar.MONTH, -1);
            monthName2 = month_date.format(cal.getTime());
            cal.add(Calendar.MONTH, -1);
            monthName3 = month_date.format(cal.getTime());

            indentFormSwipeRefreshLayout = rootView.findViewById(R.id.view_indentform_swipe_refresh_layout);
            // The two color resources make up the spinner's color cycle.
            indentFormSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
            indentFormSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Only hides the refresh indicator; no data is reloaded
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            indentFormSwipeRefreshLayout.setRefreshing(false);

                        }
                    }, 1500);
                }
            });
            // The list is shown and the empty view hidden until a response says otherwise;
            // statuses "0" and "2" reverse this.
            indentFormSwipeRefreshLayout.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
            uniquecode = PreferenceConfigration.getPreference("uniquecode");
            // This is the only fetch made when the view is first created; `onResume` skips it
            // while the list is still empty.
            viewIndentFormData(uniquecode);
        }

        return rootView;
    }


    private void setData() {

        ArrayList<BarEntry> values = new ArrayList<BarEntry>();

        values.add(new BarEntry(0f, Float.parseFloat(monthOneValue)));
        values.add(new BarEntry(1f, Float.parseFloat(monthTwoValue)));
        values.add(new BarEntry(2f, Float.parseFloat(monthThreeValue)));

        String[] months = new String[]{monthName1, monthName2, monthName3};

        IndexAxisValueFormatter monthFormatter = new IndexAxisValueFormatter(months);
        mChartBar.getXAxis().setValueFormatter(monthFormatter);


        XAxis xAxis = mChartBar.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        YAxis leftAxis = mChartBar.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        // Axis maximum is one above the largest of the three values
        if(Integer.parseInt(monthOneValue) >=  Integer.parseInt(monthTwoValue) && Integer.parseInt(monthOneValue) >= Integer.parseInt(monthThreeValue)){
            leftAxis.setAxisMaximum(Integer.parseInt(monthOneValue)+1);

        }else if(Integer.parseInt(monthTwoValue) >=  Integer.parseInt(monthOneValue) && Integer.parseInt(monthTwoValue) >= Integer.parseInt(monthThreeValue)){

            leftAxis.setAxisMaximum(Integer.parseInt(monthTwoValue)+1);
        }else{

            leftAxis.setAxisMaximum(Integer.parseInt(monthThreeValue)+1);

        }

        YAxis rightAxis = mChartBar.getAxisRight();
        rightAxis.setEnabled(false);

        BarDataSet set1;

        set1 = new BarDataSet(values, "Last 3 Months ReOrders");
        int valueColor1 = ContextCompat.getColor(MainActivity.context, R.color.red);
        int valueColor2 = ContextCompat.getColor(MainActivity.context, R.color.login_btn_color);
        int valueColor3 = ContextCompat.getColor(MainActivity.context, R.color.orange);

        set1.setDrawIcons(false);

        set1.setIconsOffset(new MPPointF(0, 40));
        set1.setColors(valueColor1,valueColor2, valueColor3);

        BarData data = new BarData(set1);
        data.setValueFormatter(new IndentViewFragment.MyValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mChartBar.setData(data);
        Description desc = new Description();
        desc.setText("");
        mChartBar.setDescription(desc);
        mChartBar.highlightValues(null);
        mChartBar.invalidate();
    }

    /**
     * Fetches again only when rows were already loaded, which avoids a second request right after
     * the first creation. For example, coming back from the record viewer with three rows loaded
     * triggers a reload. If the first fetch returned status "0" or "2", the list stays empty and
     * resuming never tries again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!indentFormList.isEmpty()) {
            viewIndentFormData(uniquecode);
        }
    }

    /**
     * Picks the endpoint from `action`: "storelist" and "beatlist" map to the store and beat-plan
     * variants. `action` must not be null, because `equals` is called on it.
     */
    private void viewIndentFormData(String uniqueCode) {
        String API_URL = "";

        if (action.equals("storelist")){
            API_URL = "https://backend.example/api/rso/stock_reorder_data.php";
        } else if (action.equals("beatlist")){

            API_URL = "https://backend.example/api/rso/stock_reorder_data_pjp.php";
        }

        // Builds the request body from the RSO code, store id, token and device. If building
        // fails, `params` stays null and the method returns without sending anything.
        JSONStringer params = null;
        try {
            params = new JSONStringer()
                    .object()
                    .key("rso_code").value(uniqueCode)
                    .key("retailer_id").value(storeId)
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (params == null) {
            return;
        }

        HitRequest.forJsonOnly(API_URL, params.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(final String response) {
                // indentFormList backs the list view's adapter, so it changes on the UI thread
                // only.
                ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponseOnUiThread(response);
                    }
                });
            }

            // Handles four status codes. "0" shows the message and the empty view; "1" rebuilds
            // the list; "2" shows the text in "data" and the empty view; "-1" shows a dialog with
            // the message. Any other status changes nothing, and a null or empty body shows an
            // error toast.
            public void onResponseOnUiThread(String response) {
                if (response != null && !response.isEmpty()) {
                    try {

                        final JSONObject rootObject = new JSONObject(response);

                        // Both keys are required even when the status is "1"; if either is
                        // missing, `getString` throws and the catch below drops the whole
                        // response.
                        final String status = rootObject.getString("status");
                        final String message = rootObject.getString("message");

                        if (status.equals("0")) {
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UtilityMethods.ShowSnackBarNotification(message);
                                    indentFormSwipeRefreshLayout.setVisibility(View.GONE);
                                    empty_view.setVisibility(View.VISIBLE);
                                }
                            });
                        } else if (status.equals("1")) {

                            // The list is cleared before parsing. A row missing any of the keys
                            // read below throws mid-loop, so the list keeps only the rows parsed
                            // so far and the adapter step is skipped.
                            indentFormList.clear();
                            // `get` throws when "data" is absent, and the cast throws when "data"
                            // is not an array; both end in the catch below.
                            JSONArray jsonArray = (JSONArray) rootObject.get("data");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    viewIntentForm = new IndentFormListModel();
                                    viewIntentForm.setRq_date(json.getString("request_date"));
                                    // Every row gets a single space as its code, which
                                    // `onItemClick` forwards as "retailerCode".
                                    viewIntentForm.setRd_code(" ");
                                    // Both the transaction id and the order logging id are filled
                                    // from "order_logging_tran_id"; `onItemClick` reads the
                                    // latter.
                                    viewIntentForm.setTransaction_id(json.getString("order_logging_tran_id"));
                                    viewIntentForm.setPo_no(json.getString("po_no"));
                                    viewIntentForm.setPo_date(json.getString("po_date"));
                                    viewIntentForm.setDate_time(json.getString("date_time"));
                                    viewIntentForm.setPo_value(json.getString("po_value"));
                                    viewIntentForm.setImage_link(json.getString("image_link"));
                                    viewIntentForm.setStatus(json.getString("status"));
                                    viewIntentForm.setBeatplan_id(json.getString("beatplan_id"));
                                    viewIntentForm.setScheme_id(json.getString("scheme_id"));
                                    viewIntentForm.setScheme_name(json.getString("scheme_name"));
                                    viewIntentForm.setSlab_id(json.getString("slab_id"));
                                    viewIntentForm.setSlab_name(json.getString("slab_name"));
                                    viewIntentForm.setOrder_logging_tran_id(json.getString("order_logging_tran_id"));
                                    indentFormList.add(viewIntentForm);
                                }
                            }

                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // A fresh adapter is built over the same list on each
                                        // successful response, so row positions in the list view
                                        // match indexes in `indentFormList`.
                                        adapter = new ViewIndentFormAdapter(getActivity(), indentFormList);

                                        if (listview != null) {
                                            indentFormSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                            empty_view.setVisibility(View.GONE);
                                            listview.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (status.equals("2")) {
                            // For status "2", "data" is read as a message string, not as the
                            // record array used for status "1".
                            final String data = rootObject.getString("data");
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    empty_view.setVisibility(View.VISIBLE);
                                    indentFormSwipeRefreshLayout.setVisibility(View.GONE);
                                    UtilityMethods.ShowSnackBarNotification(data);
                                }
                            });
                        } else if (status.equals("-1")) {
                            // The message is read again here and passed to the shared restart
                            // dialog.
                            final String restartAppMsg = rootObject.getString("message");
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (restartAppMsg.equalsIgnoreCase(restartAppMsg)) {
                                        UtilityMethods.requestDialog(restartAppMsg);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Error in submission", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement `AddFragmentCallBack`; any other host makes attachment
        // fail with a `RuntimeException`.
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
        // Cleared so a detached fragment no longer holds the activity; taps after this point hit
        // the catch blocks that surround the `mListener` calls.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String date = indentFormList.get(position).getRq_date();
            String getDateFrmt = UtilityMethods.parseDateTimeToddMMMyyyy(date);
            String rd_code = indentFormList.get(position).getRd_code();
            String tran_id = indentFormList.get(position).getOrder_logging_tran_id();
            String po_no = indentFormList.get(position).getPo_no();
            String po_date = indentFormList.get(position).getPo_date();
            String po_value = indentFormList.get(position).getPo_value();
            String image_link = indentFormList.get(position).getImage_link();
            String status = indentFormList.get(position).getStatus();

            IndentFormViewerFragment indentFormViewerFragment = new IndentFormViewerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("requestDate", getDateFrmt);
            bundle.putString("retailerCode", rd_code);
            bundle.putString("transactionId", tran_id);
            bundle.putString("purchaseOrderNo", po_no);
            bundle.putString("purchaseOrderDate", po_date);
            bundle.putString("purchaseOrderValue", po_value);
            bundle.putString("imageUrl", image_link);
            bundle.putString("status", status);
            bundle.putString("date_time", indentFormList.get(position).getDate_time());
            bundle.putString("sch_id", indentFormList.get(position).getScheme_id());
            bundle.putString("sch_name", indentFormList.get(position).getScheme_name());
            bundle.putString("slab_id", indentFormList.get(position).getSlab_id());
            bundle.putString("slab_name", indentFormList.get(position).getSlab_name());
            // Unlike the other values, these two come from the static fields for the current
            // store, not from the tapped row.
            bundle.putString("unique_tran_id", unique_tran_id);
            bundle.putString("action", action);

            indentFormViewerFragment.setArguments(bundle);
            mListener.replaceFragment(indentFormViewerFragment, true, "Stock ReOrder", "Stock ReOrder");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's remark as an "order_logging" no-update entry. The "beatplan_id" key carries
     * the value received as "s4", and the endpoint is chosen from `action` the same way as for the
     * fetch.
     */
    private void apiNoUpdate(final String input) {
        String API_URL = "";

        if (action.equals("storelist")){
            API_URL = "https://backend.example/api/rso/no_updation.php";
        } else if (action.equals("beatlist")){

            API_URL = "https://backend.example/api/rso/no_updation_pjp.php";
        }

        JSONStringer params = null;
        try {
            String uniqueCode = PreferenceConfigration.getPreference("uniquecode");
            params = new JSONStringer()
                    .object()
                    .key("rso_code").value(uniqueCode)
                    .key("beatplan_id").value(transactionId)
                    .key("unique_tran_id").value(unique_tran_id)
                    .key("retailer_id").value(storeId)
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("remarks").value(input)
                    .key("type").value("order_logging")
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disables and dims the submit button to half opacity so the remark cannot be sent twice
        // while the request is in flight. A response that parses and carries "status" and
        // "message" restores the button before any status branch runs; `onFailure` restores it
        // too.
        dialogRemarks.bt_right.setEnabled(false);
        dialogRemarks.bt_right.setAlpha((float) 0.5);
        Toast.makeText(MainActivity.context, "Wait...", Toast.LENGTH_LONG).show();

        // Closes the soft keyboard that was opened for the remark field.
        UtilityMethods.hideKeyboard(MainActivity.context, rootView);

        HitRequest.forJsonOnly(API_URL, params.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(String response) {
                try {

                    final JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    final String message = jsonObject.getString("message");

                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogRemarks.bt_right.setEnabled(true);
                            dialogRemarks.bt_right.setAlpha((float) 1);
                        }
                    });

                    // Status "2" sets the store visit's `ol_status` to "1", shows the message,
                    // closes the dialog and leaves this screen.
                    if (status.equals("2")) {
                        StoreVisitFragment.ol_status = "1";
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(message);
                                dialogRemarks.dismiss();
                            }
                        });
                        ((MainActivity)MainActivity.context).getSupportFragmentManager().popBackStack();
                    }
                    else if (status.equals("0")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try{
                                UtilityMethods.ShowSnackBarNotification(jsonObject.getString("message"));
                                dialogRemarks.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                }
                        });

                        // `equals` is case-sensitive and requires the whole text to match.
                        if(jsonObject.getString("message").equals("Status already marked successfully.")) {

                            ((MainActivity)MainActivity.context).getSupportFragmentManager().popBackStack();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogRemarks.bt_right.setEnabled(true);
                        dialogRemarks.bt_right.setAlpha((float) 1);
                    }
                });
            }
        });
    }

}
