/*
 * Lets a user record a store's current stock. It first fetches the store's last submitted
 * inventory and shows one editable quantity row per item. The user can then add or replace items
 * picked by category and model, and can attach a photo from the gallery or camera. Finally it
 * posts the whole list with the photo, or instead posts a "no update" with remarks. Rows live in
 * the static hashMaps list, kept in step with the child views of mList, and text watchers write
 * quantity edits back into it. Store and transaction ids come from the fragment arguments and are
 * sent with every request, and most UI changes made from server callbacks are posted to the UI
 * thread through MainActivity.context.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.IndentFormItemListAdapter;
import com.ixdadex.triad.rsobaseomron.adapter.ProductItemsAdapter;
import com.ixdadex.triad.rsobaseomron.dialog.DialogRemarks;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.InventoryModel;
import com.ixdadex.triad.rsobaseomron.model.ProductTypeListModel;
import com.ixdadex.triad.rsobaseomron.model.PurchaseItemAddModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.SiliCompressor;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Implements OnClickListener only for the add-more text view; the other buttons get their own
 * anonymous listeners set up in onCreateView and bindView.
 */
public class StoreUpdateInventoryFragment extends Fragment implements View.OnClickListener {

    /**
     * ARG_PARAM1 and ARG_PARAM2 are the argument keys read into mParam1 and mParam2; the proceed
     * button also forwards the "param1" argument to the next screen.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These are static, so values set by one instance's onCreate are shared by every instance and
     * by the request methods; action decides which endpoint each request uses, with "storelist"
     * and "beatlist" mapping to different endpoints.
     */
    private static String unique_tran_id, storeId, storeName, transactionId, action;
    /**
     * Labels for the category spinner: index 0 is "Select Category" and index n is category n-1 of
     * MainActivity.categoryList.
     */
    public static ArrayList<String> listSpinnerCategory = new ArrayList<>();
    /**
     * Filled together with hashMaps by UtilityMethods.Inventory_List from the last-inventory
     * response, and cleared first each time.
     */
    public static ArrayList<HashMap<String, String>> inventoryList = new ArrayList<>();
    /**
     * The working list of inventory rows. As written here, each map holds k1 item id, k2 quantity
     * text, k3 price, k4 total, k5 the id shown in the row and k6 the category label. Entry i is
     * drawn as child i of mList, and removeViewAt(i) and addView(ll, i) rely on that order.
     */
    public static ArrayList<HashMap<String, String>> hashMaps = new ArrayList<>();
    private Spinner mItemListSpinner;
    private EditText mDate;
    private EditText mItemQty;
    private LinearLayout mList, view_stock_layout, add_stock_layout;
    private TextView mAddMoreTextView;
    private TextView mUploadPoTextView;
    Bundle b;
    LinearLayout emptyView;
    RelativeLayout bottom_ll;
    Button proceedButton, submit_inventory_bt, bt_check_update, bt_check_no_update;
    private EditText mRetailerPNo;
    String ItemId;
    String ItemQuantity;
    String ItemPrice;
    Spinner mProductSpinner;
    ArrayAdapter productListAdapter;
    IndentFormItemListAdapter mAdapter;
    private AddFragmentCallBack mListener;
    LinearLayout upload_message_ll;
    ScrollView sc_view;
    private File photoFile;
    ImageView upload_attachment;
    LinearLayout add_stock_ll, view_stock_ll, add_top, add_bottom;
    ImageButton add_stock_bt;
    TextView View_stock, tv_last_date;
    DialogRemarks dialogRemarks;
    private FrameLayout loaderLayout;
    private CircularProgressView loader;
    ProductItemsAdapter adapter;
    ArrayAdapter itemAdapter;
    /**
     * Set to hashMaps when submitting; it refers to the same list object, not a copy.
     */
    private ArrayList<HashMap<String, String>> maps;
    private View rootView;
    /**
     * mItemIdString and mItemPriceString hold the model_number and mrp of the model picked in
     * mItemListSpinner, or empty strings while the placeholder is selected; a row is only added
     * when both are non-empty.
     */
    private String mParam1, mParam2, mItemIdString = "", mItemPriceString = "";
    /**
     * Backing list of mItemListSpinner: position 0 is the "flagger" placeholder and later
     * positions are the filtered products, so a spinner position indexes this list directly.
     */
    public ArrayList<HashMap<String,String>> defaultList = new ArrayList<>();
    EditText qty;
    private ArrayList<ProductTypeListModel.Device> itemListModels = new ArrayList<>();
    /**
     * Path of the attached photo, set after a pick or a camera shot and its compression; it stays
     * empty until then and is sent as the file part on submit.
     */
    String pathOfPic = "";
    /**
     * Set to true at the start of each activity result and to false when compressing the picture
     * throws.
     */
    boolean flag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keys s2, s3 and s4 become the store id, store name and transaction id. They are only
        // read when arguments exist, so without arguments the static fields keep the values from
        // an earlier instance.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            if (getArguments() != null) {
                storeId = getArguments().getString("s2");
                storeName = getArguments().getString("s3");
                transactionId = getArguments().getString("s4");
                unique_tran_id = getArguments().getString("unique_tran_id");
                action = getArguments().getString("action");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView. When the fragment comes back from the back
        // stack, the same view, rows and listeners are reused, and none of the setup below runs
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_store_update_inventory, container, false);
            qty = rootView.findViewById(R.id.intentform_product_qty_edt);
            loaderLayout = rootView.findViewById(R.id.loader_layout);
            loader = rootView.findViewById(R.id.progress_view);
            add_stock_layout = rootView.findViewById(R.id.add_stock_layout);
            mItemListSpinner = rootView.findViewById(R.id.intentform_product_spinner);
            tv_last_date = rootView.findViewById(R.id.tv_last_date);
            proceedButton = rootView.findViewById(R.id.proceed);
            mList = rootView.findViewById(R.id.intentform_purchase_listview2);
            add_bottom = rootView.findViewById(R.id.add_bottom);
            add_top = rootView.findViewById(R.id.add_top);
            bt_check_update = rootView.findViewById(R.id.update_check);
            bt_check_no_update = rootView.findViewById(R.id.no_update_check);
            submit_inventory_bt = rootView.findViewById(R.id.submit_inventory_bt);
            emptyView = rootView.findViewById(R.id.emptyView);
            sc_view = rootView.findViewById(R.id.sc_view);

            // Choosing to update hides the choice panel and shows the add-stock form.
            bt_check_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    add_bottom.setVisibility(View.GONE);
                    add_stock_layout.setVisibility(View.VISIBLE);
                }
            });
            submit_inventory_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    indentFormRequest();
                }
            });
            // Choosing no update asks for remarks in a dialog. The right button submits only when
            // the remarks are non-empty, and apiNoUpdate reads the remarks from this same dialog
            // field.
            bt_check_no_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRemarks = new DialogRemarks(MainActivity.context, R.style.DialogShort, "Cancel", "Update");
                    dialogRemarks.show();
                    dialogRemarks.bt_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogRemarks.dismiss();
                        }
                    });
                    dialogRemarks.bt_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!dialogRemarks.et_remarks.getText().toString().isEmpty()){
                                apiNoUpdate();
                            }else{
                                Toast.makeText(MainActivity.context, "Provide remarks", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            ImageView imageView = rootView.findViewById(R.id.bac);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards this fragment's own param1, sku and pathofimage arguments, not the
                    // values typed on this screen, plus the static store and transaction ids.
                    Bundle bundle = getArguments();
                    StoreUpdateInventoryFormSubmitFragment sfs2 = new StoreUpdateInventoryFormSubmitFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("param1", bundle.getString("param1"));
                    bundle2.putString("param2", ("") );
                    bundle2.putString("sku", bundle.getString("sku"));
                    bundle2.putString("s2", storeId);
                    bundle2.putString("s3", storeName);
                    bundle2.putString("s4", transactionId);
                    bundle2.putString("unique_tran_id", unique_tran_id);
                    bundle2.putString("pathofimage", bundle.getString("pathofimage"));
                    sfs2.setArguments(bundle2);
                    ((MainActivity) MainActivity.context).replaceFragment(sfs2, true, "Submit2", "Submit2");
                }
            });


            // Rebuilt for each fresh view. For a categoryList of two entries this gives ["Select
            // Category", first, second]; with an empty categoryList no placeholder is added and
            // the list stays empty.
            listSpinnerCategory.clear();
            for (int i = 0; i < MainActivity.categoryList.size(); i++) {
                if (i == 0)
                    listSpinnerCategory.add("Select Category");
                listSpinnerCategory.add(MainActivity.categoryList.get(i).get("category_name"));
            }

            // Rows from an earlier visit are dropped here because hashMaps is static and would
            // otherwise still hold them.
            if (hashMaps.size() > 0) {
                hashMaps.clear();
            }
            AddProductSpinner();
            bindView();
            // hashMaps was cleared just above, so this check always passes and the last inventory
            // is fetched each time the view is built.
            if (hashMaps.size() == 0){
                apiLastInventory();
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only the add-more id has a case; other views given this listener fall through with no
        // action.
        switch (view.getId()) {
            case R.id.indentform_addmore_tv:
                addMoreRequest();
                break;
        }
    }

    /**
     * Draws a row for the newest entry only, so it is meant to be called right after an append to
     * hashMaps. temp is that entry's index and stays fixed for the life of the row's watcher.
     */
    private void addInList() {
        final int temp = hashMaps.size() - 1;
        LayoutInflater anInflater = ((Activity) MainActivity.context).getLayoutInflater();
        LinearLayout ll = (LinearLayout) anInflater.inflate(R.layout.order_list_item_with_edittext, null);
        TextView itemId = ll.findViewById(R.id.purchase_item_id);
        EditText itemQty = ll.findViewById(R.id.purchase_item_qty);
        TextView itemName = ll.findViewById(R.id.category_name);
        ItemId = hashMaps.get(temp).get("k5");
        ItemQuantity = hashMaps.get(temp).get("k2");
        ItemPrice = hashMaps.get(temp).get("k3");
        itemId.setText(ItemId);
        itemQty.setText(ItemQuantity);
        itemName.setText(hashMaps.get(temp).get("k6"));
        itemQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke replaces entry temp with a new map. The map keeps k1, k3, k4, k5
                // and k6 and stores the raw text as k2, so an emptied field stores "" and k4 is
                // carried over unchanged rather than recomputed from the new quantity.
                HashMap<String, String> map = new HashMap<>();
                map.put("k1", hashMaps.get(temp).get("k1"));
                map.put("k2", String.valueOf(charSequence));
                map.put("k3", hashMaps.get(temp).get("k3"));
                map.put("k4", hashMaps.get(temp).get("k4"));
                map.put("k5", hashMaps.get(temp).get("k5"));
                map.put("k6", hashMaps.get(temp).get("k6"));

                hashMaps.set(temp, map);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mList.addView(ll);
    }

    /**
     * Asks the server for the store's most recent inventory and, on success, fills inventoryList
     * and hashMaps and draws the rows. It reads action, so it needs onCreate to have set it.
     */
    private void apiLastInventory() {
        String URL = "", token, Uniquecode, device;
        // Any action other than the two known values leaves URL empty.
        if (action.equals("storelist"))
            URL = "https://loyalty-api.example/rso/recent_update_inventory.php";
        else if (action.equals("beatlist"))
            URL = "https://loyalty-api.example/rso/recent_update_inventory_pjp.php";
        JSONStringer jsonStringer = null;
        // The body carries the user's code, the session token, the store id and the device, taken
        // from preferences. If building it throws, jsonStringer stays null and the return below
        // skips the request.
        try {
            Uniquecode = PreferenceConfigration.getPreference("uniquecode");
            token = UtilityMethods.tokenValue();
            device = PreferenceConfigration.getPreference("device");
            jsonStringer = new JSONStringer().object()
                    .key("rso_code").value(Uniquecode)
                    .key("token").value(token)
                    .key("store_id").value(storeId)
                    .key("device").value(device)
                    .endObject();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonStringer == null) return;
        HitRequest.forJsonOnly(URL, jsonStringer.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    final InventoryModel inventoryModel;
                    Gson gson = new Gson();
                    // The response is parsed with Gson into InventoryModel, and status selects the
                    // branch: "-1" does nothing visible, "0" shows the server message and the
                    // empty view, and "1" loads the rows. A parse error or a null status is caught
                    // and only logged.
                    inventoryModel = gson.fromJson(response, new TypeToken<InventoryModel>() {
                    }.getType());

                    String status = inventoryModel.getStatus();
                    final String msg = inventoryModel.getMessage();

                    if (status.equals("-1")){
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    else if (status.equalsIgnoreCase("0")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        });
                    } else if (status.equalsIgnoreCase("1")) {
                        InventoryModel.Data data = inventoryModel.getData();
                        final InventoryModel.Data.Subdata[] subdata = data.getSubdata();

                        // Rows load only when subdata has an element and the first one is
                        // non-null; an empty array throws on subdata[0] and lands in the catch
                        // below. Both lists are cleared before being refilled, so a repeated
                        // response does not duplicate entries.
                        if ((subdata != null) && (subdata[0] != null)) {
                            inventoryList.clear();
                            hashMaps.clear();
                            UtilityMethods.Inventory_List(inventoryList, hashMaps, subdata);

                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The row views are built on the UI thread after hashMaps has
                                    // been filled on the callback's thread.
                                    loadLastInvetory();
                                    tv_last_date.setText("Last Updated on : "+  UtilityMethods.parseDateTimeToddMMMyyyy(inventoryModel.getData().getSystem_req_date()));
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws one row per hashMaps entry in order, so child i of mList belongs to entry i, and each
     * row's watcher writes edits back to entry i the same way addInList does. The empty view and
     * the submit button are toggled inside the loop, so with an empty hashMaps neither one
     * changes.
     */
    private void loadLastInvetory(){
        for (int i = 0; i < hashMaps.size(); i++) {
            LayoutInflater inflater = ((Activity) MainActivity.context).getLayoutInflater();
            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.order_list_item_with_edittext, null);
            TextView itemId = ll.findViewById(R.id.purchase_item_id);
            EditText itemQty = ll.findViewById(R.id.purchase_item_qty);
            TextView itemName = ll.findViewById(R.id.category_name);
            ItemId = hashMaps.get(i).get("k5");
            ItemQuantity = hashMaps.get(i).get("k2");
            ItemPrice = hashMaps.get(i).get("k3");
            itemId.setText(ItemId);
            itemQty.setText(ItemQuantity);
            itemName.setText(hashMaps.get(i).get("k6"));
            final int temp = i;
            mList.addView(ll);
            itemQty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("k1", hashMaps.get(temp).get("k1"));
                    map.put("k2", String.valueOf(charSequence));
                    map.put("k3", hashMaps.get(temp).get("k3"));
                    map.put("k4", hashMaps.get(temp).get("k4"));
                    map.put("k5", hashMaps.get(temp).get("k5"));
                    map.put("k6", hashMaps.get(temp).get("k6"));

                    hashMaps.set(temp, map);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            if (mList.getChildCount() != 0) {
                emptyView.setVisibility(View.GONE);
                submit_inventory_bt.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                submit_inventory_bt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the category spinner from listSpinnerCategory. Picking a real category (position above
     * 0) rebuilds defaultList as a placeholder plus the matching products and gives
     * mItemListSpinner a new adapter. Picking the placeholder clears defaultList and removes the
     * model adapter.
     */
    private void AddProductSpinner() {
        mProductSpinner = rootView.findViewById(R.id.product_spinner);
        productListAdapter = new ArrayAdapter(MainActivity.context, R.layout.spinner_basic_item, listSpinnerCategory);
        mProductSpinner.setAdapter(productListAdapter);
        mProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    defaultList.clear();
                    //Adding default item list
                    String category;
                    // The "BP Monitor" label is matched against products whose model is "BPM";
                    // every other label is used as it is.
                    if (mProductSpinner.getSelectedItem().toString().equalsIgnoreCase("BP Monitor")){
                        category = "BPM";
                    }else{
                        category = mProductSpinner.getSelectedItem().toString();
                    }
                    // Placeholder row for index 0: model_number "flagger" marks it, model reads
                    // "Select " plus the label, and the other fields are empty.
                    HashMap<String,String> map = new HashMap<>();
                    map.put("model_number","flagger");
                    map.put("model","Select " + mProductSpinner.getSelectedItem().toString());
                    map.put("color","");
                    map.put("description","");
                    map.put("mrp","");
                    map.put("in_points","");
                    map.put("out_points","");

                    // For example, if proList entries 2 and 5 have model "BPM", defaultList
                    // becomes [placeholder, entry 2, entry 5], and model spinner position 1 means
                    // proList entry 2.
                    defaultList.addAll(productFilteredList(category));
                    defaultList.add(0,map);
                    adapter = new ProductItemsAdapter(MainActivity.context, defaultList, 0, null);
                    mItemListSpinner.setAdapter(adapter);

                } else if (i == 0) {
                    defaultList.clear();
                    mItemListSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Returns new maps copying the seven fields of each product in MainActivity.proList whose
     * "model" equals category, ignoring case. Products without a model are skipped, and the result
     * follows proList order; it is empty when nothing matches.
     */
    private ArrayList<HashMap<String,String>> productFilteredList(String category) {
        ArrayList<HashMap<String,String>> itemAddedList = new ArrayList<>();
        for (int i=0;i<MainActivity.proList.size();i++){
            String model = MainActivity.proList.get(i).get("model");
            if (model!=null){
                if (model.equalsIgnoreCase(category)){
                    HashMap<String,String> map = new HashMap<>();
                    map.put("model_number", MainActivity.proList.get(i).get("model_number"));
                    map.put("model", MainActivity.proList.get(i).get("model"));
                    map.put("color", MainActivity.proList.get(i).get("color"));
                    map.put("description", MainActivity.proList.get(i).get("description"));
                    map.put("mrp", MainActivity.proList.get(i).get("mrp"));
                    map.put("in_points", MainActivity.proList.get(i).get("in_points"));
                    map.put("out_points", MainActivity.proList.get(i).get("out_points"));
                    itemAddedList.add(map);
                }
            }
        }
        return itemAddedList;
    }

    /**
     * Looks up the add-stock form views and wires their listeners; it is called once per inflated
     * view, after AddProductSpinner.
     */
    public void bindView() {
        b = new Bundle();
        mRetailerPNo = rootView.findViewById(R.id.intentform_po_number_edt);
        mItemQty = rootView.findViewById(R.id.intentform_product_qty_edt);
        mItemListSpinner = rootView.findViewById(R.id.intentform_product_spinner);
        mUploadPoTextView = rootView.findViewById(R.id.intentform_uploadpo_tv);
        mAddMoreTextView = rootView.findViewById(R.id.indentform_addmore_tv);
        ImageView imageView = rootView.findViewById(R.id.bac);
        // This replaces the listener set on the same back image in onCreateView; both pop the back
        // stack.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
            }
        });
        // Remember the selected model and its price
        mItemListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, so only later positions copy model_number and
                // mrp. defaultList.get(i) lines up because the adapter was built from defaultList.
                if (mItemListSpinner.getSelectedItemPosition() > 0) {
                    mItemIdString = defaultList.get(i).get("model_number");
                    mItemPriceString = defaultList.get(i).get("mrp");
                }
                else {
                    mItemIdString = "";
                    mItemPriceString = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //ADD UPLOAD MORE LISTENER
        mAddMoreTextView.setOnClickListener(this);
        // Both text views share this fragment's onClick, where only the add-more id is handled.
        mUploadPoTextView.setOnClickListener(this);

        add_stock_ll = rootView.findViewById(R.id.add_stock_ll);
        view_stock_ll = rootView.findViewById(R.id.view_stock_ll);
        view_stock_layout = rootView.findViewById(R.id.Screenshot);
        upload_attachment = rootView.findViewById(R.id.uplaod_purchase);
        upload_message_ll = rootView.findViewById(R.id.upload_message);
        add_stock_bt = rootView.findViewById(R.id.update_inventory_bt);

        // The two tabs swap which layout is visible and dim the inactive tab to half alpha.
        add_stock_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_stock_ll.setAlpha(1.0f);
                view_stock_ll.setAlpha(0.5f);
                add_stock_layout.setVisibility(View.VISIBLE);
                view_stock_layout.setVisibility(View.GONE);
            }
        });
        view_stock_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_stock_ll.setAlpha(1.0f);
                add_stock_ll.setAlpha(0.5f);
                view_stock_layout.setVisibility(View.VISIBLE);
                add_stock_layout.setVisibility(View.GONE);
                // In the stock view the submit button appears only when at least one row exists.
                if (mList.getChildCount() != 0) {
                    submit_inventory_bt.setVisibility(View.VISIBLE);
                } else {
                    submit_inventory_bt.setVisibility(View.GONE);
                }
            }
        });
        upload_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageUploadDialog();
            }
        });
        bottom_ll = rootView.findViewById(R.id.bottom_ll);
        View_stock = rootView.findViewById(R.id.view_stock_tv);
        View_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the stock view with the typed number, the selected category label and the
                // photo path. It goes through mListener, which is set only while the fragment is
                // attached.
                Bundle args = new Bundle();
                args.putString("param1", mRetailerPNo.getText().toString());
                args.putString("param2", "");
                args.putString("sku", mProductSpinner.getSelectedItem().toString());
                args.putString("pathofimage", pathOfPic);
                args.putString("s2", storeId);
                args.putString("s3", storeName);
                args.putString("s4", transactionId);
                args.putString("unique_tran_id", unique_tran_id);
                StoreUpdateInventoryViewStockFragment fragment = new StoreUpdateInventoryViewStockFragment();
                fragment.setArguments(args);
                mListener.replaceFragment(fragment, true, "View Stock2", "View Stock2");
            }
        });
        // hashMaps was cleared in onCreateView before this runs, so on a fresh view this does not
        // show bottom_ll.
        if (hashMaps.size() != 0) {
            bottom_ll.setVisibility(View.VISIBLE);
        }
        add_stock_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An in-place update is tried only when a model, a price and a quantity not
                // starting with "0" are set and rows already exist. Otherwise addMoreRequest runs,
                // which either appends the row or reports what is missing.
                if ((!mItemIdString.toString().isEmpty()) && (!mItemPriceString.toString().isEmpty()) && (!mItemQty.getText().toString().isEmpty()) && (!mItemQty.getText().toString().startsWith("0")) && (hashMaps != null) && (hashMaps.size() > 0)) {
                    boolean flag = false;
                    // The first row whose k1 equals the chosen model is replaced. Its quantity
                    // becomes the typed value rather than being added to the old one, the total is
                    // recomputed, and its row view is rebuilt at the same index.
                    for (int i = 0; i < hashMaps.size(); i++) {
                        String key = mItemIdString;
                        String check_hashmap = hashMaps.get(i).get("k1");
                        if (key.equals(check_hashmap)) {
                            String itemQty = mItemQty.getText().toString();
                            String id = mItemIdString;
                            String name =  mProductSpinner.getSelectedItem().toString();
                            String key1 = mItemIdString.toString();
                            String itemPrice = mItemPriceString.toString();
                            // For example, a quantity of "3" and an mrp of "1500" give a total of
                            // 4500. Both strings have to parse as int.
                            int total = (Integer.parseInt(itemQty) * Integer.parseInt(itemPrice));
                            HashMap<String, String> map = new HashMap<>();
                            map.put("k1", key1);
                            map.put("k2", itemQty);
                            map.put("k3", itemPrice);
                            map.put("k4", String.valueOf(total));
                            map.put("k5", id);
                            map.put("k6", name);
                            // Removing and then adding at i keeps the entry at the same position,
                            // matching the view replaced below.
                            hashMaps.remove(i);
                            hashMaps.add(i, map);
                            mItemQty.setText("");
                            submit_inventory_bt.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // The old row view is removed at i and the new one is inserted at i,
                            // so child i of mList stays tied to entry i.
                            mList.removeViewAt(i);
                            LayoutInflater inflater = ((Activity) MainActivity.context).getLayoutInflater();
                            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.order_list_item_with_edittext, null);
                            TextView itemIdforaddmore = ll.findViewById(R.id.purchase_item_id);
                            EditText itemQtyTextviewaddmore = ll.findViewById(R.id.purchase_item_qty);
                            TextView categoryName = ll.findViewById(R.id.category_name);
                            String itemId = hashMaps.get(i).get("k5");
                            ItemQuantity = hashMaps.get(i).get("k2");
                            String itemPrices = hashMaps.get(i).get("k3");
                            itemIdforaddmore.setText(itemId);
                            itemQtyTextviewaddmore.setText(ItemQuantity);
                            categoryName.setText(hashMaps.get(i).get("k6"));
                            final int temp = i;
                            itemQtyTextviewaddmore.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("k1", hashMaps.get(temp).get("k1"));
                                    map.put("k2", String.valueOf(charSequence));
                                    map.put("k3", hashMaps.get(temp).get("k3"));
                                    map.put("k4", hashMaps.get(temp).get("k4"));
                                    map.put("k5", hashMaps.get(temp).get("k5"));
                                    map.put("k6", hashMaps.get(temp).get("k6"));

                                    hashMaps.set(temp, map);
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                            mList.addView(ll, i);
                            // Setting i to the list size and the local flag to true end the loop
                            // after the first match.
                            i = hashMaps.size();
                            flag = true;
                        }
                        if (flag) {
                            break;
                        }
                    }
                    // An existing entry was updated in place
                    if (flag) {
                        return;
                    }
                }
                // Reached when no row matched, when the list is empty, or when one of the checks
                // above failed.
                addMoreRequest();
            }
        });
    }

    /**
     * Checks, in order, the model, the price, an empty quantity and a leading zero, and shows the
     * first failure as a snackbar. A valid entry is appended to hashMaps and drawn by addInList.
     * Any exception, such as a price that is not an int, is caught before the append and only
     * logged, so nothing is added.
     */
    private void addMoreRequest() {
        try {
            if (mItemIdString.toString().isEmpty()) {
                UtilityMethods.ShowSnackBarNotification("Please Select Model");
            } else if (mItemPriceString.toString().isEmpty()) {
                UtilityMethods.ShowSnackBarNotification("Please Select Model");
            } else {
                if (mItemQty.getText().toString().isEmpty()) {
                    UtilityMethods.ShowSnackBarNotification("Please enter Quantity");
                } else {
                    // A leading "0" rejects "0" as well as values such as "05", and the field is
                    // cleared.
                    if (!mItemQty.getText().toString().startsWith("0")) {
                        String itemIdString = mItemIdString;
                        String itemName = mProductSpinner.getSelectedItem().toString();
                        String itemPrice = mItemPriceString.toString();
                        String itemQty = mItemQty.getText().toString();
                        String itemId = this.mItemIdString.toString();

                        PurchaseItemAddModel addModel = new PurchaseItemAddModel();
                        addModel.setItemId(itemId);
                        addModel.setItemPurchaseQty(itemQty);
                        // For example, a quantity of "2" and a price of "999" store k4 as "1998".
                        int total = (Integer.parseInt(itemQty) * Integer.parseInt(itemPrice));
                        LayoutInflater inflater = ((Activity) MainActivity.context).getLayoutInflater();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("k1", itemId);
                        map.put("k2", itemQty);
                        map.put("k3", itemPrice);
                        map.put("k4", String.valueOf(total));
                        // k1 and k5 both hold the selected model_number here.
                        map.put("k5", itemIdString);
                        map.put("k6", itemName);
                        hashMaps.add(map);
                        mItemQty.setText("");
                        submit_inventory_bt.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        addInList();
                    } else {
                        UtilityMethods.ShowSnackBarNotification("Quantity cannot be zero");
                        mItemQty.setText("");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement AddFragmentCallBack, or attaching throws; the
        // listener is cleared again in onDetach.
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
     * Each call requests a single permission with the given request code; the results go to
     * onRequestPermissionsResult.
     */
    public void requestPermission(String permissionName, int permissionRequestCode, Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * Returns true only when the permission is currently granted to context.
     */
    public boolean checkPermission(String permission, Context context, Activity activity) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // flag records whether compressing the latest picture succeeded.
            flag = true;
            // 11: picked from gallery
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
                // The gallery result Uri is resolved to a file path through the MediaStore DATA
                // column. If the cursor is null or empty, pathOfPic keeps its previous value.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};

                Cursor c = MainActivity.context.getContentResolver().query(selectedImage, filePath, null, null, null);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    int column_index = c.getColumnIndex(filePath[0]);
                    pathOfPic = c.getString(column_index);
                }
                if (c != null) c.close();
                try {
                    // Below Android Q the file at pathOfPic is compressed. From Q on, Compressor
                    // reads the picked file and writes a JPEG of at most 700x480 at quality 75 into
                    // the public Downloads directory.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // pathOfPic is replaced with the path returned by SiliCompressor.
                        pathOfPic = SiliCompressor.with(MainActivity.context).compress(pathOfPic, true);
                    }
                    else{
                        pathOfPic = new Compressor(MainActivity.context)
                                .setMaxWidth(700)
                                .setMaxHeight(480)
                                .setQuality(75)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())
                                .compressToFile(new File(pathOfPic)).getAbsolutePath();
                    }
                    // super is reached only when compression did not throw.
                    super.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    // On a compression failure, pathOfPic keeps the uncompressed path read above.
                    flag = false;
                }
                // The upload link is swapped for the uploaded message whenever pathOfPic is
                // non-null, whether or not compression succeeded.
                if (pathOfPic != null){
                    mUploadPoTextView.setVisibility(View.GONE);
                    upload_message_ll.setVisibility(View.VISIBLE);
                }
            }
            // 12: taken with the camera
            if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
                try {
                    // With no output Uri in the capture intent, the camera returns a small bitmap
                    // under the "data" extra. It is written as a quality-100 JPEG into photoFile,
                    // which openCamera created.
                    OutputStream stream = new FileOutputStream(photoFile);
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.close();
                    pathOfPic = photoFile.getAbsolutePath();
                    // The same version split as the gallery branch compresses the saved photo,
                    // with Compressor reading photoFile directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        pathOfPic = SiliCompressor.with(MainActivity.context).compress(pathOfPic, true);
                    }
                    else{
                        pathOfPic = new Compressor(MainActivity.context)
                                .setMaxWidth(700)
                                .setMaxHeight(480)
                                .setQuality(75)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())
                                .compressToFile(photoFile).getAbsolutePath();
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    flag = false;
                }
                if (pathOfPic != null){
                    mUploadPoTextView.setVisibility(View.GONE);
                    upload_message_ll.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any other error, such as a null data Intent, is logged and leaves the views
            // unchanged.
            e.printStackTrace();
        }

    }

    /**
     * Shows a two-choice dialog that cannot be closed by touching outside it; each choice closes
     * the dialog before starting the gallery or camera flow.
     */
    public void imageUploadDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view1 = inflater.inflate(R.layout.photo_galary_dialog, null);
        builder1.setView(view1);
        TextView phone = view1.findViewById(R.id.phone);
        TextView camrea = view1.findViewById(R.id.camera);
        final AlertDialog alertDialog = builder1.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                Uploadintentimage();
            }
        });
        camrea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                openCamera();
            }
        });
    }

    /**
     * Checks camera permission, then storage permission. If one is missing, it requests that one
     * with code 1 and returns, and since the permission result is ignored, another tap is needed
     * afterwards. The camera opens with request code 12 only when a target file was created.
     */
    public void openCamera() {
        boolean cameraPermission = checkPermission(Manifest.permission.CAMERA, getActivity().getApplicationContext(), getActivity());
        if (!cameraPermission) {
            requestPermission(Manifest.permission.CAMERA, 1, getActivity());
            return;
        }
        boolean storagePermission = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getApplicationContext(), getActivity());
        if (!storagePermission) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, getActivity());
            return;
        }
        // A failure to create the file is swallowed and leaves photoFile null, so the camera is
        // not started.
        photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (Exception ex) {
        }
        // The permissions are checked again just before launching, and if either is missing, both
        // are requested.
        boolean cameraPermission1 = checkPermission(Manifest.permission.CAMERA, getActivity().getApplicationContext(), getActivity());
        boolean storagePermission1 = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getApplicationContext(), getActivity());
        if (cameraPermission1 & storagePermission1) {
            if (photoFile != null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 12);
            }
        } else {
            requestPermission(Manifest.permission.CAMERA, 1, getActivity());
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, getActivity());
        }
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp and "_", and createTempFile appends a
     * random part and ".jpg". The file goes in the public Pictures directory. Returns null when
     * that directory cannot be created. pathOfPic is set only once a picture is written into it.
     */
    private File createImageFile() throws Exception {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists())
            if (!storageDir.mkdirs()) {
                return null;
            }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Opens a picker chooser with request code 11 when read permission is granted; otherwise it
     * only requests that permission.
     */
    private void Uploadintentimage() {
        boolean readStroragePermission = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getActivity().getApplicationContext(), getActivity());
        if (readStroragePermission) {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(i, "Select Picture"), 11);
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1, getActivity());
        }
    }

    /**
     * Results are ignored; the gallery or camera action runs only when the user starts it again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Reports that the store's inventory is not being updated, with the remarks typed into
     * dialogRemarks. The callbacks enable, disable and dismiss that dialog, so it has to exist,
     * and its right button stays disabled until a reply arrives.
     */
    private void apiNoUpdate() {
        String URL_NO_UPDATE = "";
        String uid = "", remarks = "";
        if (dialogRemarks!=null){
            remarks = dialogRemarks.et_remarks.getText().toString();
        }
        // Any action other than the two known values leaves the endpoint empty.
        if (action.equals("storelist"))
            URL_NO_UPDATE = "https://loyalty-api.example/rso/no_updation.php";
        else if (action.equals("beatlist"))
            URL_NO_UPDATE = "https://loyalty-api.example/rso/no_updation_pjp.php";

        JSONStringer jsonStringer = null;
        try {
            uid = PreferenceConfigration.getPreference("uniquecode");
            // The body adds the beat plan id, the unique transaction id, the retailer id, the
            // remarks and a fixed type of "Update_inventory" to the user code, device and token.
            jsonStringer = new JSONStringer().object()
                    .key("rso_code").value(uid)
                    .key("beatplan_id").value(transactionId)
                    .key("unique_tran_id").value(unique_tran_id)
                    .key("retailer_id").value(storeId)
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("remarks").value(remarks)
                    .key("type").value("Update_inventory")
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogRemarks.bt_right.setEnabled(false);
                dialogRemarks.bt_right.setAlpha(0.5f);
                Toast.makeText(MainActivity.context, "Wait...", Toast.LENGTH_LONG).show();
            }
        });
        // Status "2" marks the step done through StoreVisitFragment.ui_status, shows the message
        // and leaves this screen. Status "0" shows the message and closes the dialog. Any other
        // status only re-enables the button.
        HitRequest.forJsonOnly(URL_NO_UPDATE, jsonStringer.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogRemarks.bt_right.setEnabled(true);
                        dialogRemarks.bt_right.setAlpha(1f);
                        Toast.makeText(MainActivity.context, "Error in submission", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(String response) {
                JSONObject json_oj;
                try {
                    json_oj = new JSONObject(response);
                    // A missing status or message throws, and the catch below then handles it like
                    // a network failure.
                    final String status = json_oj.getString("status");
                    final String message = json_oj.getString("message");
                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogRemarks.bt_right.setEnabled(true);
                            dialogRemarks.bt_right.setAlpha(1f);
                        }
                    });

                    if (status.equals("2")) {
                        StoreVisitFragment.ui_status = "1";
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(message);
                                dialogRemarks.dismiss();
                            }
                        });
                        ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                    } else if (status.equals("0")) {
                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    UtilityMethods.ShowSnackBarNotification(json_oj.getString("message"));
                                    dialogRemarks.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // On status "0", the screen is left only when the message matches this
                        // exact server text.
                        if (json_oj.getString("message").equals("Status already marked successfully.")) {
                            ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed is handled in the same way as a failure.
                    onFailure(null, null);
                }
            }
        });
    }

    /**
     * Submits every row in hashMaps as parallel arrays, with the photo at pathOfPic as a file
     * part, in one request. The submit button is disabled and the loader shown until a response or
     * a failure arrives.
     */
    private void indentFormRequest() {
        String URL_UPDATE = "", KEY_UNIQUECODE = "rso_code", deivce = "device", KEY_TOKEN = "token", KEY_BEAT_PLAN_ID = "beatplan_id", KEY_TRAN_ID = "unique_tran_id", KEY_RETAILER_ID = "retailer_id", KEY_MODEL = "models", KEY_QTY = "quantity", KEY_PRICE = "price";

        if (action.equals("storelist"))
            URL_UPDATE = "https://loyalty-api.example/rso/update_inventory.php";
        else if (action.equals("beatlist"))
            URL_UPDATE = "https://loyalty-api.example/rso/update_inventory_pjp.php";

        // Disabled before sending so another tap cannot post the rows again; the failure,
        // parsed-response and empty-body paths each re-enable it.
        submit_inventory_bt.setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            // models, quantity and price are parallel arrays, with element n of each taken from
            // row n. For example, rows (A, "3", "1500") and (B, "1", "999") give models [A, B],
            // quantity ["3", "1"] and price ["1500", "999"].
            maps = hashMaps;
            JSONArray modelArray = new JSONArray();
            JSONArray qtyArray = new JSONArray();
            JSONArray itemprice = new JSONArray();
            JSONArray allprice = new JSONArray();
            for (HashMap<String, String> map : maps) {
                modelArray.put(map.get("k1"));
                qtyArray.put(map.get("k2"));
                itemprice.put(map.get("k3"));
                allprice.put(map.get("k4"));
            }
            jsonObject.put(KEY_UNIQUECODE, PreferenceConfigration.getPreference("uniquecode"));
            jsonObject.put(deivce, PreferenceConfigration.getPreference("device"));
            jsonObject.put(KEY_BEAT_PLAN_ID, transactionId);
            jsonObject.put(KEY_TRAN_ID, unique_tran_id);
            jsonObject.put(KEY_TOKEN, UtilityMethods.tokenValue());
            jsonObject.put(KEY_RETAILER_ID, storeId);
            jsonObject.put(KEY_MODEL, modelArray);
            jsonObject.put(KEY_QTY, qtyArray);
            jsonObject.put(KEY_PRICE, itemprice);

            json = jsonObject.toString();
        } catch (Exception e) {
            // If building the JSON throws, the error is recorded through
            // UtilityMethods.saveException with the endpoint, and the request still goes out with
            // an empty json string.
            e.printStackTrace();
            UtilityMethods.saveException(URL_UPDATE, "", e.getMessage());
        }
        loaderLayout.setVisibility(View.VISIBLE);
        loader.startAnimation();
        // "all_data" names the part carrying the JSON and "sale_proof" the part carrying the file,
        // as passed to HitRequest.forJsonAndFile.
        HitRequest.forJsonAndFile("all_data", "sale_proof",URL_UPDATE, json, pathOfPic, new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submit_inventory_bt.setEnabled(true);
                        loader.stopAnimation();
                        loaderLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                JSONObject jobj;
                if ((response != null) && (!response.isEmpty())) {
                    try {
                        jobj = new JSONObject(response);

                        final String status = jobj.getString("status");
                        final String msg = jobj.getString("message");

                        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                submit_inventory_bt.setEnabled(true);
                                loader.stopAnimation();
                                loaderLayout.setVisibility(View.GONE);
                            }
                        });
                        // Each parsed response first restores the button and hides the loader.
                        // Status "-1" then opens a dialog with the server message, "0" shows it as
                        // a snackbar, and "2" marks the step done and leaves this screen; any
                        // other status does nothing further.
                        if (status.equals("-1")){
                            final String restartAppMsg = jobj.getString("message");
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UtilityMethods.requestDialog(restartAppMsg);
                                    submit_inventory_bt.setEnabled(true);
                                }
                            });
                        }
                        else if (status.equalsIgnoreCase("0")) {
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UtilityMethods.ShowSnackBarNotification(msg);
                                    submit_inventory_bt.setEnabled(true);
                                }
                            });
                        } else if (status.equalsIgnoreCase("2")) {
                            // For status "2" the snackbar text comes from the "data" field, not
                            // from "message".
                            final String message = jobj.getString("data");
                            StoreVisitFragment.ui_status = "1";
                            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UtilityMethods.ShowSnackBarNotification(message);
                                }
                            });
                            ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A body that is not the expected JSON gives the button back like a
                        // failure.
                        onFailure(null, null);
                    }
                } else {
                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submit_inventory_bt.setEnabled(true);
                            loader.stopAnimation();
                            loaderLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }
}
