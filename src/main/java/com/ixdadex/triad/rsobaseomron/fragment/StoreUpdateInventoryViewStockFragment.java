/*
 * Lists the entries held in StoreUpdateInventoryFragment.hashMaps, one row each with the entry's
 * id, quantity, price and category, and lets the user delete rows before moving on. onCreateView
 * first copies the store and transaction keys from the arguments into static fields. It then
 * builds the rows, giving each a delete handler that removes both the row view and its shared
 * entry. The proceed button carries those static values and some of this fragment's own arguments
 * on to StoreUpdateInventoryFormSubmitFragment.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;

public class StoreUpdateInventoryViewStockFragment extends Fragment {
    public View view;
    Button proceedButton;
    private LinearLayout mList;
    /**
     * Scratch fields that are overwritten for every row, so after the loop they hold the last
     * entry's values; rows read their text from these before the next pass.
     */
    String ItemId, ItemQuantity, ItemPrice;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static fields are shared by every instance, so if this fragment is created without arguments
     * the values left by an earlier instance are the ones forwarded by proceed.
     */
    private static  String storeId,storeName,transactionId,unique_tran_id;

    @Override
    public View onCreateView
            (LayoutInflater inflater,
             ViewGroup container,
             Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_stockupdateinventory_viewstock, container, false);
        proceedButton=view.findViewById(R.id.proceed);
        mList=view.findViewById(R.id.intentform_purchase_listview);

        view.findViewById(R.id.bac).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)MainActivity.context).getSupportFragmentManager().popBackStack();

            }
        });
        // Keys s2, s3 and s4 carry the store id, store name and transaction id; they are stored
        // before the rows are built so the proceed handler can read them later.
        if(getArguments()!=null){
            storeId=getArguments().getString("s2");
            storeName=getArguments().getString("s3");
            transactionId=getArguments().getString("s4");
            unique_tran_id=getArguments().getString("unique_tran_id");
        }

        // Rows are built in list order from the same list the delete handler shrinks, so this list
        // and the rows on screen stay the same length.
        for (int i = 0; i < StoreUpdateInventoryFragment.hashMaps.size(); i++) {
            // the row's own entry, so earlier deletions do not shift which entry is removed
            final Object item = StoreUpdateInventoryFragment.hashMaps.get(i);
            // The row is inflated with no parent and attached only by the addView call below.
            LinearLayout mLayout1 = (LinearLayout) ((Activity) MainActivity.context).getLayoutInflater().inflate(R.layout.order_list_item, null);
            final TextView ITmitem = mLayout1.findViewById(R.id.purchase_item_id);
            final TextView qty = mLayout1.findViewById(R.id.purchase_item_qty);
            final TextView price= mLayout1.findViewById(R.id.purchase_item_price);
            final TextView categoryNames= mLayout1.findViewById(R.id.category_name);
            price.setVisibility(View.VISIBLE);
            ImageView mDeleteItem = mLayout1.findViewById(R.id.purchase_item_delete);
            ItemId = StoreUpdateInventoryFragment.hashMaps.get(i).get("k1");
            ItemQuantity = StoreUpdateInventoryFragment.hashMaps.get(i).get("k2");
            ItemPrice = StoreUpdateInventoryFragment.hashMaps.get(i).get("k3");
            ITmitem.setText(ItemId);
            qty.setText(ItemQuantity);
            price.setText(ItemPrice);
            categoryNames.setText(StoreUpdateInventoryFragment.hashMaps.get(i).get("k6"));


            mDeleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete icon's parent view is removed, then the matching entry is
                    // removed, then the button is re-evaluated; deleting the last row hides
                    // proceed.
                    mList.removeView((View) view.getParent());
                    StoreUpdateInventoryFragment.hashMaps.remove(item);
                    if(mList.getChildCount()!=0){
                        proceedButton.setVisibility(View.VISIBLE);
                    }
                    else{
                        proceedButton.setVisibility(View.GONE);
                    }
                }

            });

            mList.addView(mLayout1);


            // Just after addView the count is at least one, so inside the loop this always shows
            // the button. If hashMaps is empty the loop never runs, and the button keeps the
            // visibility the layout gives it.
            if(mList.getChildCount()!=0){
                proceedButton.setVisibility(View.VISIBLE);
            }
            else{
                proceedButton.setVisibility(View.GONE);
            }

            // The listener is set again on every pass; each copy is identical, so the last one
            // stays and reads the arguments only at click time.
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = getArguments();
                    Fragment fragment = new StoreUpdateInventoryFormSubmitFragment();
                    Bundle bun=new Bundle();
                    bun.putString(ARG_PARAM1, b.getString(ARG_PARAM1));
                    // param2 is sent as an empty string, while s2–s4 come from the static fields
                    // rather than this fragment's bundle.
                    bun.putString(ARG_PARAM2, "");
                    bun.putString("sku", b.getString("sku"));
                    bun.putString("s2", storeId);
                    bun.putString("s3", storeName);
                    bun.putString("s4", transactionId);
                    bun.putString("unique_tran_id", unique_tran_id);
                    bun.putString("pathofimage", b.getString("pathofimage"));
                    fragment.setArguments(bun);
                    ((MainActivity)MainActivity.context).replaceFragment(fragment,true,"Submit2","Submit2");

                }
            });

        }
        return view;
    }
}
