/*
 * Feeds a RecyclerView one header row followed by one row per product map. getItemViewType marks
 * position 0 as the header, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills in either the header title and a fixed image, or an item's title and an image that Glide
 * loads from its "img" value. Item positions are shifted by one against productList because the
 * header takes the first slot, so getItemCount reports the list size plus one.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.model.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class ProdutListHorizontalAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder> {

    Header header;
    ArrayList<HashMap<String, String>> productList;
    Context mctx;
    int img_index=3;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    ArrayList<String> mProductListForAdapter;
    ArrayList<String> objectList;

    /**
     * Sets only mctx and objectList; getItemCount and onBindViewHolder read header and
     * productList, which only the other constructor assigns.
     */
    public ProdutListHorizontalAdapter(Context ctx, ArrayList<String> productRedemptionModelArrayList){
        mctx=ctx;
        objectList=productRedemptionModelArrayList;
    }

    /**
     * Supplies the header and the product maps that the counting and binding methods read; each
     * map is expected to hold "title" and "img" keys.
     */
    public ProdutListHorizontalAdapter(Header header, ArrayList<HashMap<String, String>> productList){
        this.header = header;
        this.productList = productList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so only 0 or 1 arrive here; any other value
        // throws a RuntimeException.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_recycler_header, parent, false);
            return new VHHeader(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_sales_top_list, parent, false);
            return new VHItem(view);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    /**
     * Reads from objectList, the list given to the context constructor, not from productList.
     */
    private String getItem(int position) {
        return objectList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHHeader) {
            VHHeader VHheader = (VHHeader) holder;
            VHheader.txtTitle.setText(header.getHeader());
            // Resources come from the static MainActivity.context rather than the holder's own
            // context, so that field must be set before the header is bound.
            VHheader.img.setBackground(MainActivity.context.getResources().getDrawable(R.drawable.solar));
        }
        else if (holder instanceof VHItem) {
            VHItem VHitem = (VHItem) holder;
            // Subtracting one skips the header: adapter position 3 binds productList index 2.
            VHitem.txtName.setText(productList.get(position - 1).get("title"));
            Glide.with(MainActivity.context).load(productList.get(position - 1).get("img")).into(VHitem.img);
        }


    }
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }


    @Override
    public int getItemCount() {
        // The extra slot is the header; an empty product list still gives a count of 1 and shows
        // the header alone.
        return productList.size()+1;
    }
    class VHHeader extends RecyclerView.ViewHolder {
        TextView txtTitle;
        ImageView img;

        public VHHeader(View itemView) {
            super(itemView);
            this.txtTitle = itemView.findViewById(R.id.headerr);
            // Header and item layouts both expose their image under the id iv.
            this.img = itemView.findViewById(R.id.iv);
        }
    }

    class VHItem extends RecyclerView.ViewHolder {
        TextView txtName;
        ImageView img;

        public VHItem(View itemView) {
            super(itemView);
            this.txtName = itemView.findViewById(R.id.topItem);
            this.img = itemView.findViewById(R.id.iv);
        }

    }

    /**
     * Only the first position is the header.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
