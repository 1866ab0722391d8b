/*
 * Builds the menu screen once and wires each entry. The back icon pops the fragment back stack.
 * The notification and uploaded-bills icons open their own fragments through
 * MainActivity.replaceFragment, and the other entries pass their view id to
 * MainActivity.onMenuItemSelected through onClickMenu. Two stored preferences are also read: one
 * decides whether the retailer purchase invoices row is shown, and the other, a yyyy-MM-dd date,
 * sets the static beat_cal_active flag. All of this runs only in the first onCreateView call,
 * because the inflated view is cached and returned unchanged afterwards.
 */
package com.ixdadex.triad.rsobaseomron.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MenuFragment extends Fragment{
    View mainView;
    ImageView bac,notification;
    private LinearLayout beat_calender_ll,uploaded_bills,lay_retailer_purchase_invoices;
    /**
     * Static, so every instance shares it, and it is set only when a view is first built. If the
     * stored date fails to parse, the flag keeps its previous value, which is false until it is
     * first set.
     */
    public static boolean beat_cal_active;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance. Coming back to this
        // fragment from the back stack reuses the same view, so listeners are not added twice and
        // the flag is not worked out again.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_menu, container, false);
            beat_calender_ll=mainView.findViewById(R.id.beat_plan_calnder_ll);
            uploaded_bills=mainView.findViewById(R.id.uploaded_bills);
            notification=mainView.findViewById(R.id.notification);
            lay_retailer_purchase_invoices=mainView.findViewById(R.id.lay_retailer_purchase_invoices);


            bac = mainView.findViewById(R.id.bac);
            bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pop happens only when the back stack has an entry, so tapping back does
                    // nothing when this menu is the bottom screen.
                    if (((MainActivity)MainActivity.context).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        ((MainActivity)MainActivity.context).getSupportFragmentManager().popBackStack();
                    }
                }
            });

            // Only the exact stored value "1" shows the row. Any other value hides it with GONE,
            // so it takes no space in the layout.
            if(PreferenceConfigration.getPreference("retailer_app_visibility").equals("1")){
                lay_retailer_purchase_invoices.setVisibility(View.VISIBLE);
            }else {
                lay_retailer_purchase_invoices.setVisibility(View.GONE);
            }

            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationFragment notificationFragment = new NotificationFragment();
                    ((MainActivity) MainActivity.context).replaceFragment(notificationFragment, true, "Notifications", "Notifications");
                }
            });

            uploaded_bills.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UploadBillViewFragment uploadBillViewFragment = new UploadBillViewFragment();
                    ((MainActivity) MainActivity.context).replaceFragment(uploadBillViewFragment, true, "upload_bill", "upload_bill");
                }
            });

            // These entries all go through onClickMenu. Adding a menu item means wiring its id
            // here and handling that id in MainActivity.onMenuItemSelected.
            mainView.findViewById(R.id.profile_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenu(v);
                }
            });
            mainView.findViewById(R.id.nav_create_store).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenu(v);
                }
            });
            mainView.findViewById(R.id.nav_beat_plan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenu(v);
                }
            });
            mainView.findViewById(R.id.beat_plan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenu(v);
                }
            });
            mainView.findViewById(R.id.beat_plan_calender).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenu(v);
                }
            });
            mainView.findViewById(R.id.support).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenu(v);
                }
            });
            mainView.findViewById(R.id.product_master).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenu(v);
                }
            });
            mainView.findViewById(R.id.notifications).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenu(v);
                }
            });
            mainView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMenu(v);
                }
            });

            // The beat calendar is active after the 24th up to the end of the month
            String Today_Date=PreferenceConfigration.getPreference("Today_Date");
            // All three dates are parsed from the same string, so each starts at midnight of the
            // stored day. The comparisons below therefore depend only on the day of the month.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date today_date=formatter.parse(Today_Date);
                Date date=formatter.parse(Today_Date);
                Date endDate=formatter.parse(Today_Date);

                Calendar calendar = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                calendar.setTime(date);
                // getActualMaximum gives the length of the stored day's own month, such as 28, 29,
                // 30 or 31, so the end point changes with the month.
                calendar.set(Calendar.DATE,calendar.getActualMaximum(Calendar.DATE));//get month end
                Date endOfmonth = calendar.getTime();

                calendar2.setTime(endDate);
                calendar2.set(Calendar.DATE,24);
                Date date24 = calendar2.getTime();

                // after(date24) leaves out the 24th itself, so the flag is true from day 25 to the
                // last day, both included. In a 30-day month, day 24 gives false while day 25 and
                // day 30 give true.
                if (today_date.after(date24) && (today_date.before(endOfmonth)||today_date.equals(endOfmonth))) {
                    beat_cal_active =true;
                }
                else{
                    beat_cal_active =false;

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
        return mainView;
    }

    /**
     * Dispatch goes by view id, so the ids wired above must match the cases MainActivity handles.
     */
    public void onClickMenu(View view) {
        ((MainActivity) MainActivity.context).onMenuItemSelected(view.getId());
    }

}
