/*
 * Shows one inventory update record passed in through the fragment arguments and loads its item
 * lines from the server. onCreateView reads the record fields from the arguments and binds them to
 * text views. It then calls listDataRequest with the stored "uniquecode" preference and the
 * transaction id. That request's callback parses the JSON reply and, on status "1", fills listData
 * and attaches an InventoryViewAdapter2 to the list view on the UI thread. Tapping the attachment
 * label opens a full-screen image dialog, and the remarks card appears only for a "Dispatch"
 * status.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.InventoryViewAdapter2;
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

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class StoreUpdateInventoryView2Fragment extends Fragment {
  /**
   * Keys under which newInstance stores its two strings, read back in onCreate.
   */
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  private String mParam1;
  private String mParam2;
  private Context mCtx;
  private View rootView;
  /**
   * Shared by both dialog methods; each call replaces the previous dialog reference, and the back
   * handlers dismiss whichever dialog is stored here when tapped.
   */
  private Dialog mDialog;
  private AddFragmentCallBack mListener;
  FloatingActionButton mAttachmentmenu;
  TextView mRequestDateTextView, mRetailerCodeTextView, mTransactionIdTextView, mPurchaseOrderNoTextView, mPurchaseOrderValueTextView, mStatusTextView, mImageUrlTextView;
  String mRequestDate, mRetailerCode, mTransactionId, mImageUrl, mStatus;
  String mPurchaseOrderNo;
  String mPurchaseOrderDate;
  String mPurchaseOrderValue;
  Button mDispatchButton;
  CardView mRemarksCard;
  EditText mRemarksEditText;

  ListView listView;
  InventoryViewAdapter2 adapter;
  /**
   * Reused across responses and handed to each new adapter, so it must be cleared before every
   * refill.
   */
  ArrayList<IndentFormViewListModel> listData = new ArrayList<>();

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Stores only param1 and param2; the record fields read in onCreateView ("requestDate", "status"
   * and the rest) must be added to the same arguments bundle by the caller.
   */
  public static StoreUpdateInventoryView2Fragment newInstance(String param1, String param2) {
    StoreUpdateInventoryView2Fragment fragment = new StoreUpdateInventoryView2Fragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  public StoreUpdateInventoryView2Fragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Enables the options menu callbacks below, which only delegate to the superclass.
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
    // The inflated view is cached in rootView, so only the first call reads arguments, binds views
    // and fires the network request; later calls return the same view unchanged.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_update_inventory_view2, container, false);
      Bundle oldBundle = this.getArguments();
      // The arguments are expected to carry a "status" string, because it is compared below
      // without a null check.
      if (oldBundle != null) {
        mRequestDate = oldBundle.getString("requestDate");
        mRetailerCode = oldBundle.getString("retailerCode");
        mTransactionId = oldBundle.getString("transactionId");
        mPurchaseOrderNo = oldBundle.getString("purchaseOrderNo");
        mPurchaseOrderDate = oldBundle.getString("purchaseOrderDate");
        mPurchaseOrderValue = oldBundle.getString("purchaseOrderValue");
        mImageUrl = oldBundle.getString("imageUrl");
        mStatus = oldBundle.getString("status");
      }
      // Goes back by popping the back stack of MainActivity.context, which the cast requires to be
      // a MainActivity.
      ImageView back = rootView.findViewById(R.id.bac);
      back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((MainActivity) (MainActivity.context)).getSupportFragmentManager().popBackStack();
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

      // Reads mImageUrl when tapped and passes it to the image dialog.
      mImageUrlTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showImageUrlDialog(mImageUrl);
        }
      });
      listView = rootView.findViewById(R.id.dialog_indentform_list);

      // rso_code ,tran_id
      listDataRequest(PreferenceConfigration.getPreference("uniquecode"), mTransactionId);

      // The comparison ignores case, so "dispatch" or "DISPATCH" also shows the remarks card; any
      // other status hides it.
      if (mStatus.equalsIgnoreCase("Dispatch")) {
        mRemarksCard.setVisibility(View.VISIBLE);
        String mRemarks = mRemarksEditText.getText().toString();
        mDispatchButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          }
        });
      } else {
        mRemarksCard.setVisibility(View.GONE);
      }

      // These texts are set right away, while the item list fills in later when the asynchronous
      // response arrives.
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
    // Fails fast if the host activity does not implement AddFragmentCallBack; the reference is
    // cleared again in onDetach.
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
   * Opens a titleless dialog that fills the screen with the light theme and ignores outside
   * touches. It is shown before Glide starts loading, so the progress placeholder stays visible
   * until the image arrives. The back icon dismisses it.
   */
  public void showImageUrlDialog(String mImage) {
    mCtx = getActivity();
    mDialog = new Dialog(mCtx, android.R.style.Theme_Light);
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mDialog.setContentView(R.layout.dialog_indentform_imageviewer);
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
    ImageView back = mDialog.findViewById(R.id.imageviewer_back_img);
    ImageView imageView = mDialog.findViewById(R.id.iv_image);
    mDialog.show();
    Glide.with(getActivity()).load(mImage).placeholder(R.drawable.progress_animation).into(imageView);

    back.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        mDialog.dismiss();
      }
    });
  }

  //indent viewer list dialog
  public void viewListItemDialog(String rsoCode, String transactionId) {
    // Builds a full-screen list dialog and reassigns the listView field to the dialog's list, so
    // any later listDataRequest response binds its adapter there instead of to the fragment's
    // list.
    mCtx = getActivity();
    mDialog = new Dialog(mCtx, android.R.style.Theme_Light);
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mDialog.setContentView(R.layout.dialog_indentform_viewer_list);
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
    ImageView back = mDialog.findViewById(R.id.dialog_indentform_viewerlist_back_img);
    listView = mDialog.findViewById(R.id.dialog_indentform_list);
    mDialog.show();

    back.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        mDialog.dismiss();
      }
    });
  }

  /**
   * Sends the retailer code, transaction id, token and device value as one JSON object, such as
   * {"rso_code":..., "tran_id":..., "token":..., "device":...}, and handles the reply on the
   * callback thread.
   */
  private void listDataRequest(final String rsoCode, final String transactionId) {

    JSONStringer jsonText = null;
    try {
      jsonText = new JSONStringer()
          .object()
          .key("rso_code").value(rsoCode)
          .key("tran_id").value(transactionId)
          .key("token").value(UtilityMethods.tokenValue())
          .key("device").value(PreferenceConfigration.getPreference("device").toString())
          .endObject();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // If the JSON could not be built, jsonText stays null and no request is sent.
    if (jsonText == null)
      return;

    // The callback's onFailure has an empty body, so a network error leaves the list empty and
    // shows no message.
    HitRequest.forJsonOnly("https://rso-portal.example/api/rso/update_inventory_detail.php", jsonText.toString(), new HitRequestCallBack() {
      @Override
      public void onFailure(Request request, IOException e) {

      }

      @Override
      public void onResponse(String response) {
        // A null or empty reply is ignored.
        if (response != null && !response.isEmpty()) {
          try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws if "status" or "message" is missing; the outer catch only prints
            // the exception, so nothing is shown.
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("message");

            // Status "0" shows the server message as a snackbar, posted to the UI thread through
            // MainActivity.context.
            if (status.equals("0")) {
              ((Activity) (MainActivity.context)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  UtilityMethods.ShowSnackBarNotification(msg);
                }
              });
            } else if (status.equals("1")) {
              // Clearing first keeps a repeated response from duplicating rows.
              listData.clear();
              // If "data" is not a JSON array, the cast throws and is caught by the outer handler,
              // leaving the list empty.
              JSONArray jsonArrayData = (JSONArray) jsonObject.get("data");
              if (jsonArrayData != null && !jsonArrayData.equals("")) {
                for (int i = 0; i < jsonArrayData.length(); i++) {
                  final JSONObject jsonObjectDetail = jsonArrayData.getJSONObject(i);
                  IndentFormViewListModel listModel = new IndentFormViewListModel();
                  listModel.setModel(jsonObjectDetail.getString("model"));
                  listModel.setQty(jsonObjectDetail.getString("quantity"));
                  // The reply supplies only model and quantity, so price and value are set to
                  // empty strings. For example, {"model":"A1","quantity":"3"} becomes a row
                  // showing quantity "3" with blank price and value.
                  listModel.setPrice("");
                  listModel.setValue("");
                  listData.add(listModel);
                }
              }
              ((Activity) (MainActivity.context)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    adapter = new InventoryViewAdapter2(getActivity(), listData);
                    if (adapter != null) {
                      listView.setAdapter(adapter);
                      adapter.notifyDataSetChanged();
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              });
            } else if (status.equals("2")) {
              // Status "2" carries its message in the "data" field rather than in "message".
              UtilityMethods.ShowSnackBarNotification(jsonObject.getString("data"));
            } else if (status.equals("-1")) {
              // Status "-1" passes the server message to UtilityMethods.requestDialog on the UI
              // thread.
              final String restartAppMsg = jsonObject.getString("message");
              ((Activity) (MainActivity.context)).runOnUiThread(new Runnable() {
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
        }
      }
    });
  }
}
