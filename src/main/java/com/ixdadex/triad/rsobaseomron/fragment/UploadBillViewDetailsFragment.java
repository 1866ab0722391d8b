/*
 * Shows the details of one uploaded bill transaction. It reads the transaction's fields from the
 * fragment arguments and fills the header text views. It then posts a JSON request keyed by
 * retailer code and transaction id, and shows the returned line items in a list through
 * UploadBillViewDetailsAdapter. Tapping the attachment text opens a full-screen image dialog
 * loaded by Picasso. The host activity must implement AddFragmentCallBack, and the network
 * callback posts all view updates back to the UI thread with runOnUiThread.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.UploadBillViewDetailsAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.BillDetailsModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.TouchImageView;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The view hierarchy is built once and kept in rootView, so the argument reads and the network
 * request happen only on the first onCreateView.
 */
public class UploadBillViewDetailsFragment extends Fragment {

    String slab_name ="", slab_id ="", sch_id ="", sch_name ="";

    LinearLayout scheme_lay;
    FloatingActionButton mAttachmentmenu;

    private AddFragmentCallBack mListener;
    private View rootView;
    private Context mCtx;
    private Dialog mDialog;

    /**
     * These keys are the only ones newInstance writes. onCreateView reads the detail fields under
     * other keys ("date", "retailer_code", "txn_id" and so on), so a caller that wants a filled
     * screen must put those keys in the arguments bundle itself.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds the attachment image URL from the "image" argument. The attachment click handler opens
     * the dialog only when this is non-null and non-empty.
     */
    String image ;

    private String mParam1;
    private String mParam2;

    CardView mRemarksCard;

    EditText mRemarksEditText;

    Button mDispatchButton;

    String mRequestDate;
    String mRetailerCode;
    String mTransactionId;
    String mPurchaseOrderDate;
    String mPurchaseOrderValue;
    String mImageUrl;
    String mStatus;

    TextView mRequestDateTextView,tv_retailer ,tv_status, tv_remarks, tv_verify_date;
    TextView mRetailerCodeTextView;
    TextView mTransactionIdTextView;
    TextView mStatusTextView;
    TextView mPurchaseOrderValueTextView;
    TextView mImageUrlTextView;

    String action;
    String ad_code;
    String ad_email;
    String ad_name;
    String remarks;
    String total_value;
    String verify_date;
    String req_date,retailer_name,retailer_code,unique_tran_id;
    String device_info;
    String id;
   String date,timestamp,stock_reorder_tran_id,status;


    ListView listView;

    /**
     * Replaced with a new instance on every status "1" response rather than refilled.
     */
    UploadBillViewDetailsAdapter adapter;
    ArrayList<BillDetailsModel>listData=new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Stores the two strings under ARG_PARAM1 and ARG_PARAM2 and attaches them as arguments, which
     * onCreate reads back into mParam1 and mParam2.
     */
    public static UploadBillViewDetailsFragment newInstance(String param1, String param2) {
        UploadBillViewDetailsFragment fragment = new UploadBillViewDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment receive the options menu callbacks below, which only hand off to the
        // superclass.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Refreshed on each onCreateView, even when the cached rootView is returned unchanged.
        mCtx=getActivity();

        // On later calls, such as returning from the back stack, the same view comes back as it
        // was and no second request is sent.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_upload_bill_view_details, container,
                    false);

            // Any key the caller left out makes getString return null, so that field stays null.
            Bundle bundle = getArguments();
            if (bundle!=null) {
                mRequestDate = bundle.getString("date");
                mRetailerCode = bundle.getString("retailer_code");
                retailer_name = bundle.getString("retailer_name");
                image = bundle.getString("image");
                remarks = bundle.getString("remarks");
                mStatus = bundle.getString("status");
                mTransactionId = bundle.getString("txn_id");
                verify_date = bundle.getString("status_change_date");
            }

            mImageUrlTextView =rootView.findViewById(R.id.indent_viewer_attachment);
            mRequestDateTextView =rootView.findViewById(R.id.indent_viewer_request_date);
            mRetailerCodeTextView =rootView.findViewById(R.id.indent_viewer_retailer_code);
            mTransactionIdTextView =rootView.findViewById(R.id.indent_viewer_transaction_id);
            tv_retailer =rootView.findViewById(R.id.retailer);
            tv_status =rootView.findViewById(R.id.status);
            tv_remarks =rootView.findViewById(R.id.remarks);
            tv_verify_date =rootView.findViewById(R.id.verify_date);
            mStatusTextView =rootView.findViewById(R.id.viewer_purchase_status_tv);
            mPurchaseOrderValueTextView =rootView.findViewById(R.id.indent_viewer_product_value);

            mRemarksCard =rootView.findViewById(R.id.indent_viewer_remarks_cardview);
            mRemarksEditText=rootView.findViewById(R.id.indent_viewer_remarks_edt);
            mDispatchButton=rootView.findViewById(R.id.indent_viewer_confirm_package);
            listView = rootView.findViewById(R.id.dialog_indentform_list);

