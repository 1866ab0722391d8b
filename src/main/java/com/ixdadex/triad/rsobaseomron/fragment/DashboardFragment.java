/*
 * Shows a sales dashboard. Each time the fragment resumes, it posts this user's code, token and
 * device to the dashboard endpoint. It copies the returned figures into PreferenceConfigration and
 * then redraws the screen from those stored values. The reply and the drawing are linked only
 * through preferences, so dashboardDataSet shows whatever the last successful reply left stored.
 * View work from the reply is posted with runOnUiThread on MainActivity.context, so that context
 * must be an Activity. The two arc views are static fields, and each new inflation replaces them.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.dialog.DialogShowTextOnlyWithBackButton;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.ArcProgress;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.Request;

import org.json.JSONObject;
import org.json.JSONStringer;

public class DashboardFragment extends Fragment {
    
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    /**
     * Filled from the fragment arguments in onCreate when arguments exist; otherwise they stay
     * null.
     */
    private String mParam1;
    private String mParam2;
    
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private AddFragmentCallBack mListener;
    /**
     * Kept across onCreateView calls, so the layout is inflated and its click listeners are wired
     * only once per fragment instance; later calls return the same view.
     */
    private View rootView;
    TextView targetValueText,targetAchievementText,totalStoreVisitText,totalUniqueVisitText,registeredStoreText
            ,totalStoreText,totalStoreCoverageText,new_target;
    
    public DashboardFragment() {
        // Required empty public constructor
    }
    
    TextView target_value_head;
    /**
     * Static, so these point at the arcs of whichever DashboardFragment instance inflated its
     * layout last.
     */
    public static ArcProgress arc_progress_achievement;
    public static ArcProgress arc_progress_store_coverage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
            
            targetValueText = rootView.findViewById(R.id.tv);
            targetAchievementText = rootView.findViewById(R.id.ta);
            registeredStoreText = rootView.findViewById(R.id.rs);
            totalStoreText = rootView.findViewById(R.id.ts);
            totalStoreCoverageText = rootView.findViewById(R.id.tsc);
            totalUniqueVisitText = rootView.findViewById(R.id.tuv);
            totalStoreVisitText = rootView.findViewById(R.id.tsv);
            new_target = rootView.findViewById(R.id.targett);
            arc_progress_achievement = rootView.findViewById(R.id.arc_progress);
            arc_progress_store_coverage = rootView.findViewById(R.id.arc_progress2);
            target_value_head = rootView.findViewById(R.id.target_value_head);
            
            arc_progress_achievement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the value stored by the last successful dashboard reply. An empty
                    // preference shows no dialog. The dialog shows the raw stored string plus a
                    // percent sign, not the truncated value drawn on the arc.
                    String target_achievement = PreferenceConfigration.getPreference("target_achievement");
                    if (!target_achievement.isEmpty()) {
                        DialogShowTextOnlyWithBackButton dt = new DialogShowTextOnlyWithBackButton(MainActivity.context,R.style.DialogShort,target_achievement+" %","Achievement");
                        dt.show();
                    }
                }
            });
            arc_progress_store_coverage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule as the achievement arc: no dialog while the stored coverage is
                    // empty.
                    String total_store_coverage = PreferenceConfigration.getPreference("total_store_coverage");
                    if (!total_store_coverage.isEmpty()) {
                        DialogShowTextOnlyWithBackButton dt = new DialogShowTextOnlyWithBackButton(MainActivity.context,R.style.DialogShort,total_store_coverage+" %","Total Store Coverage");
                        dt.show();
                    }
                }
            });
        }
        
        return rootView;
    }
    
    /**
     * Fills every dashboard view from preferences. It must run on the UI thread after onCreateView
     * has set the view fields. apiDashboard arranges this by posting it only after the reply's
     * values are written.
     */
    private void dashboardDataSet() {
        target_value_head.setText("Target by value for " + fetchingCurrentMonthNYear());
        // Target value
        String target_by_value = "";
        // -1 marks a missing target. The catch also yields it for blank or non-numeric text. In
        // that case targetValueText keeps its previous text and the headline gets an empty amount.
        long targetValue = -1L;
        try {
            PreferenceConfigration.getPreference("target_by_value");
            targetValue = Long.parseLong(PreferenceConfigration.getPreference("target_by_value"));
        } catch (NumberFormatException e) {
            targetValue = -1L;
        }
        
        if (targetValue != -1L && !(PreferenceConfigration.getPreference("target_by_value").isEmpty())) {
            // Integer division picks the unit: ten million or more (either sign) gives crore, one
            // hundred thousand or more gives lakh, and anything smaller prints as the plain
            // number. For example, 20000000 divides evenly and prints 2 Cr. 25000000 leaves a
            // remainder of 5000000, so it takes the decimal branch and prints 2.5 Cr. 150000
            // prints 1.5 Lac, and 99999 prints 99999.
            long crore = targetValue / (10000000);
            long lakh = targetValue / (100000);
            if (Math.abs(crore) >= 1) {
                
                if (modulo(targetValue , (10000000)) == 0) {
                    target_by_value = crore + " Cr";
                } else {
                    // Cuts the value to two decimals by flooring. For 12345678, the quotient
                    // 1.2345678 times 100 is 123.45678, which floors to 123, giving 1.23 Cr.
                    // Negative values round away from zero, so -12345678 gives -1.24 Cr.
                    double temp = Math.floor((targetValue / 10000000.0) * 100.0) / 100.0;
                    target_by_value = temp + " Cr";
                }
            } else if (Math.abs(lakh) >= 1) {
                if (modulo(targetValue , (100000)) == 0) {
                    target_by_value = lakh + " Lac";
                } else {
                    double temp = Math.floor((targetValue / 100000.0) * 100.0) / 100.0;
                    target_by_value = temp + " Lac";
                }
            } else {
                target_by_value = targetValue + "";
            }
            targetValueText.setText(target_by_value);
        } else {
            target_by_value = "";
        }
        
        
        // Total store visit
        totalStoreVisitText.setText(PreferenceConfigration.getPreference("total_store_visit"));
        // Total unique visit
        totalUniqueVisitText.setText(PreferenceConfigration.getPreference("total_unique_visit"));
        // Total store
        totalStoreText.setText(PreferenceConfigration.getPreference("total_store"));
        // Registered store
        registeredStoreText.setText(PreferenceConfigration.getPreference("register_store"));
        // Uses the formatted amount from above, or an empty string when the target was missing.
        new_target.setText("Sales Target by Value (in Rs) - " + target_by_value);
        
        
        // The arc gets the whole-number part of the stored percentage. The cast truncates, so 79.9
        // draws 79, while the colour test below still sees 79.9 and picks orange.
        int percentage = 0;
        arc_progress_achievement.setUnfinishedStrokeColor(ContextCompat.getColor(MainActivity.context, R.color.gray));
        try {
            percentage = (int)Float.parseFloat(PreferenceConfigration.getPreference("target_achievement"));
        }catch (NumberFormatException e) {
            percentage = 0;
        }
        // Colour bands are: below 60 reddish, 60 up to but not including 80 orange, and 80 or
        // above green. If the stored text does not parse, the exception skips all colouring and
        // the animation for this arc. It also skips the coverage arc's unfinished colour, which is
        // set at the end of this block.
        try {
            if (Float.parseFloat(PreferenceConfigration.getPreference("target_achievement")) < 60) {
                arc_progress_achievement.setFinishedStrokeColor(ContextCompat.getColor(MainActivity.context, R.color.reddish));
                arc_progress_achievement.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.reddish));
            } else if ((Float.parseFloat(PreferenceConfigration.getPreference("target_achievement")) >= 60) && (Float.parseFloat(PreferenceConfigration.getPreference("target_achievement")) < 80)) {
                arc_progress_achievement.setFinishedStrokeColor(ContextCompat.getColor(MainActivity.context, R.color.chatOrange));
                arc_progress_achievement.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.chatOrange));
            } else if (Float.parseFloat(PreferenceConfigration.getPreference("target_achievement")) >= 80) {
                arc_progress_achievement.setFinishedStrokeColor(ContextCompat.getColor(MainActivity.context, R.color.chatGreen));
                arc_progress_achievement.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.chatGreen));
            }
            // Animates the achievement arc toward percentage out of a maximum of 100, passing
            // MainActivity.context cast to Activity.
            arc_progress_achievement.startProgressUpdate(arc_progress_achievement, (Activity) MainActivity.context, percentage, 100);
            
            arc_progress_store_coverage.setUnfinishedStrokeColor(ContextCompat.getColor(MainActivity.context, R.color.gray));
        }catch (NumberFormatException e) {
        }
        
        // Reset so that a failed achievement parse leaves no value behind. The coverage arc then
        // follows the same truncation and colour bands as the achievement arc.
        percentage = 0;
        try {
            percentage = (int)Float.parseFloat(PreferenceConfigration.getPreference("total_store_coverage"));
        }catch (NumberFormatException e) {
            percentage = 0;
        }
        try {
            if (Float.parseFloat(PreferenceConfigration.getPreference("total_store_coverage")) < 60) {
                arc_progress_store_coverage.setFinishedStrokeColor(ContextCompat.getColor(MainActivity.context, R.color.reddish));
                arc_progress_store_coverage.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.reddish));
            } else if ((Float.parseFloat(PreferenceConfigration.getPreference("total_store_coverage")) >= 60) && (Float.parseFloat(PreferenceConfigration.getPreference("total_store_coverage")) < 80)) {
                arc_progress_store_coverage.setFinishedStrokeColor(ContextCompat.getColor(MainActivity.context, R.color.chatOrange));
                arc_progress_store_coverage.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.chatOrange));
            } else if (Float.parseFloat(PreferenceConfigration.getPreference("total_store_coverage")) >= 80) {
                arc_progress_store_coverage.setFinishedStrokeColor(ContextCompat.getColor(MainActivity.context, R.color.chatGreen));
                arc_progress_store_coverage.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.chatGreen));
            }
            // Skipped when total_store_coverage does not parse, so the arc keeps whatever it last
            // showed.
            arc_progress_store_coverage.startProgressUpdate(arc_progress_store_coverage, (Activity) MainActivity.context, percentage, 100);
        }catch (NumberFormatException e) {
        }
        
        
    }
    
    // Remainder of a divided by b, shifted to be non-negative
    public long modulo(long a,long b){long r = a % b; return r < 0 ? r + b : r;}
    
    /**
     * Builds the heading label from the device clock in the default locale. The label is the
     * abbreviated month name (pattern MMM), an apostrophe, then the four-digit year.
     */
    private String fetchingCurrentMonthNYear() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        
        String monthName = month_date.format(cal.getTime());
        String year_val = year.format(cal.getTime());
        return monthName + "'" + year_val;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement AddFragmentCallBack makes attaching fail at once with a
        // RuntimeException.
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
    
    @Override
    public void onResume() {
        super.onResume();
        // Asks the server again on every resume. The screen is redrawn only on a status 1 reply;
        // otherwise the views keep their last values.
        apiDashboard();
    }
    
    private void apiDashboard() {
        JSONStringer jsonStringer = null;
        try {
            // The request body is a JSON object holding rso_code from the uniquecode preference,
            // the result of UtilityMethods.tokenValue(), and the device preference.
            jsonStringer = new JSONStringer().object()
                    .key("rso_code")
                    .value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token")
                    .value(UtilityMethods.tokenValue())
                    .key("device")
                    .value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // If building the body threw, no request is sent and the dashboard stays as it was.
        if (jsonStringer == null) {
            return;
        }
        HitRequest.forJsonOnly("https://loyalty-api.example/api/rso/dashboard.php", jsonStringer.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(final String response) {
                try {
                    // A null or empty reply shows a Server error toast. A reply that is not JSON,
                    // or lacks status or message, throws into the catch below and is only printed.
                    if (response != null && !response.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        final String msg = jsonObject.getString("message");
                        // Status 0 shows the server message as a snackbar, and -1 shows it through
                        // UtilityMethods.requestDialog. Status 1 stores the data; any other status
                        // does nothing.
                        switch (status) {
                            case "0":
                                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UtilityMethods.ShowSnackBarNotification(msg);
                                    }
                                });
                                break;
                            
                            case "-1": {
                                final String restartAppMsg = jsonObject.getString("message");
                                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (restartAppMsg.equalsIgnoreCase(restartAppMsg)) {
                                            UtilityMethods.requestDialog(restartAppMsg);
                                        }
                                    }
                                });
                                break;
                            }
                            case "1": {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                if (jsonData != null && !jsonData.equals("")) {
                                    // Reply keys map to the preference keys read by
                                    // dashboardDataSet and the arc listeners. target_achivement is
                                    // stored as target_achievement, and registered_store as
                                    // register_store. A missing key throws: keys before it stay
                                    // stored, later ones are not written, and no redraw happens.
                                    PreferenceConfigration.setPreference("target_by_value", jsonData.getString("target_value"));
                                    PreferenceConfigration.setPreference("target_achievement", jsonData.getString("target_achivement"));
                                    PreferenceConfigration.setPreference("total_store_visit", jsonData.getString("total_store_visit"));
                                    PreferenceConfigration.setPreference("total_unique_visit", jsonData.getString("total_unique_visit"));
                                    PreferenceConfigration.setPreference("total_store", jsonData.getString("total_store"));
                                    PreferenceConfigration.setPreference("register_store", jsonData.getString("registered_store"));
                                    PreferenceConfigration.setPreference("total_store_coverage", jsonData.getString("total_store_coverage"));
                                    
                                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted to the UI thread because it touches views. It
                                            // runs only after all seven preferences above are
                                            // written.
                                            dashboardDataSet();
                                        }
                                    });
                                } else {
                                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MainActivity.context, "No Data Found", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                break;
                            }
                            
                        }
                    } else {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.context, "Server error", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // A transport failure shows nothing and leaves the dashboard unchanged.
            @Override
            public void onFailure(Request request, IOException e) {
            
            }
        });
    }
}
