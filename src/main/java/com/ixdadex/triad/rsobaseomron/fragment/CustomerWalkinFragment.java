/*
 * Records how many customers walked in at a store on a chosen past day and sends it to one of two
 * form endpoints. The arguments give the store id, transaction id and an optional activity code;
 * onCreateView wires a date label that opens DateDailog and a submit button that checks a date and
 * a count are entered. With no activity code walkinSubmit posts the entry, otherwise
 * ActivitywalkinSubmit posts it to another endpoint with activity_id added. Each reply shows a
 * snackbar chosen by status and then pops the back stack on the UI thread, and a failed request
 * shows the not-submitted message. The host activity must implement AddFragmentCallBack.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CustomerWalkinFragment extends Fragment {
    private View rootView;
    EditText et_walkin;
    AppCompatButton button_submit_walkin;
    /**
     * storeId comes from the "s2" argument and transactionId from "s4"; they are sent as store_id
     * and unique_tran_id.
     */
    private String storeId, transactionId, status;
    /**
     * Chooses the endpoint and the date-setting path; being static, it holds the value from the
     * last onCreate that had arguments, and arguments without the key reset it to null because
     * Bundle.getString returns null for a missing key.
     */
    private static String activity_code;
    /**
     * Holds the picked date as "yyyy-MM-dd"; its text is read straight into the request body.
     */
    static AppCompatTextView tv_set_date_walkin;
    private AddFragmentCallBack mListener;

    public CustomerWalkinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            storeId = getArguments().getString("s2");
            transactionId = getArguments().getString("s4");
            activity_code = getArguments().getString("activity_code");
            status = getArguments().getString("status");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated and wired only on the first call; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_customer_walkin, container, false);
            tv_set_date_walkin = rootView.findViewById(R.id.tv_set_date_walkin);
            et_walkin = rootView.findViewById(R.id.et_walkin);
            button_submit_walkin = rootView.findViewById(R.id.button_submit_walkin);
            tv_set_date_walkin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DateDailog();
                }
            });
            button_submit_walkin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The date is checked before the count, so with both empty only "Choose Date"
                    // is shown.
                    if (tv_set_date_walkin.getText().toString() != null && !tv_set_date_walkin.getText().toString().isEmpty()) {
                        if (et_walkin.getText().toString() != null && !et_walkin.getText().toString().isEmpty()) {
                            UtilityMethods.hideKeyboard(MainActivity.context, view);
                            // A null activity code sends the entry without activity_id to the
                            // first endpoint; any code sends it with the code to the other.
                            if (activity_code == null) {
                                walkinSubmit();
                            } else {
                                ActivitywalkinSubmit();
                            }

                        } else {
                            Toast.makeText(MainActivity.context, "Enter number of walkIns", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.context, "Choose Date", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return rootView;
    }



    private void ActivitywalkinSubmit() {
        JSONStringer data = null;
        try {

            String rsoCode= PreferenceConfigration.getPreference("uniquecode");
            // walkin is sent as the field's raw text, a string rather than a number.
            data = new JSONStringer()
                    .object()
                    .key("activity_id")
                    .value(activity_code)
                    .key("uniquecode")
                    .value(rsoCode)
                    .key("selecteddate")
                    .value(tv_set_date_walkin.getText().toString())
                    .key("walkin")
                    .value(et_walkin.getText().toString())
                    .key("store_id")
                    .value(storeId)
                    .key("unique_tran_id")
                    .value(transactionId)
                    .endObject();

        } catch (JSONException e) {

            data = null;
            e.printStackTrace();
        }
        // When the payload can't be built no request is sent.
        if (data == null) {
            return;
        }
        HitRequest.forJsonOnly("https://walkin-server.example/demo/api/am-app/activity/walkin_form.php",
                data.toString(), new HitRequestCallBack() {

                    @Override
                    public void onResponse(String responseCode) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseCode);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                UtilityMethods.ShowSnackBarNotification("WalkIns submitted successfully");
                            } else if (status.equals("2")) {
                                UtilityMethods.ShowSnackBarNotification("WalkIns not submitted successfully");
                            } else {
                                UtilityMethods.ShowSnackBarNotification("You have already submitted");
                            }
                            // The back stack is popped after any parsed reply, whatever its
                            // status.
                            if (MainActivity.context != null) {
                                ((MainActivity) MainActivity.context)
                                        .runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // getFragmentManager returns null once the fragment
                                                // is detached, in which case nothing is popped.
                                                if (getFragmentManager() != null) {
                                                    int count = getFragmentManager()
                                                            .getBackStackEntryCount();
                                                    if (count >= 1) {
                                                        getFragmentManager().popBackStack();
                                                    }
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification("WalkIns not submitted successfully");
                            }
                        });
                    }

                });
    }
    private void walkinSubmit() {

        // Same request as ActivitywalkinSubmit without activity_id, sent to the other endpoint.
        JSONStringer data = null;
        try {

            String rsoCode= PreferenceConfigration.getPreference("uniquecode");
            data = new JSONStringer()
                    .object()
                    .key("uniquecode")
                    .value(rsoCode)
                    .key("selecteddate")
                    .value(tv_set_date_walkin.getText().toString())
                    .key("walkin")
                    .value(et_walkin.getText().toString())
                    .key("store_id")
                    .value(storeId)
                    .key("unique_tran_id")
                    .value(transactionId)
                    .endObject();

        } catch (JSONException e) {

            data = null;
            e.printStackTrace();
        }
        if (data == null) {
            return;
        }
        HitRequest.forJsonOnly("https://walkin-server.example/demo/api/am-app/beatplan/walkin_form.php",
                data.toString(), new HitRequestCallBack() {

                    @Override
                    public void onResponse(String responseCode) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseCode);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                UtilityMethods.ShowSnackBarNotification("WalkIns submitted successfully");
                            } else if (status.equals("2")) {
                                UtilityMethods.ShowSnackBarNotification("WalkIns not submitted successfully");
                            } else {
                                UtilityMethods.ShowSnackBarNotification("You have already submitted");
                            }
                            ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getFragmentManager() != null) {
                                        int count = getFragmentManager()
                                                .getBackStackEntryCount();
                                        if (count >= 1) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            UtilityMethods.ShowSnackBarNotification("WalkIns not submitted successfully");
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification("WalkIns not submitted successfully");
                            }
                        });
                    }

                });
    }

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
     * Opens a picker on today's date; setMaxDate blocks future days in the picker, and onDateSet
     * rejects them again before writing the label.
     */
    void DateDailog() {
        Calendar c = Calendar.getInstance();
        final int currentYear = c.get(Calendar.YEAR);
        final int currentMonth = c.get(Calendar.MONTH);
        final int currentDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datepickerdailog = new DatePickerDialog(MainActivity.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // c1 keeps the current time of day, so picking today gives a moment just before d
                // is taken and is accepted, while tomorrow at the same time is after d and is
                // rejected with a toast.
                Calendar c1 = Calendar.getInstance();
                c1.set(year, month, day);
                long currentTime = c1.getTimeInMillis();
                Date dates = new Date(currentTime);
                if (activity_code == null) {
                    Date d = new Date();
                    if (dates.after(d)) {
                        Toast.makeText(getActivity(), "You can not select future date.", Toast.LENGTH_LONG).show();
                    } else {
                        // Calendar months count from zero, so picking month index 2, day 5 formats
                        // to a date ending "-03-05".
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, day);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String date = df.format(cal.getTime());
                        tv_set_date_walkin.setText(date);
                    }

                } else {
                    Date d =new Date(System.currentTimeMillis());
                    if (dates.after(d)) {
                        Toast.makeText(getActivity(), "You can not select future date.", Toast.LENGTH_LONG).show();
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, day);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String date = df.format(cal.getTime());
                        // With an activity code the date is written to the view with this id found
                        // through the activity rather than the static field; if none is found the
                        // label is left unchanged.
                        TextView textView = getActivity().findViewById(R.id.tv_set_date_walkin);
                        if (textView != null) {
                            textView.setText(date);
                        }

                    }
                }
            }
        }, currentYear, currentMonth, currentDay);
        // The picker's latest selectable day is today, based on the current time when the dialog
        // opens.
        datepickerdailog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datepickerdailog.show();

    }


}
