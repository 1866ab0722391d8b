/*
 * Builds an order-entry screen. The user first picks an order type in a full-screen dialog, then
 * picks a category, a model, a quantity and optional remarks, and adds each line both to a shared
 * static list and as a visible row. A special POB order must have a scheme and a slab chosen,
 * drawn from MainActivity.schemeList and safeSchemeModel, before the dialog closes. Choosing a
 * category filters MainActivity.proList by model into defaultList, which backs the model spinner;
 * choosing a model records its model number and MRP for the add step. Added lines live in the
 * static hashMaps, which onCreateView clears and delete buttons prune, and the view-stock button
 * hands store, transaction and scheme details to IntentFormSubmitFragment.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.ProductItemsAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.model.IndentFormItemListModel;
import com.ixdadex.triad.rsobaseomron.model.IndentFormRetailerListModel;
import com.ixdadex.triad.rsobaseomron.model.PJPmodel;
import com.ixdadex.triad.rsobaseomron.model.ProductTypeListModel;
import com.ixdadex.triad.rsobaseomron.model.PurchaseItemAddModel;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class IntentFormFragment extends Fragment implements View.OnClickListener {

    /**
     * Order lines added so far, one map per line, keyed k1 (model number), k2 (quantity), k3 (unit
     * price), k4 (line total), k5 (model spinner text), k6 (category name) and k7 (remarks, or "-"
     * when blank); being public static, it is shared by every instance and reachable from other
     * classes.
     */
    public static ArrayList<HashMap<String, String>> hashMaps = new ArrayList<>();
    /**
     * Category names for the product spinner, rebuilt from MainActivity.categoryList in
     * onCreateView with "Select Category" at index 0, so position p maps to categoryList index
     * p-1.
     */
    public static ArrayList<String> listSpinnerCategory = new ArrayList<>();
    String pathOfPic = "";
    Bundle extraBundle;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText price_remarks;

    private ImageView mSendValueImageView;
    private LinearLayout mList;
    private EditText mItemQty;
    private Spinner mItemListSpinner;

    /**
     * Model number of the chosen model, or empty while the model spinner sits on its placeholder
     * row; addMoreRequest treats empty as no model selected.
     */
    String mItemIdString = "";
    /**
     * MRP string of the chosen model, parsed as an int by addMoreRequest to compute the line
     * total.
     */
    String mItemPriceString = "";

    private SimpleDateFormat mDateFormatter;
    private DatePickerDialog mDatePickerDialog;
    private ImageView mDateSelecterImg;

    TextView order_head,regularOrderTab,specialOrderTab;
    Spinner spinner_scheme, spinner_slab;
    private Dialog dialog;
    LinearLayout scheme_layout2,scheme_layout3,order_selection_layout,layy_3;
    TextView tv_desc;
    Button View_stock;
    ArrayAdapter<String> schemeAdapter,slabAdapter;
    /**
     * Static, so an instance created without arguments keeps the values stored by the last
     * onCreate that had them; all five are forwarded unchanged to the submit screen.
     */
    private static String storeId,storeName,transactionId,unique_tran_id,action;

    private AddFragmentCallBack mListener;
    private  Context mCtx;
    private View mView;
    ImageButton add_stock_bt;
    Button bt_done;
    LinearLayout add_stock_layout,add_stock_ll,view_stock_ll,view_stock_layout;
    private File photoFile;
    ProductItemsAdapter adapter;
    ArrayAdapter itemAdapter,productListAdapter;
    Spinner mProductSpinner;
    ImageView upload_attachment;
    Button proceedButton;
    private IndentFormRetailerListModel formRetailerListModel;
    private IndentFormItemListModel item;
    private ArrayList<String> retailerList, itemList;
    private ArrayList<IndentFormRetailerListModel> retailerListModels = new ArrayList<>();
    private ArrayList<ProductTypeListModel.Device> itemListModels = new ArrayList<>();
    private ArrayList<PurchaseItemAddModel> mItemAddedList = new ArrayList<>();
    private String[] StockArr = new String[mItemAddedList.size()];
    PJPmodel pjPmodel;

    /**
     * Stores the two strings under param1 and param2, but onCreate reads only the keys s2, s3, s4,
     * unique_tran_id and action.
     */
    public static IntentFormFragment newInstance(String param1, String param2) {
        IntentFormFragment fragment = new IntentFormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public IntentFormFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The static store and transaction fields are overwritten only when arguments exist.
        if (getArguments() != null) {
            storeId = getArguments().getString("s2");
            storeName = getArguments().getString("s3");
            transactionId = getArguments().getString("s4");
            unique_tran_id = getArguments().getString("unique_tran_id");
            action = getArguments().getString("action");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mCtx = getActivity();

        // The view is inflated once per instance and then reused, so returning from the back stack
        // keeps the entered rows and does not show the dialog or clear hashMaps again.
        if (mView == null) {
                mView = inflater.inflate(R.layout.fragment_purchaseorderform, container, false);
            // The order-type dialog fills the screen, ignores back and outside touches, and is
            // shown at once; it closes only through the regular-order tab, a completed
            // special-order choice, or its back icon.
            dialog = new Dialog(MainActivity.context);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.setContentView(R.layout.dialog_order_logging_order_type);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            order_selection_layout = dialog.findViewById(R.id.order_selection_layout);
            regularOrderTab = dialog.findViewById(R.id.ro);
            specialOrderTab = dialog.findViewById(R.id.spo);
            spinner_scheme = dialog.findViewById(R.id.spinner_scheme);
            spinner_slab = dialog.findViewById(R.id.spinner_slab);
            scheme_layout2 = dialog.findViewById(R.id.scheme_layout2);
            scheme_layout3 = dialog.findViewById(R.id.scheme_layout3);
            layy_3 = dialog.findViewById(R.id.layy_3);
            tv_desc = dialog.findViewById(R.id.description);
            bt_done = dialog.findViewById(R.id.done);
            dialog.show();

            // The dialog's back icon also pops this fragment, so leaving the dialog leaves the
            // form as well.
            ImageView bac = dialog.findViewById(R.id.bac);
            bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });

            price_remarks = mView.findViewById(R.id.price_remarks);
            order_head = mView.findViewById(R.id.order_head);
            mList = mView.findViewById(R.id.intentform_purchase_listview);

            extraBundle = new Bundle();


            mItemQty = mView.findViewById(R.id.intentform_product_qty_edt);
            mItemListSpinner = mView.findViewById(R.id.intentform_product_spinner);


            ImageView backBtn = mView.findViewById(R.id.bac);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });

            // Position 0 is the placeholder row added in AddProductSpinner, so only later
            // positions record a model; defaultList indices line up with spinner positions because
            // the same list backs the adapter.
            mItemListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    if (mItemListSpinner.getSelectedItemPosition() > 0) {
                        mItemIdString = defaultList.get(i).get("model_number");
                        mItemPriceString = defaultList.get(i).get("mrp");
                    } else {
                        mItemIdString = "";
                        mItemPriceString = "";
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            add_stock_bt = mView.findViewById(R.id.add_stock_bt);
            add_stock_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMoreRequest();

                }
            });
            // Opens the submit screen; scheme and slab values are sent only for a special POB
            // order, and a regular order sends empty strings under the same four keys.
            View_stock = mView.findViewById(R.id.view_stock_tv);

            View_stock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentFormSubmitFragment intentFormSubmitFragment = new IntentFormSubmitFragment();
                    Bundle bundle = new Bundle();

                    bundle.putString(ARG_PARAM1, "");
                    bundle.putString(ARG_PARAM2, "");
                    bundle.putString("sku", "sku");
                    bundle.putString("s2", storeId);
                    bundle.putString("s3", storeName);
                    bundle.putString("s4", transactionId);
                    bundle.putString("unique_tran_id", unique_tran_id);
                    bundle.putString("action", action);
                    if (order_type.equals("Special POB Order")) {
                        bundle.putString("scheme_id", nameSchemeId);
                        bundle.putString("scheme_name", nameScheme);
                        bundle.putString("slab", nameSlab);
                        bundle.putString("slab_id", nameSlabId);
                    } else {
                        bundle.putString("scheme_id", "");
                        bundle.putString("scheme_name", "");
                        bundle.putString("slab", "");
                        bundle.putString("slab_id", "");
                    }
                    intentFormSubmitFragment.setArguments(bundle);
                    ((MainActivity) MainActivity.context).replaceFragment(intentFormSubmitFragment, true, "Submit", "Submit");
                }
            });

            // Reflects lines left in the shared list before it is cleared further down; onResume,
            // which runs after onCreateView, sets visibility again from the list size.
            if (hashMaps.size() != 0) {
                View_stock.setVisibility(View.VISIBLE);

            }

            // The scheme spinner gets "Select Scheme" at position 0 and one name per schemeList
            // entry, so position p maps to schemeList index p-1; with no schemes the spinner gets
            // no adapter.
            if (MainActivity.schemeList.size() > 0) {
                arrayList.clear();
                arrayList.add("Select Scheme");
                for (int i = 0; i < MainActivity.schemeList.size(); i++) {
                    arrayList.add(MainActivity.schemeList.get(i).get("scheme_name"));
                }

                schemeAdapter = new ArrayAdapter<String>(MainActivity.context, R.layout.spinner_basic_item, arrayList);
                spinner_scheme.setAdapter(schemeAdapter);
            }


            // A regular order needs no scheme, so this hides the scheme, slab and description
            // rows, writes the type into the header and closes the dialog at once.
            regularOrderTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    regularOrderTab.setBackgroundColor(ContextCompat.getColor(MainActivity.context,R.color.black));
                    regularOrderTab.setTextColor(ContextCompat.getColor(MainActivity.context,R.color.white));
                    specialOrderTab.setBackgroundColor(ContextCompat.getColor(MainActivity.context,R.color.white));
                    specialOrderTab.setTextColor(ContextCompat.getColor(MainActivity.context,R.color.black));
                    order_type = "Regular Order";
                    order_head.setText(order_type);
                    bt_done.setVisibility(View.GONE);
                    scheme_layout2.setVisibility(View.GONE);
                    layy_3.setVisibility(View.GONE);
                    scheme_layout3.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            });

            // A special order leaves the dialog open and shows the scheme controls; moving the
            // scheme spinner back to its header row makes the user choose a scheme and slab again
            // before Done succeeds.
            specialOrderTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    specialOrderTab.setBackgroundColor(ContextCompat.getColor(MainActivity.context,R.color.black));
                    specialOrderTab.setTextColor(ContextCompat.getColor(MainActivity.context,R.color.white));
                    regularOrderTab.setBackgroundColor(ContextCompat.getColor(MainActivity.context,R.color.white));
                    regularOrderTab.setTextColor(ContextCompat.getColor(MainActivity.context,R.color.black));
                    order_type = "Special POB Order";
                    bt_done.setVisibility(View.VISIBLE);
                    scheme_layout2.setVisibility(View.VISIBLE);
                    scheme_layout3.setVisibility(View.VISIBLE);
                    spinner_scheme.setSelection(0);

                }
            });

            // Scheme position i maps to safeSchemeModel.getData()[i-1], which is expected to be in
            // the same order as schemeList; for example, position 2 lists the slabs of data[1]
            // after a "Select Slab" header. The header row empties the slab spinner and hides the
            // description.
            spinner_scheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (spinner_scheme.getSelectedItemPosition() != 0) {
                        slabList.clear();
                        slabList.add("Select Slab");
                        for (int j = 0; j < MainActivity.safeSchemeModel.getData()[i - 1].getSlab().length; j++) {
                            slabList.add(MainActivity.safeSchemeModel.getData()[i - 1].getSlab()[j].getName());

                        }
                        slabAdapter = new ArrayAdapter<String>(MainActivity.context, R.layout.spinner_basic_item, slabList);
                        spinner_slab.setAdapter(slabAdapter);
                    } else {
                        slabList.clear();
                        spinner_slab.setAdapter(null);
                        layy_3.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Slab position i maps to getSlab()[i-1] of the scheme at the current scheme position
            // minus one; a null description leaves the previous text in place.
            spinner_slab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (spinner_slab.getSelectedItemPosition() != 0) {
                        layy_3.setVisibility(View.VISIBLE);

                        String desc = MainActivity.safeSchemeModel.getData()[spinner_scheme.getSelectedItemPosition() - 1].getSlab()[i - 1].getDescription();
                        if (desc != null)
                        {
                            tv_desc.setText(desc);
                        }

                    }else
                    {
                        tv_desc.setText("");
                        layy_3.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Done does nothing when no schemes exist. Otherwise it toasts for a missing order
            // type, then, for a special order, for a missing scheme and then a missing slab; only
            // a full choice stores the scheme and slab and closes the dialog.
            bt_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (MainActivity.schemeList!=null && MainActivity.schemeList.size()>0) {
                        if (!order_type.isEmpty()) {
                            if (order_type.equals("Special POB Order"))
                            {
                                if (spinner_scheme.getSelectedItemPosition() != 0)
                                {
                                    if (spinner_slab.getSelectedItemPosition() != 0)
                                    {
                                        // Both ids subtract one for the header rows: the scheme id
                                        // comes from schemeList and the slab id from
                                        // safeSchemeModel, for example scheme position 1 and slab
                                        // position 2 give schemeList[0] and
                                        // getData()[0].getSlab()[1].
                                        nameSchemeId =MainActivity.schemeList.get(spinner_scheme.getSelectedItemPosition() - 1).get("scheme_id");
                                        nameScheme = spinner_scheme.getSelectedItem().toString();
                                        nameSlab = spinner_slab.getSelectedItem().toString();
                                        nameSlabId = MainActivity.safeSchemeModel.getData()[spinner_scheme.getSelectedItemPosition() - 1].getSlab()[spinner_slab.getSelectedItemPosition() - 1].getId();

                                        // The header shows the scheme name with the slab name on a
                                        // second line in parentheses.
                                        order_head.setText(nameScheme + "\n(" + nameSlab + ")");
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(MainActivity.context, "Select Slab", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(MainActivity.context, "Select Scheme", Toast.LENGTH_SHORT).show();
                                }

                            }

                        } else {
                            Toast.makeText(MainActivity.context, "Select Order type", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            // Add Category Dropdown .....
             listSpinnerCategory.clear();
             // The header entry is added only on the first pass, so an empty categoryList leaves
             // the category spinner with no entries at all.
             for(int j=0 ; j < MainActivity.categoryList.size() ; j++)
             {

                 if(j == 0){
                     listSpinnerCategory.add("Select Category");
                 }
                 listSpinnerCategory.add(MainActivity.categoryList.get(j).get("category_name"));
             }


            // Each new form starts with no lines; rows come back only through addMoreRequest.
            if(hashMaps.size() > 0)
                hashMaps.clear();

            AddProductSpinner();

        }
        return mView;
    }

    /**
     * Binds the category spinner. Choosing a real category rebuilds defaultList as a placeholder
     * plus every proList entry whose model matches, then gives the model spinner a new
     * ProductItemsAdapter; the header row empties the list and removes the model adapter.
     */
    private void AddProductSpinner() {
        mProductSpinner = mView.findViewById(R.id.product_spinner);
         productListAdapter = new ArrayAdapter<String>(MainActivity.context,R.layout.spinner_basic_item,listSpinnerCategory);
        mProductSpinner.setAdapter(productListAdapter);
        mProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i != 0)
                {
                    defaultList.clear();
                    String modelValue  = "";
                    // The "BP Monitor" category, in any letter case, matches products whose model
                    // is "BPM"; every other category name is matched as it stands, ignoring case.
                    if(mProductSpinner.getSelectedItem().toString().equalsIgnoreCase("BP Monitor"))
                    {
                        modelValue = "BPM";
                    }else
                    {
                        modelValue = mProductSpinner.getSelectedItem().toString();
                    }

                    // Placeholder entry shown as the first item of the model spinner
                    HashMap<String, String> selectModel = new HashMap<String, String>();
                    // The model spinner listener ignores position 0, so this placeholder's model
                    // number never becomes mItemIdString.
                    selectModel.put("model_number", "flagger");
                    selectModel.put("model", "Select "+mProductSpinner.getSelectedItem().toString());
                    selectModel.put("color", "");
                    selectModel.put("description", "");
                    selectModel.put("mrp", "");
                    selectModel.put("in_points", "");
                    selectModel.put("out_points", "");

                    // Matches are added before the placeholder is inserted at index 0, so spinner
                    // position n is the nth match; for example, three matching products give four
                    // rows.
                    defaultList.addAll(productFilteredList(modelValue));
                    defaultList.add(0,selectModel);

                    adapter = new ProductItemsAdapter(MainActivity.context, defaultList, 0, null);
                    mItemListSpinner.setAdapter(adapter);
                }else
                {
                    defaultList.clear();
                    mItemListSpinner.setAdapter(null);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    ArrayList<String> arrayList = new ArrayList<String>();
    ArrayList<String> slabList = new ArrayList<String>();
    /**
     * Holds "Regular Order" or "Special POB Order" once a tab is tapped and stays empty until
     * then; the view-stock handler compares it with equals to decide whether to send scheme data.
     */
    String order_type = "";
    /**
     * nameScheme, nameSchemeId, nameSlab and nameSlabId are set only by the Done button after both
     * a scheme and a slab are chosen.
     */
    String nameScheme = "";
    String nameSchemeId = "";
    String nameSlab = "";
    String nameSlabId = "";


    /**
     * Scans MainActivity.proList and copies the seven display keys of each entry whose model
     * equals modelValue, ignoring case. Entries with a null model are skipped, and the result is
     * empty when nothing matches.
     */
    private ArrayList<HashMap<String,String>> productFilteredList(String modelValue)
    {
        ArrayList<HashMap<String,String>> resultList = new ArrayList<>();

        for(int k = 0 ; k < MainActivity.proList.size() ; k++)
        {
            String model = MainActivity.proList.get(k).get("model");
            if(model!=null && model.equalsIgnoreCase(modelValue))
            {
                HashMap<String,String> resultItem = new HashMap<>();

                resultItem.put("model_number", MainActivity.proList.get(k).get("model_number"));
                resultItem.put("model", MainActivity.proList.get(k).get("model"));
                resultItem.put("color", MainActivity.proList.get(k).get("color"));
                resultItem.put("description", MainActivity.proList.get(k).get("description"));
                resultItem.put("mrp", MainActivity.proList.get(k).get("mrp"));
                resultItem.put("in_points", MainActivity.proList.get(k).get("in_points"));
                resultItem.put("out_points", MainActivity.proList.get(k).get("out_points"));

                resultList.add(resultItem);
            }
        }
        return resultList;
    }

    /**
     * Backs the model spinner; once a category is chosen, index 0 holds the placeholder and later
     * indices hold the filtered products.
     */
    public ArrayList<HashMap<String, String>> defaultList = new ArrayList<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Shows the view-stock button only while order lines exist, including after the clear at the
     * end of onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hashMaps.size() != 0) {
            View_stock.setVisibility(View.VISIBLE);
        } else {
            View_stock.setVisibility(View.GONE);
        }
    }

    /**
     * The host activity must implement AddFragmentCallBack; any other host makes attaching throw a
     * RuntimeException.
     */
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
     * Routes the add-more view id to addMoreRequest; the add button built in onCreateView calls
     * addMoreRequest directly.
     */
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.indentform_addmore_tv:
                addMoreRequest();
                break;

            default:
                break;

        }
    }

    /**
     * When clicked to addmore button
     */

    private void addMoreRequest() {

        // Checks run in order: a model must be chosen (both id and price non-empty), the quantity
        // must be non-empty, and it must not start with "0", so "0" and "05" are both refused and
        // the field is cleared.
        try {

            if (mItemIdString.toString().isEmpty() || mItemPriceString.toString().isEmpty()) {

                UtilityMethods.ShowSnackBarNotification("Please Select Model");


            } else if (mItemQty.getText().toString().isEmpty()) {

                UtilityMethods.ShowSnackBarNotification("Please enter Quantity");
            } else if (mItemQty.getText().toString().startsWith("0")) {
                UtilityMethods.ShowSnackBarNotification("Quantity cannot be zero");
                mItemQty.setText("");
            } else {


                String qty = mItemQty.getText().toString();
                String itemName = mItemListSpinner.getSelectedItem().toString();
                String prod_name = mProductSpinner.getSelectedItem().toString();
                String itemId = mItemIdString.toString();
                String itemPrice = mItemPriceString.toString();

                PurchaseItemAddModel addModel = new PurchaseItemAddModel();
                addModel.setItemId(itemId);
                addModel.setItemPurchaseQty(qty);
                // The line total is quantity times unit price as ints; for example, quantity "3"
                // and MRP "1500" give 4500. A non-numeric quantity or MRP throws
                // NumberFormatException, which the catch below prints, and no line is added.
                int totlaPrice = Integer.valueOf(qty) * Integer.valueOf(itemPrice);

                LayoutInflater inflater = ((Activity) MainActivity.context).getLayoutInflater();

                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put("k1", itemId);
                hashMap.put("k2", qty);
                hashMap.put("k3", itemPrice);
                hashMap.put("k4", String.valueOf(totlaPrice));
                hashMap.put("k5", itemName);
                hashMap.put("k6", prod_name);

                // Blank remarks are stored as "-", so k7 is never empty.
                if (!price_remarks.getText().toString().isEmpty()) {
                    hashMap.put("k7", price_remarks.getText().toString());
                } else {
                    hashMap.put("k7", "-");
                }

                // A model number that is already listed, ignoring case, is refused with a toast,
                // and the entered quantity and remarks are kept.
                for (int j = 0; j < hashMaps.size(); j++) {
                    if (hashMaps.get(j).get("k1").equalsIgnoreCase(hashMap.get("k1"))) {
                        Toast.makeText(MainActivity.context, hashMap.get("k1") + " is already added.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The line is appended before addListItem is called, so the row reads its values
                // from the last index.
                hashMaps.add(hashMap);
                addListItem(hashMaps.size() - 1, hashMap.get("k1"));

                mItemQty.setText("");
                price_remarks.setText("");
                View_stock.setVisibility(View.VISIBLE);
                // Once a line exists, the order-type selection area inside the dialog is hidden.
                order_selection_layout.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates one row from hashMaps at the given position, showing the model number, quantity,
     * remarks (k7, in the price view) and category. The delete handler looks up the entry by model
     * number rather than by position, because earlier deletions shift later indices.
     */
    private void addListItem(int position, String idForCheck) {

        LayoutInflater inflater = ((Activity) MainActivity.context).getLayoutInflater();

        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.order_list_item, null);
        TextView mItemId = layout.findViewById(R.id.purchase_item_id);
        TextView category_name = layout.findViewById(R.id.category_name);
        TextView mItemQty = layout.findViewById(R.id.purchase_item_qty);
        TextView mItemPrice = layout.findViewById(R.id.purchase_item_price);
        mItemPrice.setVisibility(View.VISIBLE);


        ImageView delBtn = layout.findViewById(R.id.purchase_item_delete);

        String modelName = hashMaps.get(position).get("k1");
        String purchasedQty = hashMaps.get(position).get("k2");
        String unitPrice = hashMaps.get(position).get("k3");

        mItemId.setText(modelName);
        mItemQty.setText(purchasedQty);
        mItemPrice.setText(hashMaps.get(position).get("k7"));
        category_name.setText(hashMaps.get(position).get("k6"));

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked icon's parent is the inflated row, so removing it drops this line
                // from the visible list.
                mList.removeView((View) v.getParent());

                int index = -1;
                for (int j = 0; j < hashMaps.size(); j++) {
                    if (hashMaps.get(j).get("k1").equalsIgnoreCase(idForCheck)) {
                        index = j;
                        break;
                    }
                }
                // The entry is removed only when a matching model number is still present, so a
                // repeated click cannot remove another line.
                if (index != -1) {
                    hashMaps.remove(index);
                }

                // Button visibility follows the number of rows that remain, hiding view-stock once
                // the last one is deleted.
                if (mList.getChildCount() != 0) {
                    View_stock.setVisibility(View.VISIBLE);
                } else {
                    View_stock.setVisibility(View.GONE);
                }
            }
        });
        mList.addView(layout);
    }
}
