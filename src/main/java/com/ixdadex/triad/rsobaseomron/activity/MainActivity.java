/*
 * Runs the app's main screen: one fragment container under a bottom navigation bar. Screens are
 * swapped through replaceFragment, and the back-stack entry names it records are what
 * fragmentInStackOrNot, onBackPressed and the navigation listener compare against. On creation it
 * fires several background requests whose responses refill public static lists of stores,
 * distributors, ads, schemes, products, categories and ticket subjects; each list is cleared when
 * its request is sent and refilled only when the server answers with status "1". onStart runs the
 * forced-update check and registers the network and notification receivers that onStop removes,
 * and onResume asks the location settings service for high-accuracy location. Static fields point
 * at the most recently created instance, and the callbacks and other classes reach it through
 * them.
 */
package com.ixdadex.triad.rsobaseomron.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.firebase.RegistrationIntentService;
import com.ixdadex.triad.rsobaseomron.fragment.BeatListCalenderFragment;
import com.ixdadex.triad.rsobaseomron.fragment.BeatListFragment;
import com.ixdadex.triad.rsobaseomron.fragment.BeatOptionsFragment;
import com.ixdadex.triad.rsobaseomron.fragment.CreateStoreFragment;
import com.ixdadex.triad.rsobaseomron.fragment.DashboardFragment;
import com.ixdadex.triad.rsobaseomron.fragment.MenuFragment;
import com.ixdadex.triad.rsobaseomron.fragment.NotificationFragment;
import com.ixdadex.triad.rsobaseomron.fragment.ProductFragment;
import com.ixdadex.triad.rsobaseomron.fragment.StoreMasterFragment;
import com.ixdadex.triad.rsobaseomron.fragment.SupportViewTicketFragment;
import com.ixdadex.triad.rsobaseomron.fragment.VTRFragment;
import com.ixdadex.triad.rsobaseomron.fragment.ViewProfileFragment;
import com.ixdadex.triad.rsobaseomron.interfaces.AddFragmentCallBack;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.CategoryModel;
import com.ixdadex.triad.rsobaseomron.model.DistributorModel;
import com.ixdadex.triad.rsobaseomron.model.ProductModel;
import com.ixdadex.triad.rsobaseomron.model.ProductTypeListModel;
import com.ixdadex.triad.rsobaseomron.model.SchemeModel;
import com.ixdadex.triad.rsobaseomron.model.StoreMasterModel;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.updates.ForceUpdateChecker;
import com.ixdadex.triad.rsobaseomron.utility.PreferenceConfigration;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as the AddFragmentCallBack that performs screen swaps, and as the listener that
 * ForceUpdateChecker calls with the URL to open when it reports a needed update.
 */
