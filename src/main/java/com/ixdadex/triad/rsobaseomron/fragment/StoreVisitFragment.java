/*
 * Shows a store visit screen with the store name and four status circles, green when the matching
 * status string is "1" and red otherwise. It also offers buttons that open the inventory,
 * merchandise, order, performance and meeting-note screens for the same store and transaction. The
 * status strings are public static fields, so onResume repaints the circles whenever the screen
 * comes back. The view is built once and then reused. The complete button posts a mark-complete
 * request, but only when all four statuses are "1"; on success it restarts MainActivity.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.PJPmodel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreVisitFragment extends Fragment {


    /**
     * "1" means a section is done; any other value, including the initial "0", paints it red.
     * Being static, these fields can be changed while this fragment sits on the back stack.
     */
    public static String me_status = "0", ui_status = "0", ol_status = "0", mom_status = "0",
            val_status = "0";
    /**
     * Kept across onCreateView calls so that returning from a child screen reuses the same view
     * and its listeners instead of inflating again.
     */
    private View view;
    ImageView bac;
    TextView nav_feedback;
    PJPmodel pjPmodel;
    Button bt_mark;
    private String storeId, storeName, transactionId;
    private LinearLayout lay_ui, lay_ol, lay_me,lay_mom;
    private LinearLayout containerLay;
    private FrameLayout loaderLayout;
    private CircularProgressView loader;
    ListView listView;
    private String action="",unique_tran_id="";


    private PJPmodel.Beat_isd_list[] beat_isd_lists;
    public static boolean flagForFeedback;

    @Override
    public void onResume() {
        super.onResume();
        // Repaints the four circles from the current static values, which the initial paint in
        // onCreateView cannot pick up once the view is cached; the check skips painting if no view
        // has been built.
        if (view != null) {
            if (ui_status.equals("1"))
                lay_ui.setBackgroundResource(R.drawable.circle_green);
            else
                lay_ui.setBackgroundResource(R.drawable.circle_red);
            if (ol_status.equals("1"))
                lay_ol.setBackgroundResource(R.drawable.circle_green);
            else
                lay_ol.setBackgroundResource(R.drawable.circle_red);
            if (me_status.equals("1"))
                lay_me.setBackgroundResource(R.drawable.circle_green);
            else
                lay_me.setBackgroundResource(R.drawable.circle_red);
            if (mom_status.equals("1"))
                lay_mom.setBackgroundResource(R.drawable.circle_green);
            else
                lay_mom.setBackgroundResource(R.drawable.circle_red);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Arguments overwrite the static statuses, so each new visit starts from the values passed
        // in rather than those left by an earlier instance.
        if (getArguments() != null) {
            storeId = getArguments().getString("s2");
            storeName = getArguments().getString("s3");
            transactionId = getArguments().getString("s4");
            ui_status = getArguments().getString("ui");
            ol_status = getArguments().getString("ol");
            me_status = getArguments().getString("me");
            mom_status = getArguments().getString("mom");
            val_status = getArguments().getString("val");
            action=getArguments().getString("action");
            unique_tran_id=getArguments().getString("unique_tran_id");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything in this block runs only on the first call; later calls return the cached view
        // as it is.
        if (view == null) {
            view = inflater.inflate(R.layout.store_visit_fragment, container, false);
            containerLay = view.findViewById(R.id.container);
            lay_ui = view.findViewById(R.id.lay_ui);
            lay_ol = view.findViewById(R.id.lay_ol);
            lay_me = view.findViewById(R.id.lay_me);
            lay_mom = view.findViewById(R.id.lay_mom);
            bt_mark = view.findViewById(R.id.CompletedBtn);
            loaderLayout = view.findViewById(R.id.loader_layout);
            loader = view.findViewById(R.id.progress_view);
            TextView storeNameTitle = view.findViewById(R.id.title);
            // Set once from the s3 argument read in onCreate, which runs before onCreateView.
            storeNameTitle.setText(storeName);
            bac = view.findViewById(R.id.bac);
            bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });

            if (ui_status.equals("1"))
                lay_ui.setBackgroundResource(R.drawable.circle_green);
            else
                lay_ui.setBackgroundResource(R.drawable.circle_red);
            if (ol_status.equals("1"))
                lay_ol.setBackgroundResource(R.drawable.circle_green);
            else
                lay_ol.setBackgroundResource(R.drawable.circle_red);
            if (me_status.equals("1"))
                lay_me.setBackgroundResource(R.drawable.circle_green);
            else
                lay_me.setBackgroundResource(R.drawable.circle_red);
            if (mom_status.equals("1"))
                lay_mom.setBackgroundResource(R.drawable.circle_green);
            else
                lay_mom.setBackgroundResource(R.drawable.circle_red);

            // Adds one row per ISD entry to containerLay; nothing is added when beat_isd_lists is
            // null.
            addingisd();

            final ImageView add_image = view.findViewById(R.id.add_image);
            add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the ISD list and swaps the icon to match: the add icon while hidden,
                    // the remove icon while shown.
                    if (containerLay.getVisibility() == View.VISIBLE) {
                        containerLay.setVisibility(View.GONE);
                        add_image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.add_item, null));
                    } else {
                        add_image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_remove_circle_black, null));
                        containerLay.setVisibility(View.VISIBLE);
                    }
                }
            });
            view.findViewById(R.id.update_inventory).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreUpdateInventoryFragment f = new StoreUpdateInventoryFragment();
                    Bundle b = new Bundle();

                    // The child screens get the same s2/s3/s4 keys this fragment was given, plus
                    // action and unique_tran_id.
                    b.putString("s2", storeId);
                    b.putString("s3", storeName);
                    b.putString("s4", transactionId);
                    b.putString("action",action);
                    b.putString("unique_tran_id",unique_tran_id);
                    f.setArguments(b);
                    ((MainActivity) MainActivity.context).replaceFragment(f, true, "Store Update Inventory", "Store Update Inventory");
                }
            });


            view.findViewById(R.id.merchandise).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreMerchandiseFragment f = new StoreMerchandiseFragment();
                    Bundle b = new Bundle();

                    // The model goes under s1 as a Serializable alongside the usual keys.
                    b.putSerializable("s1", pjPmodel);
                    b.putString("s2", storeId);
                    b.putString("s3", storeName);
                    b.putString("s4", transactionId);
                    b.putString("action",action);
                    b.putString("unique_tran_id",unique_tran_id);
                    f.setArguments(b);

                    ((MainActivity) MainActivity.context).replaceFragment(f, true, "Store Merchandise", "Store Merchandise");

                }
            });
            view.findViewById(R.id.order_logging).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndentViewFragment f = new IndentViewFragment();
                    Bundle b = new Bundle();

                    b.putString("s2", storeId);
                    b.putString("s3", storeName);
                    b.putString("s4", transactionId);
                    b.putString("action",action);
                    b.putString("unique_tran_id",unique_tran_id);
                    f.setArguments(b);

                    ((MainActivity) MainActivity.context).replaceFragment(f, true, "Store Order Logging", "Store Order Logging");

                }
            });
            view.findViewById(R.id.PerformanceBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StorePerformanceFragment f = new StorePerformanceFragment();
                    Bundle b = new Bundle();

                    // Unlike the other buttons, this one passes no action or unique_tran_id.
                    b.putSerializable("s1", pjPmodel);
                    b.putString("s2", storeId);
                    b.putString("s3", storeName);
                    b.putString("s4", transactionId);
                    f.setArguments(b);

                    ((MainActivity) MainActivity.context).replaceFragment(f, true, "StorePerformance", "StorePerformance");
                }
            });
            view.findViewById(R.id.New_momBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreAddMom f = new StoreAddMom();
                    Bundle b = new Bundle();
                    b.putString("s2", storeId);
                    b.putString("s3", storeName);
                    b.putString("s4", transactionId);
                    b.putString("action", action);
                    b.putString("unique_tran_id", unique_tran_id);
                    f.setArguments(b);
                    ((MainActivity) MainActivity.context).replaceFragment(f, true, "StoreAddMom", "StoreAddMom");
                }
            });

            view.findViewById(R.id.stock_sellBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            bt_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All four statuses must be "1"; val_status is not part of this check.
                    // Example: ui, ol and me at "1" with mom at "0" only shows the toast.
                    if (ui_status.equals("1") && ol_status.equals("1") && me_status.equals("1") && mom_status.equals("1")) {
                        submitbeat();
                    } else
                        Toast.makeText(MainActivity.context, "Complete the beat first for marking it complete.", Toast.LENGTH_SHORT).show();
                }
            });





        }


        return view;


    }

    private void submitbeat() {

        String url="";
        // One of two endpoints is chosen by the action argument, "storelist" or "beatlist".
        if(action.equals("storelist"))
            url="https://rso-service.example/api/rso/mark_complete.php";
        else if(action.equals("beatlist"))
            url="https://rso-service.example/api/rso/mark_complete_pjp.php";
        JSONObject jsonObject = null;
        try {
            // The body sends the saved unique code and device, a token, the store id as
            // retailer_id and the transaction id as beatplan_id.
            jsonObject = new JSONObject();
            jsonObject.put("rso_code", PreferenceConfigration.getPreference("uniquecode"));
            jsonObject.put("device", PreferenceConfigration.getPreference("device"));
            jsonObject.put("token", UtilityMethods.tokenValue());
            jsonObject.put("retailer_id",storeId);
            jsonObject.put("beatplan_id",transactionId);
            jsonObject.put("unique_tran_id",unique_tran_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabling the button and showing the loader keeps a second submit from starting while
        // this request is in flight; the reply and failure handlers re-enable them.
        bt_mark.setEnabled(false);
        loaderLayout.setVisibility(View.VISIBLE);
        loader.startAnimation();

        // The request is sent as a JSON string; both callbacks switch to the UI thread with
        // runOnUiThread before touching views.
        HitRequest.forJsonOnly(url, jsonObject.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(final String responseMsg) {
                Log.e("mark responce", responseMsg);
                // The body is parsed only when it is neither the text "null" nor empty. Only status
                // "2" closes the beat; any other reply, or one that does not parse, leaves the
                // screen as it was with the server's message (a forced logout for "-1").
                String status = "", message = "Please try again";
                if (!responseMsg.equals("null") && !responseMsg.isEmpty()) {
                    try {
                        JSONObject responseJson = new JSONObject(responseMsg);

                        status = responseJson.getString("status");
                        message = responseJson.getString("message");
                    } catch (Exception e) {
                    }
                }
                // Copied into final locals so the anonymous Runnable can capture them.
                final String finalStatus = status, finalMessage = message;
                ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bt_mark.setEnabled(true);
                        loaderLayout.setVisibility(View.GONE);
                        loader.stopAnimation();
                        // Example: a reply of "null" leaves status "" and shows "Please try
                        // again"; {"status":"-1","message":"m"} opens the dialog with "m";
                        // {"status":"2"} reaches the success path.
                        if (finalStatus.equals("-1")) {
                            UtilityMethods.requestDialog(finalMessage);
                            return;
                        } else if (!finalStatus.equals("2")) {
                            UtilityMethods.ShowSnackBarNotification(finalMessage);
                            return;
                        }
                        UtilityMethods.ShowSnackBarNotification("Beatplan completed mark succesfully");
                        // A fresh MainActivity is started and the current one finished, so the
                        // visit screens on the back stack are closed.
                        MainActivity.context.startActivity(new Intent(MainActivity.context,MainActivity.class));
                        ((MainActivity)MainActivity.context).finish();
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException connectionException) {
                // Nothing was marked: the button and loader come back and the user is told.
                ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bt_mark.setEnabled(true);
                        loaderLayout.setVisibility(View.GONE);
                        loader.stopAnimation();
                        Toast.makeText(MainActivity.context, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });



    }

    /**
     * Calls the single-entry overload once per entry, in array order.
     */
    private void addingisd() {
        if (beat_isd_lists != null) {
            for (PJPmodel.Beat_isd_list beat_isd_list : beat_isd_lists) {
                addingisd(beat_isd_list);
            }
        }
    }

    private void addingisd(final PJPmodel.Beat_isd_list beat_isd_list) {
        // Inflated with no parent and attached to containerLay, the section toggled by the add
        // icon.
        LinearLayout mLayout = (LinearLayout) ((Activity) MainActivity.context).getLayoutInflater().inflate(R.layout.kre_list_item, null);


        TextView isdId = mLayout.findViewById(R.id.isdId);
        TextView isdname = mLayout.findViewById(R.id.isdname);
        isdId.setText(beat_isd_list.getisd_code());
        // The name is followed by the code, so name "X" with code "17" shows "X 17", while the id
        // view shows just "17".
        isdname.setText(beat_isd_list.getisd_name() + " " + beat_isd_list.getisd_code());
        containerLay.addView(mLayout);

    }

}