            ImageView back=rootView.findViewById(R.id.bac);
            // The cast requires the static MainActivity.context to hold a MainActivity when the
            // back icon is tapped.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)MainActivity.context).onBackPressed();
                }
            });

            // This must run after the bundle is read, because the request body uses mRetailerCode
            // and mTransactionId. The transaction id is passed in the parameter named transactionId and is
            // sent as "txn_id".
            listDataRequest(PreferenceConfigration.getPreference("uniquecode"), mTransactionId);

            mRequestDateTextView.setText(mRequestDate);
            mRetailerCodeTextView.setText(mRetailerCode);
            mTransactionIdTextView.setText(mTransactionId);
            // For example, name "Asha Stores" and code "R102" give "Asha Stores (R102)". A missing
            // name is concatenated as the text "null", giving "null (R102)".
            tv_retailer.setText(retailer_name + " (" + mRetailerCode + ")");
            tv_status.setText(mStatus);
            tv_remarks.setText(remarks);
            tv_verify_date.setText(verify_date);


            mImageUrlTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a missing or empty "image" argument, so no dialog opens
                    // without a URL to load.
                    if(image != null && !image.isEmpty()) {
                        showImageUrlDialog(image);
                    }
                }
            });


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
        // Fails fast with a RuntimeException at attach time when the host does not implement
        // AddFragmentCallBack.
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
        // The listener is cleared here and set again on the next onAttach.
        mListener = null;
    }

    /**
     * Builds a new full-screen dialog on each call and keeps it in mDialog, so the back icon's
     * listener dismisses the most recent one. Touching outside does not close it. The window
     * layout is set to MATCH_PARENT after setContentView so the image can fill the screen.
     */
    public void showImageUrlDialog(String imageUrl) {
        mCtx = getActivity();
        mDialog = new Dialog(mCtx, R.style.AppTheme_NoActionBar);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_stock_reorder_view_details_image_viewer);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ImageView iv_back = mDialog.findViewById(R.id.bac);
        TouchImageView imageView = mDialog.findViewById(R.id.iv_image);

        // The dialog is shown before loading starts, and the black placeholder fills the
        // TouchImageView until Picasso delivers the bitmap.
        mDialog.show();

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.black));

        Picasso.get().load(imageUrl).placeholder(colorDrawable).into(imageView);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Sends user_id under both "uniquecode" and "rso_code", together with the retailer code, the
     * transaction id, a token from UtilityMethods.tokenValue and the stored "device" preference.
     */
    private void listDataRequest(String user_id, String transactionId) {

        JSONStringer userJson = null;
        try {
            userJson = new
                    JSONStringer().object()
                    .key("uniquecode").value(user_id)
                    .key("rso_code").value(user_id)
                    .key("retailer_code").value(mRetailerCode)
                    .key("txn_id").value(transactionId)
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device").toString())
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException while building the body leaves userJson null, and the method then
        // returns without sending anything and without telling the user.
        if (userJson == null) {
            return;
        }

        // The callback methods below update views only through runOnUiThread, so touching a view
        // directly in them would mean doing UI work off the main thread.
        HitRequest.forJsonOnly("https://loyalty.example/omronapi/rso/retailer_po_details.php", userJson.toString(), new HitRequestCallBack() {

            @Override
            public void onFailure(Request request, final IOException e) {
            }


            @Override
            public void onResponse(final String response) {

                // A null or empty body shows "Error in submission". A non-empty body is parsed and
                // handled by its status value.
                if (response != null && !response.isEmpty()) {
                    try {
                        // The whole body is parsed as one BillDetailsModel. Malformed JSON lands
                        // in the catch below and is only printed.
                        BillDetailsModel model = new Gson().fromJson(response, new TypeToken<BillDetailsModel>() {
                        }.getType());

                        // If the response has no status, status is null and the String switch
                        // throws a NullPointerException, which the outer catch prints. Nothing is
                        // shown to the user in that case.
                        String status = model.getStatus();
                        final String msg  = model.getMessage();

                        // "0" shows the server's message, "1" fills the list, "2" shows "No Data",
                        // and any other value is ignored.
                        switch (status){
                            case "0":
                                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        UtilityMethods.showToastMessage(MainActivity.context, msg);
                                    }
                                });
                                break;
                            case "1":
                                // The array is captured as final so the Runnable can pass it to
                                // the adapter on the UI thread.
                                final BillDetailsModel.Data[] list = model.getData();
                                getActivity().runOnUiThread(new Runnable()  {
                                    @Override
                                    public void run() {
                                        try {
                                            // The adapter wraps the array directly.
                                            // notifyDataSetChanged after setAdapter asks the
                                            // ListView to redraw from the new data.
                                            adapter = new UploadBillViewDetailsAdapter(MainActivity.context, list);
                                            listView.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }
                                        catch (Exception e1) {
                                            // An adapter or list failure is only printed, which
                                            // leaves the list showing nothing.
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                                break;
                            case "2":
                                getActivity().runOnUiThread(new Runnable()  {
                                    @Override
                                    public void run() {
                                        // Unlike status "0", this toast uses a fixed text rather
                                        // than the server message, and it goes through
                                        // getActivity() rather than MainActivity.context.
                                        Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            default:
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        public void run() {
                            // Shown only when the body is null or empty, not when the request
                            // itself fails, which goes to onFailure instead.
                            Toast.makeText(MainActivity.context, "Error in submission", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


}
