/*
 * Shows one store's ISD entries and lets the user go on to the store visit screen. onCreate reads
 * the store id, name and transaction id from the arguments under keys s2, s3 and s4. onCreateView
 * runs after it, puts the name in the title and builds the view once. The add icon shows or hides
 * the container of ISD rows and swaps its own icon. Proceed passes the same three strings, plus
 * the static pjPmodel, on to StoreVisitFragment under matching keys, and ISD rows are inflated
 * into the container from beat_isd_lists when that array is set.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.adapter.MomAdapter;
import com.ixdadex.triad.rsobaseomron.model.PJPmodel;

public class MomFragment extends Fragment {

    private String storeId;
    private String storeName;
    private String transactionId;

    ListView listView;
    TextView emptyView;
    private MomAdapter adapter1;
    PJPmodel.Beat_isd_list[] beat_isd_lists;
    PJPmodel.Beat_mom[] moms;
    /**
     * Static, so all instances share it, and the value sent under key s1 is whatever was last
     * stored here.
     */
    static PJPmodel pjPmodel;
    LinearLayout containerLay;
    private View view;

    public MomFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Without arguments the three strings stay null, and the title then shows no text.
        if (getArguments() != null) {
            storeId = getArguments().getString("s2");
            storeName = getArguments().getString("s3");
            transactionId = getArguments().getString("s4");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so rows are added only once; otherwise a second onCreateView call
        // would append duplicate ISD rows to the container.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mom, container, false);
            listView = view.findViewById(R.id.listview);
            containerLay = view.findViewById(R.id.container);
            emptyView = view.findViewById(R.id.emptyView);
            TextView title = view.findViewById(R.id.title);
            title.setText(storeName);
            final ImageView add_image = view.findViewById(R.id.add_image);
            add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The container's visibility is the only state this toggle has: when hidden,
                    // the add icon shows, and when shown, the remove icon shows.
                    if (containerLay.getVisibility()==View.VISIBLE){
                        containerLay.setVisibility(View.GONE);
                        add_image.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.add_item,null));
                    }
                    else{
                        add_image.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_remove_circle_black,null));
                        containerLay.setVisibility(View.VISIBLE);
                    }
                }
            });

            view.findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreVisitFragment storeVisitFragment = new StoreVisitFragment();
                    Bundle bundle = new Bundle();
                    // Keys s2 to s4 carry the same values this fragment received in onCreate,
                    // passed on unchanged.
                    bundle.putSerializable("s1", pjPmodel);
                    bundle.putString("s2", storeId);
                    bundle.putString("s3", storeName);
                    bundle.putString("s4", transactionId);
                    storeVisitFragment.setArguments(bundle);
                    ((MainActivity) MainActivity.context).replaceFragment(storeVisitFragment, true, "Last MOM", "Last MOM");
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });
            addingisd();
        }
        return view;
    }

    private void addingisd(){
        // A null array adds no rows and leaves the container empty.
        if (beat_isd_lists != null){
            for (PJPmodel.Beat_isd_list list :beat_isd_lists){
                addingisd(list);
            }
        }
    }

    private void addingisd(PJPmodel.Beat_isd_list isd){
        // Each ISD row is inflated with a null parent and then added to the container, so every
        // ISD gets its own row view.
        LinearLayout linearLayout = (LinearLayout) ((Activity)MainActivity.context).getLayoutInflater()
                .inflate(R.layout.kre_list_item, null);
        TextView momId = linearLayout.findViewById(R.id.isdId);
        TextView momName = linearLayout.findViewById(R.id.isdname);
        momId.setText(isd.getisd_code());
        // The code appears twice: on its own in the id field, and after the name in the name
        // field.
        momName.setText(isd.getisd_name()+" "+isd.getisd_code());
        containerLay.addView(linearLayout);
    }
}
