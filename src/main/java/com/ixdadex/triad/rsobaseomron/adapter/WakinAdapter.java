/*
 * Shows editable rows in a ListView from string maps: key1 fills a label, key2 prefills an edit
 * field, and key3 is the row's id. Each row's button starts hidden and appears once a key event
 * reaches the edit field. Pressing the button sends a new map holding "id" from key3 and "value"
 * from the field's current text to AdapterCommand.callback_1. Rows are reused through a ViewHolder
 * kept in the view's tag, striped by position parity and animated by scroll direction.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.AdapterCommand;

import java.util.ArrayList;
import java.util.HashMap;

public class WakinAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The list is kept by reference, and getCount is always its current size.
     */
    private ArrayList<HashMap<String, String>> objects;
    private int lastPosition = -1;
    AdapterCommand adapterCommand;

    public WakinAdapter(Context context, ArrayList<HashMap<String, String>> objects, AdapterCommand adapterCommand) {
        this.adapterCommand = adapterCommand;
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class ViewHolder {
        public TextView col1;
        public TextView col2;
        public Button col3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HashMap<String, String> item = objects.get(position);
        final ViewHolder viewHolder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.walkin_tile, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.col1 = convertView.findViewById(R.id.col1);
            // The cast requires col2 in the layout to be an EditText, even though the holder field
            // is typed TextView.
            viewHolder.col2 = (EditText) convertView.findViewById(R.id.col2);
            viewHolder.col3 = convertView.findViewById(R.id.col3);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The button is hidden on every call so that a reused row does not keep the button shown
        // for the row it held before.
        viewHolder.col3.setVisibility(View.GONE);

        // New listeners are set on each call and replace the earlier ones, so the captured holder
        // and item always belong to the current position.
        viewHolder.col2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                viewHolder.col3.setVisibility(View.VISIBLE);
                // Returning false leaves the key event unhandled, so the field still receives the
                // typed text.
                return false;
            }
        });
        viewHolder.col3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                HashMap<String, String> obj = new HashMap<>();

                // item is the map captured when the row was bound, so the id sent always belongs
                // to the row the button sits in.
                obj.put("id", item.get("key3"));
                obj.put("value", viewHolder.col2.getText().toString());

                adapterCommand.callback_1(obj);
            }
        });

        // Filling the text programmatically raises no key event, so a freshly bound row keeps its
        // button hidden until the user types.
        viewHolder.col1.setText(item.get("key1"));
        viewHolder.col2.setText(item.get("key2"));


        if (position % 2 == 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.glass));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.transparent));
        }

        if (position % 2 == 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.glass));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.transparent));
        }

        // Scrolling down to a higher position than the last one drawn slides the row up from the
        // bottom, and otherwise it slides down from the top.
        Animation animation = AnimationUtils.loadAnimation(MainActivity.context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        return convertView;
    }
}
