/*
 * Shows a product list with three category tabs that switch between lists held in MainActivity's
 * static fields. The view is built once: the list starts on all products, and each tab sets the
 * header text and replaces the adapter with a new ProductAdapter over its list. onAttach requires
 * the host context to implement AddFragmentCallBack and keeps that reference until onDetach clears
 * it. The back icon pops the activity's fragment back stack.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.ProductAdapter;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductFragment extends Fragment  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View rootView;
    private AddFragmentCallBack mListener;
    FloatingActionButton float_create_store;
    ListView listView;
    String cate = "";
    ProductAdapter productAdapter;
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    TextView categoryy, category0, category1, category2;

    public ProductFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so coming back from the back stack keeps the last chosen category
        // and adapter instead of going back to all products.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_product, container, false);
            listView = rootView.findViewById(R.id.listview_store);
            categoryy = rootView.findViewById(R.id.categoryy);
            category0 = rootView.findViewById(R.id.category0);
            category1 = rootView.findViewById(R.id.category1);
            category2 = rootView.findViewById(R.id.category2);
            ImageView bac = rootView.findViewById(R.id.bac);
            bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) MainActivity.context).getSupportFragmentManager().popBackStack();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });
            // The lists come from MainActivity's static fields; this fragment does not load or
            // change them.
            productAdapter = new ProductAdapter(MainActivity.context, MainActivity.proList);
            listView.setAdapter(productAdapter);

            category0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    categoryy.setText("All Products");
                    // Each tap creates a new adapter rather than swapping data, so the ListView
                    // rebuilds its rows from the chosen list.
                    productAdapter = new ProductAdapter(MainActivity.context, MainActivity.proList);
                    listView.setAdapter(productAdapter);
                }
            });

            category1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    categoryy.setText("BP Monitors");
                    productAdapter = new ProductAdapter(MainActivity.context, MainActivity.proBPMList);
                    listView.setAdapter(productAdapter);
                }
            });

            category2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    categoryy.setText("Nebulizers");
                    productAdapter = new ProductAdapter(MainActivity.context, MainActivity.proNebulizerList);
                    listView.setAdapter(productAdapter);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without this interface fails at once with a RuntimeException, instead of failing
        // later when the listener is used.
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
        // Dropping the host reference on detach stops the fragment from holding on to the
        // activity.
        mListener = null;
    }


}
