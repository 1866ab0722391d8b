/*
 * Shows the minutes-of-meeting (MOM) entries for one store visit and lets the user add a new MOM
 * or send a "no update" remark instead. onCreate copies the store, transaction and action
 * arguments into static fields, and every request body is built from those fields. onCreateView
 * inflates the layout once, wires the back button, the remarks dialog and the proceed button, and
 * starts getMoms. The action value picks which pair of add/get endpoints is used ("storelist" or
 * "beatlist"). A successful add or no-update sets StoreVisitFragment.mom_status to "1" and pops
 * the back stack; UI changes from network callbacks are posted through runOnUiThread on
 * MainActivity.context.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.MomAdapter;
import com.ixdadex.triad.rsobaseomron.dialog.DialogRemarks;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.MomModel;
import com.ixdadex.triad.rsobaseomron.model.PJPmodel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StoreAddMom extends Fragment {

    private ListView listView;
    private MomAdapter adapter1;
    private FrameLayout loaderLayout;
    private CircularProgressView loader;
    private PJPmodel.Beat_isd_list[] beat_isd_lists;
    /**
     * Static, so every instance shares one list; getMoms clears and refills it, and the MomAdapter
     * is built over this same list object.
     */
    public static ArrayList<HashMap<String, String>> momList = new ArrayList<>();

    /**
     * Static and filled only in onCreate when arguments exist, so an instance created without
     * arguments reuses the values left by an earlier instance, or null if none was set.
     */
    public static String storeId, unique_tran_id, transactionId, storeName, action;
    Button proceed;
    View view;
    DialogRemarks dialogRemarks;
    PJPmodel pjPmodel;
    ImageView bac;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Argument keys map as "s2" to storeId, "s3" to storeName and "s4" to transactionId; the
        // rest keep their own names.
        if (getArguments() != null) {
            storeId = getArguments().getString("s2");
            storeName = getArguments().getString("s3");
            transactionId = getArguments().getString("s4");
            unique_tran_id = getArguments().getString("unique_tran_id");
            action = getArguments().getString("action");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is cached, so when the fragment comes back from the back stack the same view,
        // listeners and list are returned and getMoms is not run again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_audit_newmom, container, false);
            listView = view.findViewById(R.id.listview);
            proceed = view.findViewById(R.id.proceed);
            loaderLayout = view.findViewById(R.id.loader_layout);
            loader = view.findViewById(R.id.progress_view);
            final EditText editText = view.findViewById(R.id.mom_et);
            bac=view.findViewById(R.id.bac);
            // Going back pops the fragment manager of the activity held in MainActivity.context
            // rather than this fragment's own manager.
            bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();

                }
            });
            TextView no_up = view.findViewById(R.id.no_up);

            no_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The left button only dismisses the dialog; the right button sends the typed
                    // remarks through apiNoUpdate.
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
                            // Only a truly empty field is refused; remarks made of spaces pass
                            // this check and are sent.
                            if (!dialogRemarks.et_remarks.getText().toString().isEmpty())
                                apiNoUpdate(dialogRemarks.et_remarks.getText().toString());
                            else
                                Toast.makeText(MainActivity.context, "Provide remarks", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // Loads existing entries once, when the view is first inflated.
            getMoms();
            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty field shows a toast and sends nothing; any other text, including
                    // spaces, goes to addingMom.
                    if (!editText.getText().toString().equals("")) {
                        addingMom(editText.getText().toString());
                    } else {
                        Toast.makeText(MainActivity.context, "Enter MOM", Toast.LENGTH_LONG).show();

                    }
                }
            });
        }
        return view;
    }

    /**
     * Posts one new MOM text for the current store and transaction, showing the loader in place of
     * the proceed button until the server answers.
     */
    private void addingMom(String mom) {
        String url = "";
        // Any action other than these two leaves url as an empty string.
        if (action.equals("storelist")) {
            url = "https://api.example/api/rso/beat_add_mom.php";
        } else if (action.equals("beatlist")) {
            url = ("https://api.example/api/rso/beat_add_mom_pjp.php");
        }
        JSONStringer js = null;
        try {
            String ucode = PreferenceConfigration.getPreference("uniquecode");
            // The body carries the user code and device from preferences, the MOM text, the
            // transaction and unique transaction ids, the store id and a token from
            // UtilityMethods.
            js = new JSONStringer().object().
                    key("rso_code").value(ucode).
                    key("mom").value(mom).
                    key("beatplan_id").value(transactionId).
                    key("unique_tran_id").value(unique_tran_id).
                    key("retailer_id").value(storeId).
                    key("device").value(PreferenceConfigration.getPreference("device")).key("token").
                            value(UtilityMethods.tokenValue()).
                    endObject();


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // js stays null only when building the JSON threw, and then nothing is sent and the
        // proceed button stays visible.
        if (js == null) return;
        // Hiding proceed while the request runs stops a second submit of the same MOM; each
        // callback path below shows it again.
        proceed.setVisibility(View.GONE);
        loaderLayout.setVisibility(View.VISIBLE);
        loader.startAnimation();

        HitRequest.forJsonOnly(url, js.toString(), new HitRequestCallBack() {

            @Override
            public void onFailure(Request request, IOException e) {
                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        proceed.setVisibility(View.VISIBLE);
                        loader.stopAnimation();
                        loaderLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                try {
                    // If the body is not JSON or has no "status", the exception lands in the catch
                    // below, which still restores the button and loader.
                    JSONObject object1 = new JSONObject(response);
                    final String status = object1.getString("status");
                    ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            proceed.setVisibility(View.VISIBLE);
                            loader.stopAnimation();
                            loaderLayout.setVisibility(View.GONE);
                        }
                    });

                    // Only status "2" counts as success here; every other value shows the failure
                    // snackbar and keeps the user on this screen.
                    if (status.equals("2")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification("MOM submitted successfully");
                            }
                        });
                        // Marks the MOM step as done for StoreVisitFragment before leaving this
                        // screen.
                        StoreVisitFragment.mom_status = "1";
                        ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                    } else {
                        UtilityMethods.ShowSnackBarNotification("MOM submission failed");
                    }
                } catch (Exception e) {

                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            proceed.setVisibility(View.VISIBLE);
                            loader.stopAnimation();
                            loaderLayout.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });

    }


    /**
     * Fetches the MOM entries already saved for this store and transaction, using the same
     * action-based endpoint choice and request fields as addingMom without the MOM text.
     */
    void getMoms() {
        String url = "";
        if (action.equals("storelist")) {
            url = ("https://api.example/api/rso/beat_get_mom.php");
        } else if (action.equals("beatlist")) {
            url = ("https://api.example/api/rso/beat_get_mom_pjp.php");
        }
        JSONStringer js = null;
        try {
            js = new JSONStringer().object().
                    key("rso_code").value(PreferenceConfigration.getPreference("uniquecode")).
                    key("beatplan_id").value(transactionId).
                    key("unique_tran_id").value(unique_tran_id).
                    key("retailer_id").value(storeId).
                    key("device").value(PreferenceConfigration.getPreference("device")).key("token").
                            value(UtilityMethods.tokenValue()).
                    endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No request is made if the body could not be built, so the list keeps whatever it held
        // before.
        if (js == null) return;


        HitRequest.forJsonOnly(url, js.toString(), new HitRequestCallBack() {

            @Override
            public void onFailure(Request request, IOException e) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (Exception e1) {

                }
            }

            @Override
            public void onResponse(final String result) {
                try {
                    // An empty or missing body leaves the list as it is and shows nothing.
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    // Gson maps the whole response onto MomModel, so status, message and the data
                    // array are read from that object.
                    Gson gson = new Gson();
                    final MomModel momModel = gson.fromJson(result, new TypeToken<MomModel>() {
                    }.getType());

                    String status = momModel.getStatus();
                    final String msg = momModel.getMessage();
                    // Status "1" fills the list and "0" shows the server message; any other status
                    // does nothing, and a null status throws inside the switch and is caught and
                    // printed below.
                    switch (status) {
                        case "1":

                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // When data is null the user sees "No Data Found".
                                    if (momModel.getData() != null && !momModel.getData().equals("")) {
                                        MomModel.Data[] data = momModel.getData();
                                        // A non-empty array whose first element is null leaves the
                                        // list unchanged and shows no message.
                                        if (data != null && data.length > 0 && data[0] != null) {
                                            // momList is cleared before UtilityMethods.Mom_List
                                            // fills it from data, so entries never pile up across
                                            // loads.
                                            momList.clear();
                                            UtilityMethods.Mom_List(momList, data);
                                            // The adapter is created and bound only on the first
                                            // successful load and reuses momList afterwards.
                                            if (adapter1 == null) {
                                                adapter1 = new MomAdapter(MainActivity.context, momList);
                                                listView.setAdapter(adapter1);
                                            }
                                        }
                                    } else {
                                        Toast.makeText(MainActivity.context, "No Data Found", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });
                            break;
                        case "0":

                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UtilityMethods.ShowSnackBarNotification(msg);
                                }
                            });
                            break;

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Sends the user's remarks with type "mom" to record that no MOM update is given for this
     * store; status "2" marks the step done and leaves the screen, and "0" shows the server
     * message and closes the dialog.
     */
    private void apiNoUpdate(String remarks) {
        JSONStringer js = null;
        try {
            String ucode = PreferenceConfigration.getPreference("uniquecode");
            js = new JSONStringer().object().
                    key("rso_code").value(ucode).
                    key("beatplan_id").value(transactionId).
                    key("unique_tran_id").value(unique_tran_id).
                    key("retailer_id").value(storeId).
                    key("device").value(PreferenceConfigration.getPreference("device")).key("token").
                            value(UtilityMethods.tokenValue()).
                    key("remarks").value(remarks).key("type").value("mom").
                    endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HitRequest.forJsonOnly("https://api.example/api/rso/no_updation.php", js.toString(), new HitRequestCallBack() {


            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    final String status = object.getString("status");
                    final String msg = object.getString("message");

                    // On "2" both the server message and the mom_status flag are set before the
                    // back stack is popped, so StoreVisitFragment sees the step as done.
                    if (status.equals("2")) {
                        StoreVisitFragment.mom_status = "1";
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                                dialogRemarks.dismiss();
                            }
                        });
                        ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();

                    } else if (status.equals("0")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The message is read again from the raw result here; it is
                                    // the same "message" field stored in msg above.
                                    UtilityMethods.ShowSnackBarNotification(new JSONObject(result).getString("message"));
                                    dialogRemarks.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network failure does nothing, so the remarks dialog stays open with the typed text
            // and the user can press Update again.
            @Override
            public void onFailure(Request request, IOException e) {

            }
        });

    }


}
