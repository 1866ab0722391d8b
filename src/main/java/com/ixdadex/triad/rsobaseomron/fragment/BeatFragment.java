package com.ixdadex.triad.rsobaseomron.fragment;

import android.app.Dialog;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Beat screen. Its dashboard part keeps the stores a beat row can be updated with (store_list,
 * filled by BeatPlanAdapter) and shows them in a dialog.
 */
public class BeatFragment extends Fragment {

    public static class DashboardBeatFragment extends Fragment {

        /**
         * Store rows: key1 retailer code, key2 retailer name, key3 city, key4 ISD name, key5
         * latitude, key6 longitude, key7 store type.
         */
        public ArrayList<HashMap<String, String>> store_list = new ArrayList<>();

        /**
         * Shows store_list in a dialog titled with the beat row's key1; position is the row that
         * was tapped.
         */
        public void ShowDialog(String key1, int position) {
            Dialog dialog = new Dialog(MainActivity.context, R.style.DialogShort);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_beat_store_list);
            TextView tv_title = dialog.findViewById(R.id.tv_beat_store_title);
            tv_title.setText(key1);
            ListView listView = dialog.findViewById(R.id.beat_store_list);
            listView.setAdapter(new SimpleAdapter(MainActivity.context, store_list, android.R.layout.simple_list_item_2,
                    new String[]{"key2", "key3"}, new int[]{android.R.id.text1, android.R.id.text2}));
            dialog.show();
        }
    }
}