public class MainActivity extends AppCompatActivity implements AddFragmentCallBack, ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Request code handed to startResolutionForResult when the location settings need the user's
     * consent; the outcome comes back through onActivityResult.
     */
    private final static int REQUEST_CHECK_SETTINGS = 214;
    private final static int REQUEST_ENABLE_GPS = 0x204;
    /**
     * Set in onCreate; onBackPressed and the selection listener index its menu as 0 home, 1 beat,
     * 2 BTR, 3 store and 4 menu.
     */
    public static BottomNavigationView navigation;
    public static MainActivity mainActivity;
    /**
     * Starts true and is changed only by mConnReceiver, so it reads true until the first
     * connectivity broadcast arrives.
     */
    public static boolean isNetworkConnected = true;
    /**
     * These static handles are set in onCreate before updates() runs, because every response
     * callback casts context to Activity to reach runOnUiThread.
     */
    public static Context context, applicationContext;
    public static FrameLayout mFragmentContainer;
    /**
     * Holds "true" between onResume and onPause and "false" after onPause; it is a String, not a
     * boolean, and is null until the first onResume.
     */
    public static String mIsInForegroundMode;
    /**
     * Whole scheme response from the last status "1" answer of fetchSchemelist, kept beside the
     * flattened schemeList; null until such an answer arrives.
     */
    public static SchemeModel safeSchemeModel;
    /**
     * Category array from the last successful fetchProductlist response; reset to null whenever
     * that method starts, so readers see null while a request is in flight.
     */
    public static ProductTypeListModel.Data[] ProductData;
    /**
     * Entry i holds the category title and image of ProductData[i] under the keys "title" and
     * "img".
     */
    public static ArrayList<HashMap<String, String>> ProductList = new ArrayList<HashMap<String, String>>();
    public static ArrayList<String> ProductListForAdapter = new ArrayList<String>();
    public static ArrayList<String> ProductImageListForAdapter = new ArrayList<String>();
    public static ArrayList<String> ticketSubject = new ArrayList<String>();
    /**
     * Shared caches filled asynchronously by the fetch methods below; each starts empty, is
     * cleared when its request is sent, and stays empty if the request fails or the status is not
     * "1".
     */
    public static ArrayList<HashMap<String, String>> storeList = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> schemeList = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> distriList = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> adList = new ArrayList<HashMap<String, String>>();

    //Product Type Filter
    public static ArrayList<HashMap<String, String>> proList = new ArrayList<HashMap<String, String>>();// all products filter
    public static ArrayList<HashMap<String, String>> proBPMList = new ArrayList<HashMap<String, String>>();// bp monitor filter
    public static ArrayList<HashMap<String, String>> proNebulizerList = new ArrayList<HashMap<String, String>>();// nebulizer filter
    public static ArrayList<HashMap<String, String>> proweightscalesList = new ArrayList<HashMap<String, String>>();// wheight scale filter
    public static ArrayList<HashMap<String, String>> prothermometerList = new ArrayList<HashMap<String, String>>();// thermometre filter
    public static ArrayList<HashMap<String, String>> proothersList = new ArrayList<HashMap<String, String>>();// others filter
    public static ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();//Category filter
    /**
     * Filled by Product_New_List in the same call that fills the product filter lists above.
     */
    public static ArrayList<HashMap<String, String>> pulseList = new ArrayList<HashMap<String, String>>();
    Application application;
    Dialog mDailog;
    /**
     * Recolours the status and navigation bars and updates isNetworkConnected on each connectivity
     * broadcast; it is registered in onStart and removed in onStop, so changes while the activity
     * is stopped are not seen.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (cm != null)
                activeNetwork = cm.getActiveNetworkInfo();

            // A null ConnectivityManager or no active network both count as disconnected, while a
            // network that is still connecting counts as connected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                // setNavigationBarColor and setStatusBarColor exist only from API 21, so older
                // devices keep their bar colours and only the flag and toast change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.colorAccent));
                    getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }
                isNetworkConnected = true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.gray));
                    getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.grayDark));
                }
                isNetworkConnected = false;
                Toast.makeText(getApplicationContext(), "Check your internet !", Toast.LENGTH_LONG).show();
            }
        }
    };
    public boolean FlagforReload = false;
    /**
     * Handles the local "customNotificationReceiver" broadcast by setting FlagforReload and the
     * NotiCount preference; neither value is reset here, and it fires only while the activity is
     * started.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            FlagforReload = true;
            // NotiCount is set to "1" on every notification rather than incremented, so it marks
            // that at least one arrived.
            PreferenceConfigration.setPreference("NotiCount", "1");
            try {
                Toast.makeText(context, "Got new Notification", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Both are rebuilt on every onResume; the fields only keep the latest client and request.
     */
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;

    @Override
    public void onBackPressed() {
        // With nothing on the back stack only the Dashboard root remains, so the default handling
        // closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            super.onBackPressed();
        else {
            // popBackStack is asynchronous, so the count read next still includes the entry being
            // popped, and count - 2 is the entry that becomes the new top. Example: stack [Beat
            // Plan Options, Store List, Profile] gives count 3; Profile is popped, index 1 names
            // "Store List", so the store item 3 is the one touched.
            getSupportFragmentManager().popBackStack();
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count - 1 > 0) {
                String Name = getSupportFragmentManager().getBackStackEntryAt(count - 2).getName();
                if (Name != null) {
                    // Each group of back-stack names maps to the bar item of its screen family;
                    // any name not listed falls to the beat item 1.
                    if (Name.equals("Dash")) {
                        navigation.getMenu().getItem(0).setChecked(false);
                    } else if (Name.equals("BTRFragment")) {
                        navigation.getMenu().getItem(2).setChecked(false);
                    } else if (Name.equals("Store List") || Name.equals("Create Store") || Name.equals("StoreLatLongUpdate")) {
                        navigation.getMenu().getItem(3).setChecked(false);
                    } else if (Name.equals("OPTIONS") || Name.equals("Profile") || Name.equals("Notifications") || Name.equals("View Ticket") || (Name.equals("Raise Ticket")) || Name.equals("View Ticket Escalation") || (Name.equals("Beat_List_Calender")) || (Name.equals("Product List"))) {
                        navigation.getMenu().getItem(4).setChecked(false);
                    } else {
                        navigation.getMenu().getItem(1).setChecked(false);
                    }
                }
            } else if (count - 1 == 0) {
                navigation.getMenu().getItem(0).setChecked(false);
            }
        }
    }

    /**
     * Each call sends its request and returns at once; responses arrive in any order, and each
     * handler writes only its own static lists, so the order of these calls does not change the
     * results.
     */
    private void updates() {
        firebase();
        fetchDistriList();
        ticketSubject();
        fetchStorelist();
        productList();
        categoryList();
        fetchSchemelist();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Button button = new Button(this);
        MainActivity.applicationContext = getApplicationContext();
        context = MainActivity.this;
        mainActivity = MainActivity.this;
        // replaceFragment puts every screen into this container's id, so it has to be found before
        // the Dashboard is added below.
        mFragmentContainer = findViewById(R.id.mFragmentContainer);
        updates();
        //BottomNavigation initialisation
        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home: {
                        // popBackStackImmediate runs each pop synchronously, so the count drops on
                        // each pass and the loop ends with an empty stack, leaving only the
                        // Dashboard root that was added without a back-stack entry.
                        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStackImmediate();
                        }
                        navigation.getMenu().getItem(0).setChecked(false);
                        return true;
                    }
                    case R.id.navigation_beat:
                        // Same guard in every branch: if the named entry is already on the stack,
                        // fragmentInStackOrNot pops back to it and returns false, so no duplicate
                        // screen is pushed; otherwise a new fragment is pushed under that name.
                        if (fragmentInStackOrNot("Beat Plan Options")) {
                            navigation.getMenu().getItem(1).setChecked(false);
                            BeatOptionsFragment beatOptionsFragment = new BeatOptionsFragment();
                            replaceFragment(beatOptionsFragment, true, "Beat Plan Options", "Beat Plan Options");
                        }
                        return true;

                    case R.id.navigation_btr:
                        if (fragmentInStackOrNot("BTRFragment")) {
                            navigation.getMenu().getItem(2).setChecked(false);
                            VTRFragment btrFragment = new VTRFragment();
                            replaceFragment(btrFragment, true, "BTRFragment", "BTRFragment");
                        }
                        return true;
                    case R.id.navigation_store:
                        if (fragmentInStackOrNot("Store List")) {
                            navigation.getMenu().getItem(3).setChecked(false);
                            StoreMasterFragment storeMasterFragment = new StoreMasterFragment();
                            replaceFragment(storeMasterFragment, true, "Store List", "Store List");
                        }
                        return true;
                    case R.id.navigation_menu:
                        if (fragmentInStackOrNot("OPTIONS")) {
                            navigation.getMenu().getItem(4).setChecked(false);
                            MenuFragment menuFragment = new MenuFragment();
                            replaceFragment(menuFragment, true, "OPTIONS", "OPTIONS");
                        }
                        return true;

                }
                // Returning false for an unknown id tells the bar not to show that item as
                // selected.
                return false;
            }
        };
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.getMenu().getItem(0).setChecked(false);
        // Added without a back-stack entry, the Dashboard becomes the root that back navigation
        // and the home item return to; the name "Dash" passed here is used only as the fragment
        // tag.
        replaceFragment(new DashboardFragment(), false, "Dash", "Dash");
    }

    /**
     * Returns true when no back-stack entry has the given name, meaning the caller should push a
     * new screen. When a match is found it pops every entry above it, leaving that entry on top,
     * and returns false. Example: stack [Store List, Create Store, Profile] with "Store List" pops
     * Create Store and Profile and returns false.
     */
    public boolean fragmentInStackOrNot(String tagName) {
        boolean flagForStack = true;
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            String name = getSupportFragmentManager().getBackStackEntryAt(i).getName();
            if (name != null) {
                if (name.equals(tagName)) {
                    getSupportFragmentManager().popBackStack(tagName, 0);
                    // The pop is only queued, so the count is unchanged here; setting i to it ends
                    // the loop after the first match.
                    i = getSupportFragmentManager().getBackStackEntryCount();//To break the Loop
                    flagForStack = false;
                }
            }
        }
        return flagForStack;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super, so the outcome of the location prompt started with
        // REQUEST_CHECK_SETTINGS is not acted on in this class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void update() {
        // Registers this activity as the listener and starts the check; when an update is
        // reported, onUpdateNeeded receives the URL to open.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        // setCancelable(false) keeps back presses and outside taps from closing the dialog, and
        // Update is its only button. Because onStart calls update() again, coming back from the
        // store runs the check once more.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("New version available")
                .setMessage("Please, update app to new version to continue reposting.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        redirectStore(updateUrl);
                    }
                }).create();
        dialog.show();
    }

    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // NEW_TASK opens the link in its own task instead of stacking it on this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void firebase() {
        try {
            // Any exception from starting the registration service is caught and printed, so it
            // cannot stop onCreate.
            startService(new Intent(this, RegistrationIntentService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsInForegroundMode = "false";
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsInForegroundMode = "true";
        // The check runs on every resume, so coming back with location turned off prompts again;
        // high accuracy asks for the most precise location setting.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        // Marks location as needed to continue, which changes the wording of the consent dialog
        // the user sees.
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
        mSettingsClient = LocationServices.getSettingsClient(this);
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)

                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {

                    // The settings already satisfy the request, so nothing more is needed.
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(Exception e) {
                        // The failure is cast to ApiException to read its status code; only the
                        // two codes below are handled, and any other status is ignored.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // Shows the system dialog that lets the user turn location on;
                                    // its result comes back with REQUEST_CHECK_SETTINGS.
                                    rae.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.e("GPS", "Unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                // This status means no dialog can change the settings, so only a
                                // log entry is written.
                                Log.e("GPS", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                                break;
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {

                    @Override
                    public void onCanceled() {
                        Log.e("GPS", "checkLocationSettings -> onCanceled");
                    }
                });
    }


    /**
     * Opens the screen picked from a menu by resource id, with the same find-or-push guard as the
     * bottom bar; it returns true for every id, including one that matches no branch.
     */
    public boolean onMenuItemSelected(int itemId) {
        if (itemId == R.id.profile_view) {
            if (fragmentInStackOrNot("Profile")) {
                ViewProfileFragment profileFragment = new ViewProfileFragment();
                ((MainActivity) context).replaceFragment(profileFragment, true, "Profile", "Profile");
            }
        } else if (itemId == R.id.product_master) {
            if (fragmentInStackOrNot("Product List")) {
                ProductFragment productFragment = new ProductFragment();
                ((MainActivity) context).replaceFragment(productFragment, true, "Product List", "Product List");
            }
        } else if (itemId == R.id.notifications) {
            if (fragmentInStackOrNot("Notifications")) {
                NotificationFragment notificationFragment = new NotificationFragment();
                ((MainActivity) context).replaceFragment(notificationFragment, true, "Notifications", "Notifications");
            }
        } else if (itemId == R.id.nav_create_store) {
            if (fragmentInStackOrNot("Create Store")) {
                CreateStoreFragment createStoreFragment = new CreateStoreFragment();
                ((MainActivity) context).replaceFragment(createStoreFragment, true, "Create Store", "Create Store");
            }
        } else if (itemId == R.id.nav_beat_plan) {
            if (fragmentInStackOrNot("Beat Plan Options")) {
                BeatOptionsFragment beatOptionsFragment = new BeatOptionsFragment();
                ((MainActivity) context).replaceFragment(beatOptionsFragment, true, "Beat Plan Options", "Beat Plan Options");
            }
        } else if (itemId == R.id.support) {
            if (fragmentInStackOrNot("View Ticket")) {
                SupportViewTicketFragment supportViewTicketFragment = new SupportViewTicketFragment();
                ((MainActivity) context).replaceFragment(supportViewTicketFragment, true, "View Ticket", "View Ticket");
            }
        } else if (itemId == R.id.logout) {
            // Logout only opens the confirmation dialog; the request is sent from its confirm
            // button.
            logoutDialog();
        } else if (itemId == R.id.beat_plan_calender) {
            if (fragmentInStackOrNot("Beat_List_Calender")) {
                BeatListCalenderFragment beatListCalenderFragment = new BeatListCalenderFragment();
                ((MainActivity) context).replaceFragment(beatListCalenderFragment, true, "Beat_List_Calender", "Beat_List_Calender");
            }
        } else if (itemId == R.id.beat_plan) {
            // "Beat_Plan" is a different back-stack name from "Beat Plan Options", so these two
            // screens can both sit on the stack at once.
            if (fragmentInStackOrNot("Beat_Plan")) {
                BeatListFragment beatListFragment = new BeatListFragment();
                ((MainActivity) context).replaceFragment(beatListFragment, true, "Beat_Plan", "Beat_Plan");
            }
        }
        return true;
    }

    /**
     * Builds a new full-screen dialog on each call and stores it in mDailog, which both button
     * handlers dismiss; any exception while inflating or showing it is caught and printed.
     */
    public void logoutDialog() {
        try {
            mDailog = new Dialog(MainActivity.this, R.style.LogoutDialog);
            mDailog.setCanceledOnTouchOutside(false);
            mDailog.setContentView(R.layout.dialog_logout);
            // Stretches the dialog window to the full screen width and height.
            mDailog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            Button bt_cancel = mDailog.findViewById(R.id.bt_cancel);
            Button bt_confirm = mDailog.findViewById(R.id.bt_confirm);
            mDailog.show();
            // Listeners are attached after show(); clicks are handled later on the main thread, so
            // none can arrive before this point.
            bt_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes right away without waiting for the server; appLogOutWS
                    // reports the outcome by toast.
                    appLogOutWS();
                    mDailog.dismiss();
                }
            });
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDailog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the logout request with the stored unique code, token, role "rso" and device, then
     * acts on the response status: "0" shows the server message, "2" clears stored preferences and
     * goes to the login screen, "-1" shows a dialog with the message, and any other status does
     * nothing.
     */
    public void appLogOutWS() {

        JSONStringer jsonString = null;
        try {
            jsonString = new JSONStringer()
                    .object()
                    .key("retailer_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("role").value("rso")
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONStringer failure leaves jsonString null, and then no request is sent.
        if (jsonString == null)
            return;

        String url = "https://rewards.example/mobileapi/logout.php";
        // UI work in these callbacks is posted through runOnUiThread on the static context, so it
        // runs on the main thread whichever thread delivers the response.
        HitRequest.forJsonOnly(url, jsonString.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(String responseFromServer) {
                final String msg;
                // A null or empty body is ignored; a body without "status" or "message" makes
                // getString throw, which the catch below prints.
                if (responseFromServer != null && !responseFromServer.isEmpty()) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(responseFromServer);
                        String status = jsonRootObject.getString("status");
                        msg = jsonRootObject.getString("message");
                        // Status "0" shows the server message and leaves the stored session
                        // untouched.
                        if (status.equals("0")) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                }
                            });

                        } else if (status.equals("2")) {
                            // Status "2" shows the "data" field rather than "message".
                            final String message = jsonRootObject.getString("data");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                    // Clears the preferences file named after app_name; commit
                                    // writes synchronously, so the stored values are gone before
                                    // LoginActivity starts.
                                    applicationContext.getSharedPreferences(applicationContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit().clear().commit();

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                    // finish() removes this activity, so pressing back on the
                                    // login screen cannot return to it.
                                    finish();
                                }
                            });
                        } else if (status.equals("-1")) {
                            // Status "-1" hands the server message to UtilityMethods.requestDialog
                            // on the main thread.
                            final String restartAppMsg = jsonRootObject.getString("message");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (restartAppMsg.equalsIgnoreCase(restartAppMsg)) {
                                        UtilityMethods.requestDialog(restartAppMsg);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    @Override
    public void replaceFragment(Fragment newFragment, boolean isAddToBeStack, String tagInBeStack, String Tag) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(mFragmentContainer.getId(), newFragment, Tag);
            if (isAddToBeStack) {
                fragmentTransaction.addToBackStack(tagInBeStack);
            }
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved, at the cost of losing it if the activity is then recreated; any
            // exception is printed rather than thrown.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The update check runs on every start, so the app is checked again each time it comes
        // back to the foreground.
        update();
        //checks for network
        registerReceiver(mConnReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Local broadcasts are delivered only within this app; with the matching unregister in
        // onStop, notifications are received only while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("customNotificationReceiver"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // try keeps such a failure from crashing onStop.
            unregisterReceiver(mConnReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the product category list used by an adapter: it resets ProductData and the three
     * parallel lists, adds the placeholder, then fills them only when the response status is "1".
     * It is public and is not called from updates(); a failed request leaves only the placeholder.
     */
    public void fetchProductlist() {
        ProductData = null;
        ProductListForAdapter.clear();
        ProductImageListForAdapter.clear();
        ProductList.clear();
        // "Select Category" sits at index 0, so ProductListForAdapter is one longer than
        // ProductList and ProductImageListForAdapter. For example, adapter position 3 is
        // ProductData[2], and its image is ProductImageListForAdapter[2].
        ProductListForAdapter.add("Select Category");
        JSONStringer jsonString = null;
        try {

            jsonString = new JSONStringer()
                    .object()
                    .key("uniquecode").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonString == null)
            return;

        String url = "https://vendor-demo.example/sample/api/sku_list.php";
        HitRequest.forJsonOnly(url, jsonString.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(String responseFromServer) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ProductTypeListModel>() {
                    }.getType();
                    ProductTypeListModel product = gson.fromJson(responseFromServer, type);
                    String status = product.getStatus();
                    final String msg = product.getMessage();
                    if (status.equals("-1")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else if (status.equalsIgnoreCase("0")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    } else if (status.equalsIgnoreCase("1")) {
                        // If the response has no data array, ProductData is null and reading its
                        // length throws; the catch then leaves the lists holding only the
                        // placeholder.
                        ProductData = product.getData();

                        if (ProductData.length != 0) {
                            // Each category adds one entry to all three lists in the same pass,
                            // which keeps their positions aligned.
                            for (int i = 0; i < ProductData.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("title", ProductData[i].getProduct_category());
                                map.put("img", ProductData[i].getProduct_image());
                                ProductList.add(map);
                                ProductListForAdapter.add(ProductData[i].getProduct_category());
                                ProductImageListForAdapter.add(ProductData[i].getProduct_image());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads storeList with the stored code, token and device; network failures are ignored, so
     * the list stays empty after a failed request.
     */
    private void fetchStorelist() {
        storeList.clear();
        JSONStringer jsonString = null;
        try {
            jsonString = new JSONStringer()
                    .object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonString == null)
            return;

        String url = "https://rewards.example/mobileapi/rso/store_list.php";
        HitRequest.forJsonOnly(url, jsonString.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(final String responseFromServer) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StoreMasterModel>() {
                    }.getType();
                    // A null or malformed body makes Gson return null or throw; both paths end in
                    // the catch, leaving storeList empty.
                    StoreMasterModel storeMasterModelNew = gson.fromJson(responseFromServer, type);
                    String status = storeMasterModelNew.getStatus();
                    final String msg = storeMasterModelNew.getMessage();
                    if (status.equalsIgnoreCase("0")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });

                    } else if (status.equalsIgnoreCase("1")) {
                        StoreMasterModel.Data[] dataArray = storeMasterModelNew.getData();
                        // Only the first element is checked before the array is handed on; an
                        // empty array makes dataArray[0] throw, which the catch prints, so
                        // storeList stays empty.
                        if (dataArray != null && dataArray[0] != null) {

                            // Cleared again because Store_List is given a list to fill, and a
                            // second call of this method may have filled it between the request
                            // and this response.
                            storeList.clear();
                            UtilityMethods.Store_List(storeList, dataArray);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Reloads distriList and adList from one response; each half is gated by its own flag, so one
     * list can be filled while the other stays empty.
     */
    private void fetchDistriList() {
        distriList.clear();
        adList.clear();
        JSONStringer jsonString = null;
        try {
            jsonString = new JSONStringer()
                    .object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonString == null)
            return;

        String url = "https://rewards.example/mobileapi/rso/distributor_list.php";
        HitRequest.forJsonOnly(url, jsonString.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(final String responseFromServer) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DistributorModel>() {
                    }.getType();
                    DistributorModel distributorModel = gson.fromJson(responseFromServer, type);
                    String status = distributorModel.getStatus();
                    final String msg = distributorModel.getMessage();
                    if (status.equals("-1")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else if (status.equalsIgnoreCase("0")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    } else if (status.equalsIgnoreCase("1")) {

                        // A dis_flag other than "1" leaves distriList as it was cleared when the
                        // request was sent.
                        if (distributorModel.getDis_flag().equals("1")) { //distributor flag check
                            DistributorModel.Data[] dis_data = distributorModel.getData();
                            distriList.clear();
                            // Here the length is checked before index 0, so an empty array just
                            // leaves the list empty instead of throwing.
                            if (dis_data != null && dis_data.length > 0 && dis_data[0] != null) {
                                distriList.clear();
                                UtilityMethods.Distri_List(distriList, distributorModel.getData());
                            }
                        }
                        // Same pattern for the ad list, read from the data_ad array and gated by
                        // ad_flag.
                        if (distributorModel.getAd_flag().equals("1")) { //ad flag check
                            DistributorModel.Data_ad[] ad_data = distributorModel.getData_ad();
                            adList.clear();
                            if (ad_data != null && ad_data.length > 0 && ad_data[0] != null) {
                                adList.clear();
                                UtilityMethods.AD_List(adList, ad_data);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads schemeList and keeps the full model in safeSchemeModel; a failed request leaves
     * schemeList empty and safeSchemeModel at its previous value.
     */
    private void fetchSchemelist() {
        schemeList.clear();
        JSONStringer jsonString = null;
        try {
            jsonString = new JSONStringer()
                    .object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonString == null)
            return;

        String url = "https://rewards.example/mobileapi/rso/rso_scheme.php";
        HitRequest.forJsonOnly(url, jsonString.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(final String responseFromServer) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SchemeModel>() {
                    }.getType();
                    SchemeModel schemeModel = gson.fromJson(responseFromServer, type);
                    String status = schemeModel.getStatus();
                    final String msg = schemeModel.getMessage();
                    if (status.equals("-1")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else if (status.equalsIgnoreCase("0")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });
                    } else if (status.equalsIgnoreCase("1")) {
                        // Stored before the data checks, so safeSchemeModel holds the model even
                        // when its data array is empty or absent.
                        safeSchemeModel = schemeModel;
                        SchemeModel.Data[] dataArray = schemeModel.getData();

                        // An empty array throws on dataArray[0]; the catch prints it and
                        // schemeList stays empty.
                        if (dataArray != null && dataArray[0] != null) {
                            schemeList.clear();
                            UtilityMethods.Scheme_List(schemeList, dataArray);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads support ticket subjects with only the stored unique code in the request body, no token
     * or device, and parses the reply with org.json instead of Gson.
     */
    public void ticketSubject() {
        ticketSubject.clear();
        JSONStringer jsonString = null;
        try {
            jsonString = new JSONStringer()
                    .object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonString == null)
            return;

        String url = "https://rewards.example/mobileapi/rso/ticket_subject.php";
        HitRequest.forJsonOnly(url, jsonString.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(String responseFromServer) {

                if (responseFromServer != null && !responseFromServer.isEmpty()) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(responseFromServer);
                        String status = jsonRootObject.getString("status");

                        if (status.equals("1")) {
                            JSONArray data = jsonRootObject.getJSONArray("data");

                            ticketSubject.clear();
                            // The placeholder at index 0 shifts every subject by one, so subject i
                            // of the response sits at index i + 1. If an item has no "subject",
                            // getString throws and the list keeps the placeholder and the subjects
                            // added before it.
                            ticketSubject.add("Select Subject");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                ticketSubject.add(jsonObject.getString("subject"));

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Reloads the seven product filter lists from one response; Product_New_List fills them all in
     * a single call.
     */
    private void productList() {
        proList.clear();
        proBPMList.clear();
        proNebulizerList.clear();
        proweightscalesList.clear();
        prothermometerList.clear();
        proothersList.clear();
        pulseList.clear();
        JSONStringer jsonString = null;
        try {
            jsonString = new JSONStringer()
                    .object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonString == null)
            return;

        String url = "https://rewards.example/mobileapi/rso/product_list.php";
        HitRequest.forJsonOnly(url, jsonString.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(final String responseFromServer) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ProductModel>() {
                    }.getType();
                    ProductModel product = gson.fromJson(responseFromServer, type);
                    String status = product.getStatus();
                    final String msg = product.getMessage();
                    if (status.equals("-1")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else if (status.equalsIgnoreCase("0")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });

                    } else if (status.equalsIgnoreCase("1")) {
                        ProductModel.Data[] dataArray = product.getData();
                        // Cleared again before filling so that a second response does not add to
                        // lists already filled by an earlier one.
                        proList.clear();
                        proBPMList.clear();
                        proNebulizerList.clear();
                        proweightscalesList.clear();
                        prothermometerList.clear();
                        proothersList.clear();
                        pulseList.clear();
                        if (dataArray != null && dataArray[0] != null) {
                            UtilityMethods.Product_New_List(proList, proBPMList, proNebulizerList, proweightscalesList, prothermometerList, proothersList, pulseList, dataArray);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads categoryList with the same request body and status handling as the store list.
     */
    private void categoryList() {
        categoryList.clear();
        JSONStringer jsonString = null;
        try {
            jsonString = new JSONStringer()
                    .object()
                    .key("rso_code").value(PreferenceConfigration.getPreference("uniquecode"))
                    .key("token").value(UtilityMethods.tokenValue())
                    .key("device").value(PreferenceConfigration.getPreference("device"))
                    .endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonString == null)
            return;

        String url = "https://rewards.example/mobileapi/rso/category.php";
        HitRequest.forJsonOnly(url, jsonString.toString(), new HitRequestCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(final String responseFromServer) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CategoryModel>() {
                    }.getType();
                    CategoryModel categoryModel = gson.fromJson(responseFromServer, type);
                    String status = categoryModel.getStatus();
                    final String msg = categoryModel.getMessage();
                    if (status.equals("-1")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else if (status.equalsIgnoreCase("0")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.ShowSnackBarNotification(msg);
                            }
                        });

                    } else if (status.equalsIgnoreCase("1")) {
                        CategoryModel.Data[] dataArray = categoryModel.getData();
                        // An empty array throws on dataArray[0]; the catch prints it and
                        // categoryList stays empty.
                        if (dataArray != null && dataArray[0] != null) {

                            categoryList.clear();
                            UtilityMethods.Category_List(categoryList, dataArray);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
