/*
 * Shows the details of one indent (stock reorder) transaction and loads its item lines from the
 * server. onCreateView reads the transaction fields from the fragment arguments, fills the header
 * views and shows the scheme row only when a scheme id is present. It shows the remarks card only
 * for a Dispatch status and opens the attachment in a full-screen Glide image dialog.
 * listDataRequest posts the rso code, transaction ids, token and device as JSON to the endpoint
 * chosen by action. On status 1 it rebuilds listData and binds it to listView on the UI thread.
 * The shared mDialog and listView fields are reassigned by the dialog methods.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.IndentFormViewListAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.IndentFormViewListModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link IndentFormViewerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IndentFormViewerFragment extends Fragment {
    /**
     * Slab name and id default to empty and are overwritten from the arguments, so they may become
     * null if those keys are missing.
     */
    String slab_name = "";
    String slab_id = "";
    /**
     * Decides which endpoint listDataRequest posts to, so it must be set in the arguments before
     * the view is created.
     */
    String action;
    LinearLayout scheme_lay;
    TextView scheme_id;
    /**
     * Scheme id from the arguments; when it is non-empty the scheme row is shown, so the arguments
     * are expected to carry this key.
     */
    String sch_id = "";

    String sch_name = "";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Holds the host activity between onAttach and onDetach, cleared on detach so the activity is
     * not kept after the fragment leaves it.
     */
    private AddFragmentCallBack mListener;
    private Context mCtx;
    /**
     * Cached root view, so a fragment coming back from the back stack returns the same view
     * instead of rebuilding it.
     */
    private View rootView;

    CardView mRemarksCard;
    EditText mRemarksEditText;
    Button mDispatchButton;
    TextView mRequestDateTextView, mRetailerCodeTextView, mTransactionIdTextView, mPurchaseOrderNoTextView, mStatusTextView, mPurchaseOrderValueTextView, mImageUrlTextView;
    FloatingActionButton mAttachmentmenu;

    String mRequestDate, mRetailerCode, mTransactionId, mPurchaseOrderNo, mPurchaseOrderDate, mPurchaseOrderValue, mImageUrl, mStatus;
    /**
     * Shared by both dialog methods; each back button dismisses whichever dialog this field refers
     * to when clicked.
     */
    private Dialog mDialog;
    /**
     * Target of the item list adapter; viewListItemDialog repoints it at the dialog's list, so a
     * later response binds there.
     */
    ListView listView;
    IndentFormViewListAdapter adapter;
    /**
     * Item rows built from the server response; cleared and refilled on each status 1 reply, then
     * passed to the adapter.
     */
    ArrayList<IndentFormViewListModel> listData = new ArrayList<>();
    /**
     * Sent with the transaction id in the detail request to identify this transaction.
     */
    String unique_tran_id;

    public IndentFormViewerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IndentFormViewerFragment.
     */
    public static IndentFormViewerFragment newInstance(String param1, String param2) {

        // Stores only the two param keys, while the detail fields read in onCreateView come from
        // other argument keys the caller must add.
        IndentFormViewerFragment fragment = new IndentFormViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the fragment take part in the host's options menu, though the menu callbacks here
        // only defer to the superclass.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mCtx = getActivity();
        // Inflation, argument reading and the list request happen only on the first call, so the
        // server is queried once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_indent_form_viewer, container, false);
            // Each detail field is read by its own key; any key missing from the bundle leaves
            // that field null.
            if (getArguments() != null) {
                mRequestDate = getArguments().getString("requestDate");
                mRetailerCode = getArguments().getString("retailerCode");
                mTransactionId = getArguments().getString("transactionId");
                mPurchaseOrderNo = getArguments().getString("purchaseOrderNo");
                mPurchaseOrderDate = getArguments().getString("purchaseOrderDate");
                mPurchaseOrderValue = getArguments().getString("purchaseOrderValue");
                mImageUrl = (getArguments().getString("imageUrl"));
                mStatus = getArguments().getString("status");
                sch_id = getArguments().getString("sch_id");
                sch_name = getArguments().getString("sch_name");
                slab_id = getArguments().getString("slab_id");
                slab_name = getArguments().getString("slab_name");
                unique_tran_id = getArguments().getString("unique_tran_id");
                action = getArguments().getString("action");

            }


            ImageView button = rootView.findViewById(R.id.bac);
            // The back image pops the activity's fragment back stack through the static
            // MainActivity.context rather than this fragment's own manager.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });

            mImageUrlTextView = rootView.findViewById(R.id.indent_viewer_attachment);
            mRequestDateTextView = rootView.findViewById(R.id.indent_viewer_request_date);
            mRetailerCodeTextView = rootView.findViewById(R.id.indent_viewer_retailer_code);
            mTransactionIdTextView = rootView.findViewById(R.id.indent_viewer_transaction_id);
            mPurchaseOrderNoTextView = rootView.findViewById(R.id.indent_viewer_product_orderno);
            mStatusTextView = rootView.findViewById(R.id.viewer_purchase_status_tv);
            mPurchaseOrderValueTextView = rootView.findViewById(R.id.indent_viewer_product_value);
            mRemarksCard = rootView.findViewById(R.id.indent_viewer_remarks_cardview);
            mRemarksEditText = rootView.findViewById(R.id.indent_viewer_remarks_edt);
            mDispatchButton = rootView.findViewById(R.id.indent_viewer_confirm_package);
            scheme_id = rootView.findViewById(R.id.scheme_id);
            scheme_lay = rootView.findViewById(R.id.scheme_lay);



            // Hides the scheme row when there is no scheme id; otherwise it shows the name and
            // slab.
            if (sch_id.isEmpty()) {
                scheme_lay.setVisibility(View.GONE);
            } else {
                // For example, sch_name "Gold" and slab_name "Tier 2" display as "Gold (Tier 2)".
                scheme_id.setText(sch_name + " (" + slab_name + ")");
                scheme_lay.setVisibility(View.VISIBLE);
            }
            // Tapping the attachment text opens the stored image URL in a full-screen viewer.
            mImageUrlTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageUrlDialog(mImageUrl);
                }
            });

            listView = rootView.findViewById(R.id.dialog_indentform_list);
            // Fires the detail request with the stored unique code as rso code, and the list is
            // filled asynchronously when the reply arrives.
            listDataRequest(PreferenceConfigration.getPreference("uniquecode"), mTransactionId);


            // The comparison ignores case, so "dispatch" or "DISPATCH" also shows the remarks
            // card; mStatus must be present in the arguments.
            if (mStatus.equalsIgnoreCase("Dispatch")) {
                mRemarksCard.setVisibility(View.VISIBLE);
                String remarks = mRemarksEditText.getText().toString();
                mDispatchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                mRemarksCard.setVisibility(View.GONE);
            }
            // Header text views are filled straight from the argument strings with no formatting.
            mRequestDateTextView.setText(mRequestDate);
            mRetailerCodeTextView.setText(mRetailerCode);
            mTransactionIdTextView.setText(mTransactionId);
            mPurchaseOrderNoTextView.setText(mPurchaseOrderNo);
            mStatusTextView.setText(mStatus);
            mPurchaseOrderValueTextView.setText(mPurchaseOrderValue);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AddFragmentCallBack, or attaching throws at once.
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
     * Builds a new full-screen, untitled dialog on each call and stores it in mDialog, replacing
     * any earlier reference.
     */
    public void showImageUrlDialog(String mImagePath) {

        mCtx = getActivity();
        mDialog = new Dialog(mCtx, android.R.style.Theme_Light);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_indentform_imageviewer);
        // Touches outside do not close it, so the back image is the intended way to dismiss.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        ImageView backImage = mDialog.findViewById(R.id.imageviewer_back_img);
        ImageView image = mDialog.findViewById(R.id.iv_image);

        mDialog.show();

        // Glide loads the image after the dialog is shown and shows the progress animation
        // placeholder until the load completes.
        Glide.with(getActivity())
                .load(mImagePath)
                .placeholder(R.drawable.progress_animation)
                .into(image);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * Opens a full-screen dialog holding a list and points listView at it; neither argument is
     * used in the body.
     */
    public void viewListItemDialog(String imageUrl, String imagePath) {

        mCtx = getActivity();
        mDialog = new Dialog(mCtx, android.R.style.Theme_Light);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_indentform_viewer_list);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        ImageView backImage = mDialog.findViewById(R.id.dialog_indentform_viewerlist_back_img);
        listView = mDialog.findViewById(R.id.dialog_indentform_list);

        mDialog.show();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    private void listDataRequest(String rsoCode, String tranId) {
        // Only store and beat lists have a detail endpoint; other actions post to an empty URL
        String post_url = "";

        // Both recognised actions pick the same detail endpoint; string equals means the match is
        // case-sensitive.
        if (action.equals("storelist")) {
            post_url = "https://loyalty-portal.example/api/rso/stock_reorder_detail.php";
        } else if (action.equals("beatlist")) {
            post_url = "https://loyalty-portal.example/api/rso/stock_reorder_detail.php";
        }


        // The body carries five keys: rso_code, tran_id, unique_tran_id, token and device.
        JSONStringer postData = null;
        try {
            postData = new JSONStringer().object()
                    .key("rso_code").value(rsoCode)
                    .key("tran_id").value(tranId)
                    .key("unique_tran_id").value(unique_tran_id)
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device").toString())
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postData is null only when building the JSON threw, and in that case no request is sent.
        if (postData == null) {
            return;
        }

        // The callback parses the reply as a JSON object with status and message fields and
        // branches on the status string.
        HitRequest.forJsonOnly(post_url, postData.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(String data) {
                try {
                    if (data != null && !data.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(data);
                        // Both status and message must exist in every reply; a missing one throws
                        // into the outer catch and nothing is shown.
                        final String status = jsonObject.getString("status");
                        final String msg = jsonObject.getString("message");
                        // Status 0 means failure: the server message is shown in a snackbar on the
                        // UI thread.
                        if (status.equals("0")) {
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UtilityMethods.ShowSnackBarNotification(msg);
                                }
                            });

                        } else if (status.equals("1")) {
                            // Clearing first keeps old rows from mixing with the new reply.
                            listData.clear();
                            JSONArray resultArray = (JSONArray) jsonObject.get("data");
                            if (resultArray != null && !resultArray.equals("")) {
                                // Each array element must have model, quantity, price, value and
                                // price_remarks. A missing key throws into the outer catch,
                                // leaving the list cleared or partly filled and unbound. For
                                // example, a two-element array yields two models in array order.
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject json = resultArray.getJSONObject(i);
                                    IndentFormViewListModel model = new IndentFormViewListModel();
                                    model.setModel(json.getString("model"));
                                    model.setQty(json.getString("quantity"));
                                    model.setPrice(json.getString("price"));
                                    model.setValue(json.getString("value"));
                                    model.setPrice_remarks(json.getString("price_remarks"));
                                    listData.add(model);
                                }
                            }
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {


                                        // A new adapter is built on each successful reply and set
                                        // on listView; exceptions here are caught so a failed bind
                                        // does not end the callback.
                                        adapter = new IndentFormViewListAdapter(getActivity(), listData);
                                        if (adapter != null) {
                                            listView.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        } else if (status.equals("2")) {
                            // Status 2 shows the data field as a message instead of parsing it as
                            // an array.
                            UtilityMethods.ShowSnackBarNotification(jsonObject.getString("data"));
                        } else if (status.equals("-1")) {
                            // Status -1 shows the server's message in a dialog through
                            // UtilityMethods.requestDialog on the UI thread.
                            final String restartAppMsg = jsonObject.getString("message");
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (restartAppMsg.equalsIgnoreCase(restartAppMsg)) {
                                        UtilityMethods.requestDialog(restartAppMsg);
                                    }
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A network failure leaves the list as it was and shows nothing to the user.
            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

}
