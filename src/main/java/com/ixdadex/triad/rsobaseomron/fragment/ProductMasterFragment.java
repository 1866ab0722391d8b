/*
 * Builds a product master screen that inflates its layout once and caches the root view, so a
 * repeated onCreateView returns the same view and list data is not rebuilt. A horizontal
 * RecyclerView shows categoryList under an "All" header. A ListView below it shows 21 generated
 * sample rows. onAttach insists that the host implements AddFragmentCallBack and keeps that
 * reference until onDetach.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.ProductMasterAdapter;
import com.ixdadex.triad.rsobaseomron.adapter.ProdutListHorizontalAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.model.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductMasterFragment extends Fragment {
    /**
     * Bundle keys that onCreate reads into mParam1 and mParam2 when arguments are present.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View rootView;
    ListView listView;
    /**
     * Rows for the vertical list, each a map with "id", "description" and "mrp" keys, filled once
     * in onCreateView.
     */
    ArrayList<HashMap<String,String>>arrayList=new ArrayList<>();
    /**
     * Passed to the horizontal adapter; nothing in this class adds to it, so the strip starts
     * empty.
     */
    ArrayList<HashMap<String,String>>categoryList=new ArrayList<>();
    ProductMasterAdapter productMasterAdapter;
    ProdutListHorizontalAdapter produtListHorizontalAdapter;
    RecyclerView recyclerView;

    private AddFragmentCallBack mListener;

    public ProductMasterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView==null){
            // Inflation and row generation happen only while rootView is null, so recreating the
            // view reuses the cached root and the loop never appends a second set of rows.
            rootView = inflater.inflate(R.layout.fragment_product_master, container, false);
            listView=rootView.findViewById(R.id.product_listview);
            recyclerView=rootView.findViewById(R.id.mrecyclerView);
            final Header header=getHeader("All");

            produtListHorizontalAdapter=new ProdutListHorizontalAdapter(header,categoryList);
            LinearLayoutManager linearLayoutManager= new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(produtListHorizontalAdapter);

            // i runs from 0 to 20 inclusive, giving 21 rows; i=0 yields id "1", "Description 1"
            // and "MRP 1".
            for(int i=0;i<=20;i++){
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("id",""+(i+1));
                hashMap.put("description","Description "+(i+1));
                hashMap.put("mrp","MRP "+(i+1));
                arrayList.add(hashMap);
            }

            // The adapter gets the static MainActivity.context rather than this fragment's own
            // context.
            productMasterAdapter=new ProductMasterAdapter(MainActivity.context,arrayList);
            listView.setAdapter(productMasterAdapter);

        }
        return rootView;
    }

    public Header getHeader(String s) {
        Header hdr=new Header();
        hdr.setHeader(s);
        return hdr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with an exception if the host activity does not implement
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
        // Drops the host reference so the detached fragment no longer holds the activity.
        mListener = null;
    }
}
