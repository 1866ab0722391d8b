/*
 * Binds beat rows, maps holding key1 to key5 values, into a chosen tile layout showing two to five
 * text columns. For some pending rows it also shows an update button. Tapping it fills the
 * dashboard fragment's store_list with ten placeholder store entries and asks that fragment to
 * show its dialog for the row's key1. Whether the button appears depends on pendingMode, the row's
 * key4 status, and a time stored in preferences under Time compared with noon today.
 */
package com.ixdadex.triad.rsobaseomron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.fragment.BeatFragment;
import com.ixdadex.triad.rsobaseomron.interfaces.AdapterCommand;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class BeatPlanAdapter extends BaseAdapter {


    /**
     * Set to 1 through the second constructor to allow the update button; the first constructor
     * leaves it 0, so the button then stays hidden.
     */
    int pendingMode = 0;
    private ArrayList<HashMap<String, String>> objects;
    private LayoutInflater inflater;
    /**
     * col3 needs a value above 2, col4 above 3 and col5 above 4; for example 4 shows col1 to col4.
     */
    private int columnCount;
    /**
     * Receives the placeholder store rows and shows the update dialog; it must be non-null by the
     * time update is tapped.
     */
    BeatFragment.DashboardBeatFragment dashboardBeatFragment ;

    private AdapterCommand listener;
    private int resources;
    private String tag = "";

    /**
     * The listener comes from the context cast to AdapterCommand, not from the argument, so
     * context must implement it whenever a non-null listener is passed. A resources value of 0
     * selects beat_tile.
     */
    public BeatPlanAdapter(Context context, ArrayList<HashMap<String, String>> objects, int resources, AdapterCommand adapterCommandListener, int columnCount, String tag, BeatFragment.DashboardBeatFragment dashboardBeatFragment) {
        if (adapterCommandListener != null) {
            this.listener = (AdapterCommand) context;
        }
        this.columnCount = columnCount;
        this.dashboardBeatFragment = dashboardBeatFragment ;
        if (resources != 0) {
            this.resources = resources;
        } else {
            this.resources = R.layout.beat_tile;
        }
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the first constructor, but also stores tag and pendingMode.
     */
    public BeatPlanAdapter(Context context, ArrayList<HashMap<String, String>> objects, int resources, AdapterCommand adapterCommandListener, int columnCount, String tag, BeatFragment.DashboardBeatFragment dashboardBeatFragment, int pendingMode) {
        this.pendingMode = pendingMode ;
        if (adapterCommandListener != null) {
            this.listener = (AdapterCommand) context;
        }
        this.columnCount = columnCount;
        this.tag = tag;
        if (resources != 0) {
            this.resources = resources;
        } else {
            this.resources = R.layout.beat_tile;
        }
        this.dashboardBeatFragment = dashboardBeatFragment ;
        this.objects = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        if (objects.size() > position) {
            return objects.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(resources, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.col1 = view.findViewById(R.id.col1);
            viewHolder.col2 = view.findViewById(R.id.col2);
            viewHolder.update = view.findViewById(R.id.update);

            // col3 to col5 are looked up and made visible only when columnCount allows; otherwise
            // they stay null, and the bind below checks the same thresholds before touching them.
            if (columnCount > 2) {
                viewHolder.col3 = view.findViewById(R.id.col3);
                viewHolder.col3.setVisibility(View.VISIBLE);
            }
            if (columnCount > 3) {
                viewHolder.col4 = view.findViewById(R.id.col4);
                viewHolder.col4.setVisibility(View.VISIBLE);
            }
            if (columnCount > 4) {
                viewHolder.col5 = view.findViewById(R.id.col5);
                viewHolder.col5.setVisibility(View.VISIBLE);
            }

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (objects.size() > position) {
            final HashMap<String, String> object = this.objects.get(position);
            viewHolder.col1.setText(object.get("key1"));
            viewHolder.col2.setText(object.get("key2"));

            if (columnCount > 2) {
                viewHolder.col3.setText(object.get("key3"));
            }
            if (columnCount > 3) {
                viewHolder.col4.setText(object.get("key4"));
            }
            if (columnCount > 4) {
                viewHolder.col5.setText(object.get("key5"));
            }

            // Hidden first on every bind so a recycled view never keeps a button shown for an
            // earlier row; the time check below may show it again.
            viewHolder.update.setVisibility(View.GONE);
            viewHolder.update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adds ten entries, i running from 0 to 9, with fixed field names and
                    // coordinates. Each tap appends them to store_list rather than replacing it.
                    for(int i=0;i<=9;i++) {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("key1", "Retailer_code");
                        item.put("key2", "Retailer_name");
                        item.put("key3", "City");
                        item.put("key4", "Isd_name");
                        item.put("key5", "28.5994087");
                        item.put("key6", "77.0308876");
                        item.put("key7", "Store_type");
                        dashboardBeatFragment.store_list.add(item);
                    }
                    dashboardBeatFragment.ShowDialog((object.get("key1")).toString(), position);
                }
            });

            // Any failure here, such as a missing or unparsable Time preference or a row without
            // key4, is caught, and the button stays hidden from the reset above.
            try {
                // Today is the comparison point for the stored time: noon today, with seconds and
                // minutes zeroed.
                Calendar Today = Calendar.getInstance();
                Today.set(Calendar.SECOND, 0);
                Today.set(Calendar.MINUTE, 0);
                Today.set(Calendar.HOUR_OF_DAY, 12);

                // Time must be stored as the date directly followed by the hour, with no
                // separator, to match this pattern.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.ENGLISH);
                Calendar rsoTime = Calendar.getInstance();
                rsoTime.setTime(format.parse(PreferenceConfigration.getPreference("Time")));

                // Update is offered only for pending rows in pending mode, same day, before the cut-off
                if ((object.get("key4")).equals("Pending") && rsoTime.before(Today)){
                    // Worked case: with pendingMode 1, a Pending row and a stored time of 10:30 on
                    // today's day of month, both checks pass and the button shows; a stored time
                    // of 13:00 fails before() and the button stays hidden.
                    if(pendingMode==1) {
                        if(Today.get(Calendar.DAY_OF_MONTH) == rsoTime.get(Calendar.DAY_OF_MONTH)) {
                            viewHolder.update.setVisibility(View.VISIBLE);
                            view.setTag(viewHolder);
                        } else {
                            viewHolder.update.setVisibility(View.GONE);
                            view.setTag(viewHolder);
                        }
                    }
                    else {
                            viewHolder.update.setVisibility(View.GONE);
                            view.setTag(viewHolder);
                    }
                }
                else {
                    viewHolder.update.setVisibility(View.GONE);
                    view.setTag(viewHolder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try block whatever its outcome, so the holder stays attached for the
            // next recycle.
            view.setTag(viewHolder);
        }
        return view;
    }

    /**
     * col3 to col5 stay null unless columnCount enables them; update is the button toggled per
     * row.
     */
    public static class ViewHolder {
        public TextView col1, col2, col3, col4, col5, update;

    }
}
