/*
 * Static helpers shared by the app's screens: custom toasts and one progress dialog, keyboard and
 * permission checks, connectivity and location-setting probes, date-string reformatting, and AES
 * encryption carried as Base64 text. Most of the remaining methods flatten arrays of server model
 * objects into lists of string maps. Their keys are either field names or generic ones such as
 * key1..key9, and each appends to the list the caller passes in and returns that same list.
 * Several helpers read static state from MainActivity (ProductData, context, applicationContext,
 * mFragmentContainer), so they skip their work or throw when that state is not set. The static
 * toast and pd fields keep the latest toast and progress dialog so later calls can cancel or
 * dismiss them. istokenValid links responses to the UI: status "-8" raises a blocking dialog that
 * clears preferences and finishes the activity, and "8" raises a snackbar.
 */
package com.ixdadex.triad.rsobaseomron.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdadex.triad.rsobaseomron.R;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.interfaces.HitRequestCallBack;
import com.ixdadex.triad.rsobaseomron.model.BeatModel;
import com.ixdadex.triad.rsobaseomron.model.BillModel;
import com.ixdadex.triad.rsobaseomron.model.CategoryModel;
import com.ixdadex.triad.rsobaseomron.model.DistributorModel;
import com.ixdadex.triad.rsobaseomron.model.InventoryModel;
import com.ixdadex.triad.rsobaseomron.model.MomModel;
import com.ixdadex.triad.rsobaseomron.model.ProductModel;
import com.ixdadex.triad.rsobaseomron.model.ProductTypeListModel;
import com.ixdadex.triad.rsobaseomron.model.RsoTicketModel;
import com.ixdadex.triad.rsobaseomron.model.SchemeModel;
import com.ixdadex.triad.rsobaseomron.model.StockInHandModel;
import com.ixdadex.triad.rsobaseomron.model.StoreMasterModel;
import com.ixdadex.triad.rsobaseomron.model.StoreTicketModel;
import com.ixdadex.triad.rsobaseomron.model.StoreWalkinModel;
import com.ixdadex.triad.rsobaseomron.model.TodayBeatListModel;
import com.ixdadex.triad.rsobaseomron.model.Token;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

import org.json.JSONObject;

public class UtilityMethods {
    /**
     * Latest toast from either show method. The next call cancels it before showing its own, so a
     * new message replaces the old one instead of waiting behind it.
     */
    public static Toast toast;
    /**
     * Progress dialog from the most recent showLoadingDialog call. Each call overwrites it, so
     * dismissLoadingDialog can reach only the newest dialog.
     */
    public static ProgressDialog pd;

    /**
     * Shows a short toast built from the custom_toast layout. The inflater and findViewById both
     * come from the Activity cast, so a non-Activity context throws ClassCastException before
     * anything is shown.
     */
    public static void showToastMessage(Context ctx, String strMessage) {

        LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
        // The parent is looked up in the activity's own view tree. When findViewById finds nothing
        // it returns null, and the layout is then inflated without a parent.
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup)((Activity)ctx).findViewById(R.id.custom_toast_layout));

        TextView text = layout.findViewById(R.id.custom_toast_message);
        text.setText(strMessage);

        // Cancel the previous toast first, so rapid calls do not pile several toasts on screen.
        // The field is then pointed at the new toast.
        if (UtilityMethods.toast != null) {
            UtilityMethods.toast.cancel();
        }


        UtilityMethods.toast = new Toast(ctx);
        UtilityMethods.toast.setDuration(Toast.LENGTH_SHORT);

        UtilityMethods.toast.setView(layout);
        UtilityMethods.toast.show();
    }


    /**
     * Same steps as showToastMessage but with LENGTH_LONG. Both methods share the static toast, so
     * either one cancels a toast shown by the other.
     */
    public static void showToastMessageLongDuration(Context ctx, String strMessage) {

        LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup)((Activity)ctx).findViewById(R.id.custom_toast_layout));

        TextView text = layout.findViewById(R.id.custom_toast_message);
        text.setText(strMessage);

        if (UtilityMethods.toast != null) {
            UtilityMethods.toast.cancel();
        }


        UtilityMethods.toast = new Toast(ctx);
        UtilityMethods.toast.setDuration(Toast.LENGTH_LONG);

        UtilityMethods.toast.setView(layout);
        UtilityMethods.toast.show();
    }


    /**
     * Builds the device list for a product spinner from MainActivity.ProductData. Position 0
     * collects every category, and position p takes category p - 1, because index 0 of the spinner
     * is the "all" choice. While ProductData is set, the list starts with a "Select Product Type"
     * placeholder. Example: with two categories of 3 and 2 devices, position 0 gives 1 + 5 = 6
     * entries and position 2 gives 1 + 2 = 3. A null ProductData returns an empty list.
     */
    public static ArrayList<ProductTypeListModel.Device> ConverterProductModel(int position) {
        ArrayList<ProductTypeListModel.Device> deviceList = new ArrayList<ProductTypeListModel.Device>();
        if (MainActivity.ProductData != null) {
            // placeholder first entry
            ProductTypeListModel productTypeListModel = new ProductTypeListModel();
            // Device is an inner class, so each instance needs an enclosing ProductTypeListModel.
            // A throwaway one is created for that purpose.
            ProductTypeListModel.Device device = productTypeListModel.new Device();
            device.setItem_description("Select Product Type");
            device.setInternal_name("Select Product Type");
            // The placeholder has an empty model id and MRP and no type set. The real entries
            // below are tagged.
            device.setModel_id("");
            device.setMrp("");
            deviceList.add(device);

            if (position == 0) {
                // Position 0 copies the devices of every category in array order. No null check is
                // made on getDevice() here, so a category with a null device array throws
                // NullPointerException.
                for (int i = 0; i < MainActivity.ProductData.length; i++) {
                    ProductTypeListModel.Device[] dev = MainActivity.ProductData[i].getDevice();
                    for (int j = 0; j < dev.length; j++) {
                        ProductTypeListModel productTypeListModel1 = new ProductTypeListModel();
                        ProductTypeListModel.Device device1 = productTypeListModel1.new Device();
                        device1.setItem_description(dev[j].getItem_description());
                        device1.setInternal_name(dev[j].getInternal_name());
                        device1.setModel_id(dev[j].getModel_id());
                        device1.setMrp(dev[j].getMrp());
                        // The "device" tag lets consumers tell these entries from the "acc"
                        // entries built by the accessory converters.
                        device1.setType("device");
                        deviceList.add(device1);
                    }
                }
            }
            if (position != 0) {
                // Offset by one: position 1 reads ProductData[0]. A position greater than
                // ProductData.length throws ArrayIndexOutOfBoundsException.
                ProductTypeListModel.Device[] dev = MainActivity.ProductData[position - 1].getDevice();
                if (dev != null) {
                    if (dev.length > 0) {
                        for (int j = 0; j < dev.length; j++) {
                            ProductTypeListModel productTypeListModel1 = new ProductTypeListModel();
                            ProductTypeListModel.Device device1 = productTypeListModel1.new Device();
                            device1.setItem_description(dev[j].getItem_description());
                            device1.setInternal_name(dev[j].getInternal_name());
                            device1.setModel_id(dev[j].getModel_id());
                            device1.setMrp(dev[j].getMrp());
                            device1.setType("device");
                            deviceList.add(device1);
                        }
                    }
                }
            }
        }
        return deviceList;
    }

    /**
     * Copies the accessories of ProductData[position] behind a "Select Product Type" placeholder.
     * Here position indexes the array directly, with no "all" choice. When the category's
     * accessory array is null or empty, or ProductData is null, the list comes back empty with no
     * placeholder. Example: 3 accessories give 4 entries.
     */
    public static ArrayList<ProductTypeListModel.Accessory> ConverterAccessoryModel(int position) {
        ArrayList<ProductTypeListModel.Accessory> accessoryList = new ArrayList<ProductTypeListModel.Accessory>();
        if (MainActivity.ProductData != null) {
            ProductTypeListModel.Accessory[] dev = MainActivity.ProductData[position].getAccessory();
            if (dev != null) {
                if (dev.length > 0) {
                    // placeholder first entry
                    ProductTypeListModel productTypeListModel = new ProductTypeListModel();
                    ProductTypeListModel.Accessory accessory = productTypeListModel.new Accessory();
                    accessory.setItem_description("Select Product Type");
                    accessory.setInternal_name("Select Product Type");
                    accessory.setModel_id("");
                    accessory.setMrp("");
                    accessoryList.add(accessory);
                    for (int j = 0; j < dev.length; j++) {
                        ProductTypeListModel productTypeListModel1 = new ProductTypeListModel();
                        ProductTypeListModel.Accessory accessory1 = productTypeListModel1.new Accessory();
                        accessory1.setItem_description(dev[j].getItem_description());
                        accessory1.setInternal_name(dev[j].getInternal_name());
                        accessory1.setModel_id(dev[j].getModel_id());
                        // The UPC is kept in its own field here. ConverterAccessoryToDeviceModel
                        // instead moves it into model_id.
                        accessory1.setUPC(dev[j].getUPC());
                        accessory1.setMrp(dev[j].getMrp());
                        // Entries are tagged "acc", matching the tag used by
                        // ConverterAccessoryToDeviceModel.
                        accessory1.setType("acc");
                        accessoryList.add(accessory1);
                    }
                }
            }
        }

        return accessoryList;
    }

    /**
     * Reshapes accessories into Device objects so they can sit in a device-typed list. The
     * position rule is the same as ConverterProductModel: 0 means every category and p means
     * category p - 1. No placeholder is added. Example: categories holding 2 and 0 accessories
     * give 2 entries for position 0, 2 for position 1 and none for position 2.
     */
    public static ArrayList<ProductTypeListModel.Device> ConverterAccessoryToDeviceModel(int position) {
        ArrayList<ProductTypeListModel.Device> deviceList = new ArrayList<ProductTypeListModel.Device>();
        if (position == 0) {
            if (MainActivity.ProductData != null) {
                for (int i = 0; i < MainActivity.ProductData.length; i++) {
                    ProductTypeListModel.Accessory[] dev = MainActivity.ProductData[i].getAccessory();
                    // Categories with a null or empty accessory array are skipped rather than
                    // throwing.
                    if (dev != null) {
                        if (dev.length > 0) {
                            for (int j = 0; j < dev.length; j++) {
                                ProductTypeListModel productTypeListModel1 = new ProductTypeListModel();
                                ProductTypeListModel.Device device1 = productTypeListModel1.new Device();
                                device1.setItem_description(dev[j].getItem_description());
                                device1.setInternal_name(dev[j].getInternal_name());
                                // The accessory's UPC is stored as model_id. Readers of model_id
                                // therefore get a UPC for "acc" entries and a model id for
                                // "device" entries.
                                device1.setModel_id(dev[j].getUPC());
                                device1.setType("acc");
                                device1.setMrp(dev[j].getMrp());
                                deviceList.add(device1);
                            }
                        }
                    }
                }
            }
        }

        // Only ProductData[position - 1] is read, so position must be between 1 and
        // ProductData.length.
        if (position != 0) {


            if (MainActivity.ProductData != null) {
                ProductTypeListModel.Accessory[] dev = MainActivity.ProductData[position - 1].getAccessory();
                if (dev != null) {
                    if (dev.length > 0) {
                        for (int j = 0; j < dev.length; j++) {
                            ProductTypeListModel productTypeListModel1 = new ProductTypeListModel();
                            ProductTypeListModel.Device device1 = productTypeListModel1.new Device();
                            device1.setItem_description(dev[j].getItem_description());
                            device1.setInternal_name(dev[j].getInternal_name());
                            device1.setModel_id(dev[j].getUPC());
                            device1.setType("acc");
                            device1.setMrp(dev[j].getMrp());
                            deviceList.add(device1);
                        }
                    }
                }
            }

        }

        return deviceList;
    }

    /**
     * Appends one map per walk-in record: key1 holds the date, key2 the walk-in value and key3 its
     * id. An empty array leaves the list unchanged. There is no try block, so a null array throws
     * from the length check.
     */
    public static ArrayList<HashMap<String, String>> storeWalkinModel(ArrayList<HashMap<String, String>> walkinList, StoreWalkinModel.Walkins_data[] datas) {
        if (datas.length != 0) {
            for (StoreWalkinModel.Walkins_data data : datas) {
                HashMap<String, String> data1 = new HashMap<String, String>();
                data1.put("key1", data.getOn_date());//DT
                data1.put("key2", data.getWalkin());
                data1.put("key3", data.getWalkin_id());
                walkinList.add(data1);
            }
        }


        return walkinList;
    }

    /**
     * Rewrites a yyyy-MM-dd string as "dd MMM, yy". For example, day 7 of month 3 becomes "07 Mar,
     * " followed by the two-digit year. The month text follows the default locale. On a
     * ParseException the stack trace is printed and null is returned.
     */
    public static String parseDateTimeToddMMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd MMM, yy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;
        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * On KitKat and later, any LOCATION_MODE other than LOCATION_MODE_OFF counts as enabled. If
     * that setting is missing, locationMode keeps its starting 0, which equals LOCATION_MODE_OFF,
     * so the result is false. Older releases instead count location as enabled when the
     * allowed-providers string is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }


    }

    /**
     * Rewrites "yyyy-MM-dd HH:mm:ss" as "hh:mm a, dd MMM, yyyy". For example, 14:05:00 on day 9 of
     * month 3 gives "02:05 PM, 09 Mar, " followed by the year. The AM/PM marker and month name
     * follow the default locale. The method returns null if parsing fails.
     */
    public static String parseDateTimeToddMMMyyyyhhmmss(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "hh:mm a, dd MMM, yyyy";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);


        String str = null;
        try {
            Date myDate = inputFormat.parse(time);

            str = outputFormat.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Keeps only the time of a "yyyy-MM-dd HH:mm:ss" string. For example, 14:05:00 gives "2:05
     * PM", with the hour unpadded. The method returns null if parsing fails.
     */
    public static String parseDateTimeTohmma(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "h:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;
        try {

            date = inputFormat.parse(time);

            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Uses the same input and output patterns as parseDateTimeTohmma, so both return the same text
     * for the same input.
     */
    public static String parseDateTimeTohmmaWithHH(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "h:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;
        try {

            date = inputFormat.parse(time);

            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Keeps only the date, as "d MMM, yy" with an unpadded day. For example, day 5 of month 3
     * gives "5 Mar, " followed by the two-digit year. The input hour is read with hh, the 12-hour
     * field, whereas the other parsers use HH. The method returns null on failure.
     */
    public static String parseDateTimeTodMMMyyyy(String date) {
        String inputPattern = "yyyy-MM-dd hh:mm:ss";
        String outputPattern = "d MMM, yy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);


        Date date1 = null;
        String str = null;
        try {
            date1 = inputFormat.parse(date);

            str = outputFormat.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Parses yyyy-MM-dd in the English locale and returns the short month name. The output
     * formatter has no locale, so the name follows the device default. Unlike the parse helpers
     * above, a ParseException is passed on to the caller.
     */
    public static String getMonth(String date) throws ParseException {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date newDate = spf.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        spf = new SimpleDateFormat("MMM");
        String newDateString = spf.format(cal.getTime());
        return newDateString;
    }

    /**
     * Returns the day of month as two digits from a yyyy-MM-dd string. For example, day 5 gives
     * "05". A ParseException is passed on to the caller.
     */
    public static String getDateDay(String date) throws ParseException {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date newDate = spf.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        spf = new SimpleDateFormat("dd");
        String newDateString = spf.format(cal.getTime());
        return newDateString;
    }

    /**
     * Parses an English "h:mm a" string and returns the 12-hour hour, unpadded. For example, "2:05
     * PM" gives "2". Only the time is read, so the date the parser fills in does not affect the
     * result.
     */
    public static String getHourFromTime(String date) throws ParseException {
        SimpleDateFormat spf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        Date newDate = spf.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        spf = new SimpleDateFormat("h");
        String newDateString = spf.format(cal.getTime());
        return newDateString;
    }

    /**
     * Returns the two-digit minutes of an English "h:mm a" string. For example, "2:05 PM" gives
     * "05".
     */
    public static String getMinuteFromTime(String date) throws ParseException {
        SimpleDateFormat spf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        Date newDate = spf.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        spf = new SimpleDateFormat("mm");
        String newDateString = spf.format(cal.getTime());
        return newDateString;
    }

    /**
     * Input must use the English AM/PM markers. The output formatter uses the default locale, so
     * on other locales the returned marker can differ from the one passed in.
     */
    public static String getAMPMFromTime(String date) throws ParseException {
        SimpleDateFormat spf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        Date newDate = spf.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        spf = new SimpleDateFormat("a");
        String newDateString = spf.format(cal.getTime());
        return newDateString;
    }

    /**
     * Reads versionCode for this app's own package. Returns 0 when the package manager cannot find
     * that package.
     */
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return info.versionCode;
    }

    /**
     * The view's window token identifies which window's keyboard to close, so the view must be
     * attached to that window.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the keyboard's current state. Calling this while the keyboard is
     * already showing hides it.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager lManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Shows a modal alert on MainActivity.context whose only button clears the SharedPreferences
     * file named after app_name and then finishes that activity. Back presses and outside taps are
     * disabled, so the button is the only way out. Nothing happens when MainActivity.context is
     * null or the activity is finishing.
     */
    public static void requestDialog(String message) {
        if (MainActivity.context != null) {
            final Context context = MainActivity.context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(
                    "Press Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // commit() writes synchronously, so the preferences are already
                            // cleared when finish() runs on the next line.
                            MainActivity.applicationContext.getSharedPreferences(MainActivity.applicationContext.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit().clear().commit();
                            ((Activity) context).finish();
                        }
                    }
            );
            // Showing a dialog for an activity that is finishing can throw
            // WindowManager.BadTokenException, so the dialog is shown only while the activity is
            // live.
            if (!((Activity) context).isFinishing()) {
                //show dialog
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }

    /**
     * Parses the response with Gson as a Token. Status "-8" returns false and posts requestDialog,
     * and status "8" returns false and shows a snackbar. Any other status returns true. Any
     * exception, including unparseable JSON, a null token or a null status, is caught and also
     * returns true, so callers go on handling the response.
     */
    public static boolean istokenValid(final String response) {
        try {
            Gson gson = new Gson();
            final Token token = gson.fromJson(response, new TypeToken<Token>() {
            }.getType());
            if (token.getStatus().equals("-8")) {
                ((MainActivity) MainActivity.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilityMethods.requestDialog(token.getMessage());
                    }
                });

                return false;
            } else if (token.getStatus().equals("8")) {
                // Unlike the "-8" case, the snackbar is created on the calling thread.
                ShowSnackBarNotification(token.getMessage());
                return false;
            }
        } catch (Exception exp) {
            return true;
        }
        return true;
    }

    /**
     * Appends one map per ticket. key1 holds the date, key9 the ticket id, key2 the subject, key3
     * the status, key4 the product category, key6 the image URL and key12 the remarks; the other
     * key numbers are not set. An empty array changes nothing, and a null array throws.
     */
    public static ArrayList<HashMap<String, String>> storeTicketModel(ArrayList<HashMap<String, String>> ListTicket, StoreTicketModel.Plan_ticket_list[] plan_ticket_lists) {
        if (plan_ticket_lists.length != 0) {
            for (StoreTicketModel.Plan_ticket_list ticket : plan_ticket_lists) {
                HashMap<String, String> data1 = new HashMap<String, String>();
                data1.put("key1", ticket.getDt());//DT
                data1.put("key9", ticket.getTicket_id());//ticket ID
                data1.put("key2", ticket.getSubject());//Subject
                data1.put("key3", ticket.getStatus());//STATUS
                data1.put("key4", ticket.getProduct_category());//Product Category
                data1.put("key6", ticket.getImage_url());//imageURL
                data1.put("key12", ticket.getRemarks());//remarks
                ListTicket.add(data1);
            }
        }


        return ListTicket;
    }

    /**
     * Encrypts the text with AES in ECB mode with PKCS5 padding under a key taken from a string
     * literal. The result is Base64 text with newlines removed. The key and plaintext bytes use
     * the default charset, and AES accepts only 16, 24 or 32 key bytes. Example: a 5-byte input
     * pads to one 16-byte block, which is 24 Base64 characters. decrypt reverses this.
     */
    public static String encrypt(String value) {
        byte[] encrypted = null;
        try {
            String key = "AES_KEY_16_BYTES";

            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            encrypted = cipher.doFinal(value.getBytes());
        } catch (Exception e) {
            // Any cipher failure is only printed. Execution then continues to the encoding step
            // with whatever encrypted holds.
            System.out.println(e.toString());
        }
        // Base64.DEFAULT wraps output with line breaks. Removing "\n" gives a single-line string
        // that can travel inside a request field.
        return new String(Base64.encodeToString(encrypted, Base64.DEFAULT).replace("\n", ""));
    }

    /**
     * Decodes the Base64 text and decrypts it with the same key, mode and padding as encrypt. A
     * wrong key, bad padding or malformed Base64 ends in the catch and returns "". Callers
     * therefore get the same "" for a failure as for an empty plaintext.
     */
    public static String decrypt(String encryptedString) {

        try {
            String key = "AES_KEY_16_BYTES";
            String resp = encryptedString;
            byte[] decrypted = null;
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            decrypted = cipher.doFinal(Base64.decode(resp, Base64.DEFAULT));

            if (decrypted != null) {
                // Bytes are turned back into text with the default charset, mirroring getBytes()
                // in encrypt.
                String answer = new String(decrypted);
                return answer;
            } else {
                return "";
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return "";
    }

    /**
     * Returns true only when the active network is connected and is Wi-Fi or mobile. Any other
     * connected type, such as Ethernet or VPN, leaves the result false, as does having no active
     * network.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isNetworkAvailable = true;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isNetworkAvailable = true;
            }

        }
        return isNetworkAvailable;
    }

    /**
     * convert any date to required formate
     *
     * @param dateFormate  this is date formate currently date contain
     * @param RequiredDate this is required date formate you want
     * @param dateString   this is string date that you have to convert
     * @return required date in string
     */
    public static String formateDateFromstring(String dateFormate, String RequiredDate, String dateString) {

        // Both formatters use the default locale. A ParseException is swallowed and "" is
        // returned. Example: formats "dd-MM" and "MM/dd" turn "07-03" into "03/07".
        SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormate, Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat(RequiredDate, Locale.getDefault());

        String parsedDateString = "";
        try {
            parsedDateString = sdf2.format(sdf1.parse(dateString));
        } catch (ParseException e) {
        }
        return parsedDateString;
    }

    /**
     * Shows an indefinite snackbar in MainActivity.mFragmentContainer, which stays until the user
     * taps Dismiss or another snackbar replaces it. Nothing is shown when the container is null.
     * Any exception while building or styling is printed instead of thrown.
     */
    public static void ShowSnackBarNotification(final String strMsg) {

        if (MainActivity.mFragmentContainer != null) {
            try {
                final Snackbar snackbar = Snackbar.make(MainActivity.mFragmentContainer, strMsg, Snackbar.LENGTH_INDEFINITE);
                // This first action is overwritten below by the "Dismiss" action, which is the one
                // the user ends up seeing.
                snackbar.setAction("Action", null).show();

                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);

                // Both branches apply the same colours and the same Dismiss action. They differ
                // only in how colours are looked up: through ContextCompat, or through
                // Resources.getColor on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    snackbar.setActionTextColor(ContextCompat.getColor(MainActivity.context, R.color.chat_green)).
                            setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackbar.dismiss();
                                }
                            });
                    sbView.setBackgroundColor(ContextCompat.getColor(MainActivity.context, R.color.white));
                    textView.setTextColor(ContextCompat.getColor(MainActivity.context, R.color.colorPrimary));

                } else {
                    snackbar.setActionTextColor(MainActivity.context.getResources().getColor(R.color.chat_green)).
                            setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackbar.dismiss();
                                }
                            });
                    sbView.setBackgroundColor(MainActivity.context.getResources().getColor(R.color.white));
                    textView.setTextColor(MainActivity.context.getResources().getColor(R.color.colorPrimary));

                }
                // show() runs again after restyling, so the snackbar on screen carries the final
                // colours and action.
                snackbar.show();
            } catch (Exception exp) {
                exp.printStackTrace();
            }

        }


    }


    /**
     * Returns the value saved under the "token" key by PreferenceConfigration. The calendar read
     * before it does not affect the result.
     */
    public static String tokenValue() {
        Calendar calendar = Calendar.getInstance();
        int Year = calendar.get(Calendar.YEAR);
        return PreferenceConfigration.getPreference("token");
    }

    /**
     * Each store map carries named keys plus generic key1..key7 aliases, so adapters that read
     * either style can use it. Several keys repeat a value: id, store_id and key1 hold the store
     * id, while name, shop_name, key2 and key4 hold the retailer name. Any exception, including a
     * null array, is printed, and the list is returned with whatever was added before the failure.
     */
    public static ArrayList<HashMap<String, String>> Store_List(ArrayList<HashMap<String, String>> ListStore, StoreMasterModel.Data[] data) {
        try {
            if (data.length != 0) {
                for (StoreMasterModel.Data slist : data) {
                    HashMap<String, String> mapstore = new HashMap<String, String>();
                    mapstore.put("available_points", slist.getAvailable_points());
                    mapstore.put("redeemed_points", slist.getRedeemed_points());
                    mapstore.put("total_points", slist.getTotal_points());
                    mapstore.put("name", slist.getRetailer_name());
                    mapstore.put("id", slist.getStore_id());
                    mapstore.put("store_id", slist.getStore_id());
                    mapstore.put("store_image", slist.getStore_image());
                    mapstore.put("asm_code", slist.getAsm_code());
                    mapstore.put("asm_name", slist.getAsm_name());
                    mapstore.put("rso_code", slist.getRso_code());
                    mapstore.put("gst", slist.getGst());
                    mapstore.put("locality", slist.getLocality());
                    mapstore.put("latitude", slist.getLatitude());
                    mapstore.put("longitude", slist.getLongitude());
                    mapstore.put("rso_name", slist.getRso_name());
                    mapstore.put("store_classification", slist.getStore_classification());
                    mapstore.put("shop_name", slist.getRetailer_name());
                    mapstore.put("pan", slist.getPan());
                    mapstore.put("zone", slist.getZone());
                    mapstore.put("contact_person_name", slist.getContact_person_name());
                    mapstore.put("mobile", slist.getMobile());
                    mapstore.put("city", slist.getCity());
                    mapstore.put("state", slist.getState());
                    mapstore.put("pincode", slist.getPincode());
                    mapstore.put("address", slist.getAddress());
                    mapstore.put("email", slist.getEmail());
                    mapstore.put("key1", slist.getStore_id());
                    mapstore.put("key2", slist.getRetailer_name());
                    mapstore.put("key3", slist.getCity());
                    mapstore.put("key4", slist.getRetailer_name());
                    mapstore.put("key5", slist.getLatitude());
                    mapstore.put("key6", slist.getLongitude());
                    mapstore.put("key7", slist.getCity());
                    mapstore.put("beat_name", slist.getBeat_name());

                    // Logs each store's beat name at debug level under the tag "TAG".
                    Log.d("TAG", "Store_List: " + slist.getBeat_name());

                    ListStore.add(mapstore);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ListStore;
    }

    /**
     * Appends one map per RSO ticket, with the attachment stored under "image". An exception stops
     * the loop, but entries already added stay in the list.
     */
    public static ArrayList<HashMap<String, String>> Ticket_List(ArrayList<HashMap<String, String>> ticketList, RsoTicketModel.Data[] data) {
        try {
            if (data.length != 0) {
                for (RsoTicketModel.Data ticket : data) {
                    HashMap<String, String> mapticket = new HashMap<String, String>();
                    mapticket.put("ticket_id", ticket.getTicket_id());
                    mapticket.put("id", ticket.getId());
                    mapticket.put("description", ticket.getDescription());
                    mapticket.put("image", ticket.getAttachment());
                    mapticket.put("date", ticket.getDate());
                    mapticket.put("remarks", ticket.getRemarks());
                    mapticket.put("type", ticket.getType());
                    mapticket.put("store_id", ticket.getStore_id());
                    mapticket.put("store_name", ticket.getStore_name());
                    mapticket.put("ticket_related", ticket.getTicket_related());
                    mapticket.put("status", ticket.getStatus());
                    mapticket.put("user_type", ticket.getUser_type());
                    mapticket.put("status_change_date", ticket.getStatus_change_date());
                    ticketList.add(mapticket);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ticketList;
    }

    /**
     * Every product map goes into Listmap. When the model name exactly matches one of six category
     * strings (case-sensitive), the same map object also goes into that category's list, so a
     * change made through one list shows in the other. The dealer price is stored under the "mrp"
     * key.
     */
    public static ArrayList<HashMap<String, String>> Product_New_List(ArrayList<HashMap<String, String>> Listmap, ArrayList<HashMap<String, String>> bpmList, ArrayList<HashMap<String, String>> nebulizerList, ArrayList<HashMap<String, String>> weightScalesList, ArrayList<HashMap<String, String>> thermometerList, ArrayList<HashMap<String, String>> accessoryList, ArrayList<HashMap<String, String>> pulseOximeterList, ProductModel.Data[] data) {
        try {
            if (data.length != 0) {
                for (ProductModel.Data product : data) {
                    HashMap<String, String> mapDevice = new HashMap<String, String>();
                    mapDevice.put("model_number", product.getModel_number());
                    mapDevice.put("model", product.getModel_name());
                    mapDevice.put("color", product.getColor());
                    mapDevice.put("description", product.getDescription());
                    mapDevice.put("mrp", product.getDealer_price());
                    mapDevice.put("part_code", product.getPartcode());


                    // A switch on a null String throws NullPointerException. The catch below then
                    // ends the loop, so products after that one are left out of every list.
                    switch (product.getModel_name()) {
                        case "BPM":
                            bpmList.add(mapDevice);
                            break;
                        case "Nebulizer":
                            nebulizerList.add(mapDevice);
                            break;
                        case "Weight Scales":
                            weightScalesList.add(mapDevice);
                            break;
                        case "Thermometer":
                            thermometerList.add(mapDevice);
                            break;
                        case "Accessory":
                            accessoryList.add(mapDevice);
                            break;
                        case "Pulse Oximeter":
                            pulseOximeterList.add(mapDevice);
                            break;
                    }

                    Listmap.add(mapDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Listmap;
    }

    /**
     * Each record can add up to two maps, one for mom and one for mom1, and each is skipped when
     * its text is empty. Both maps copy role and date. Example: mom "A" with mom1 "" adds one map,
     * and both non-empty add two. A null mom or mom1 throws, and the catch ends the loop.
     */
    public static ArrayList<HashMap<String, String>> Mom_List(ArrayList<HashMap<String, String>> ListMom, MomModel.Data[] data) {
        try {
            if (data.length != 0) {
                for (MomModel.Data mom : data) {
                    if (!mom.getMom().equals("")) {
                        HashMap<String, String> mapmom = new HashMap<String, String>();
                        mapmom.put("role", mom.getRole());
                        mapmom.put("date", mom.getDt());
                        mapmom.put("mom", mom.getMom());
                        ListMom.add(mapmom);
                    }
                    if (!mom.getMom1().equals("")) {
                        HashMap<String, String> mapmom = new HashMap<String, String>();
                        mapmom.put("role", mom.getRole());
                        mapmom.put("date", mom.getDt());
                        mapmom.put("mom", mom.getMom1());
                        ListMom.add(mapmom);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ListMom;
    }

    /**
     * Maps each category to category_id and category_name. An exception stops the loop but keeps
     * earlier entries.
     */
    public static ArrayList<HashMap<String, String>> Category_List(ArrayList<HashMap<String, String>> categoryList, CategoryModel.Data[] data) {
        try {
            if (data.length != 0) {
                for (CategoryModel.Data category : data) {
                    HashMap<String, String> mapCategory = new HashMap<String, String>();
                    mapCategory.put("category_id", category.getId());
                    mapCategory.put("category_name", category.getName());
                    categoryList.add(mapCategory);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return categoryList;
    }

    /**
     * Maps each scheme to scheme_id and scheme_name. Errors are printed and the partial list is
     * returned.
     */
    public static ArrayList<HashMap<String, String>> Scheme_List(ArrayList<HashMap<String, String>> schemeList, SchemeModel.Data[] data) {
        try {
            if (data.length != 0) {
                for (SchemeModel.Data scheme : data) {
                    HashMap<String, String> mapScheme = new HashMap<String, String>();
                    mapScheme.put("scheme_id", scheme.getId());
                    mapScheme.put("scheme_name", scheme.getName());
                    schemeList.add(mapScheme);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return schemeList;
    }

    /**
     * Maps stock-in-hand rows, storing the model code under "model_id". There is no try block, so
     * a null array or any getter failure is thrown to the caller.
     */
    public static ArrayList<HashMap<String, String>> Model_List(ArrayList<HashMap<String, String>> modelList, StockInHandModel.Data[] data) {
        if (data.length != 0) {
            for (StockInHandModel.Data stock : data) {
                HashMap<String, String> mapStock = new HashMap<String, String>();
                mapStock.put("mrp", stock.getMrp());
                mapStock.put("model_name", stock.getModel_name());
                mapStock.put("description", stock.getDescription());
                mapStock.put("model_id", stock.getModel());
                mapStock.put("qty", stock.getQty());
                mapStock.put("id", stock.getId());
                mapStock.put("txn_id", stock.getTxn_id());
                modelList.add(mapStock);
            }
        }

        return modelList;
    }

    /**
     * Fills two lists in step. inventoryList gets named keys, and Detaillist gets k1..k6 rows,
     * where k1 and k5 both hold the model. Only inventoryList is returned; Detaillist is changed
     * in place, so callers must keep their own reference to it.
     */
    public static ArrayList<HashMap<String, String>> Inventory_List(ArrayList<HashMap<String, String>> inventoryList,
                                                                    ArrayList<HashMap<String, String>> Detaillist,
                                                                    InventoryModel.Data.Subdata[] data) {
        try {
            if (data.length != 0) {
                for (InventoryModel.Data.Subdata inventory : data) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", inventory.getId());
                    map.put("model", inventory.getModel());
                    map.put("price", inventory.getPrice());
                    map.put("product_category", inventory.getProduct_category());
                    map.put("qty", inventory.getQuantity());
                    map.put("status", inventory.getStatus());
                    map.put("total", inventory.getTotal());
                    map.put("tran_id", inventory.getUpdate_inventory_tran_id());
                    inventoryList.add(map);

                    // A fresh map is needed because the first map is already in inventoryList.
                    // Reusing it would mix detail keys into that entry.
                    map = new HashMap<>();
                    map.put("k1", inventory.getModel());
                    map.put("k2", inventory.getQuantity());
                    map.put("k3", inventory.getPrice());
                    map.put("k4", inventory.getTotal());
                    map.put("k5", inventory.getModel());
                    map.put("k6", inventory.getProduct_category());
                    Detaillist.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inventoryList;
    }

    /**
     * Maps each area distributor with ad_code, ad_name, contact and location fields. Errors are
     * printed and the partial list is returned.
     */
    public static ArrayList<HashMap<String, String>> AD_List(ArrayList<HashMap<String, String>> adList,
                                                             DistributorModel.Data_ad[] data) {
        try {
            if (data.length != 0) {
                for (DistributorModel.Data_ad ad : data) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ad_code", ad.getAd_code());
                    map.put("ad_name", ad.getAd_name());
                    map.put("city", ad.getCity());
                    map.put("contact_person_name", ad.getContact_person_name());
                    map.put("email", ad.getEmail());
                    map.put("mobile", ad.getMobile());
                    map.put("address", ad.getAddress());
                    map.put("locality", ad.getLocality());
                    map.put("state", ad.getState());
                    map.put("zone", ad.getZone());
                    map.put("latitude", ad.getLatitude());
                    map.put("longitude", ad.getLongitude());
                    map.put("image", ad.getImage());
                    adList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adList;
    }

    /**
     * Maps each bill, storing the creation date under "date" and the creation time under
     * "create_time".
     */
    public static ArrayList<HashMap<String, String>> Bill_List(ArrayList<HashMap<String, String>> billList,
                                                               BillModel.Data[] data) {
        try {
            if (data.length != 0) {
                for (BillModel.Data bill : data) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("txn_id", bill.getTxn_id());
                    map.put("status", bill.getStatus());
                    map.put("date", bill.getCreate_date());
                    map.put("retailer_code", bill.getRetailer_code());
                    map.put("retailer_name", bill.getRetailer_name());
                    map.put("create_time", bill.getCreate_time());
                    map.put("remarks", bill.getRemarks());
                    map.put("image", bill.getImage());
                    map.put("status_change_date", bill.getStatus_change_date());
                    billList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return billList;
    }

    /**
     * Maps each distributor with its code, name, contact, location, asm and image. Errors are
     * printed, and the list is returned with whatever was added before the failure.
     */
    public static ArrayList<HashMap<String, String>> Distri_List(ArrayList<HashMap<String, String>> distributorList,
                                                                 DistributorModel.Data[] data) {
        try {
            if (data.length != 0) {
                for (DistributorModel.Data distributor : data) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("distributor_code", distributor.getDistributor_code());
                    map.put("distributor_name", distributor.getDistributor_name());
                    map.put("city", distributor.getCity());
                    map.put("contact_person_name", distributor.getContact_person_name());
                    map.put("email", distributor.getEmail());
                    map.put("mobile", distributor.getMobile());
                    map.put("address", distributor.getAddress());
                    map.put("locality", distributor.getLocality());
                    map.put("state", distributor.getState());
                    map.put("zone", distributor.getZone());
                    map.put("asm", distributor.getAsm());
                    map.put("latitude", distributor.getLatitude());
                    map.put("longitude", distributor.getLongitude());
                    map.put("image", distributor.getImage());
                    distributorList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return distributorList;
    }

    /**
     * Returns true only for PERMISSION_GRANTED. It only checks and never shows a prompt;
     * requestPermission does that.
     */
    public static boolean checkPermission(String permission, Context context) {
        // check if permission is available or not

        int result = ContextCompat.checkSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;

    }

    /**
     * Returns the day of month without padding. If parsing fails, parsedDate keeps its starting
     * value of the current moment, so today's day is returned instead of an error.
     */
    public static String getDay(String date) {
        Date parsedDate = new Date();
        DateFormat inputFormat = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);
        try {
            parsedDate = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("d");
        return sdf.format(parsedDate);
    }

    /**
     * Returns the month as two digits from a yyyy-MM-dd string. For example, month 3 gives "03".
     */
    public static String getMonthNumber(String date) throws ParseException {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date newDate = spf.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        spf = new SimpleDateFormat("MM");
        String newDateString = spf.format(cal.getTime());
        return newDateString;
    }

    /**
     * Returns the four-digit year of a yyyy-MM-dd string. A ParseException is passed on to the
     * caller.
     */
    public static String getYearNumber(String date) throws ParseException {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date newDate = spf.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        spf = new SimpleDateFormat("yyyy");
        String newDateString = spf.format(cal.getTime());
        return newDateString;
    }

    /**
     * Returns the same two-digit day as getDateDay for the same input.
     */
    public static String getDayNumber(String date) throws ParseException {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date newDate = spf.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        spf = new SimpleDateFormat("dd");
        String newDateString = spf.format(cal.getTime());
        return newDateString;
    }

    /**
     * Formats a Date as yyyy-MM-dd in the default time zone. This is the same pattern the parsers
     * above accept, so the text can be read back by them.
     */
    public static String parsetoyyyy_mm_dd(Date date) throws ParseException {

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        return outputFormat.format(date);

    }

    /**
     * Appends one map per dealer in the beat. An exact, lower-case "done" status is shown as
     * "DONE", and any other status passes through unchanged. "pos" holds String.valueOf(dealer),
     * which is the record's toString() text.
     */
    public static ArrayList<HashMap<String, String>> Beat_table(ArrayList<HashMap<String, String>> Listbeat, BeatModel.Data[] data) {
        if (data.length != 0) {
            for (BeatModel.Data dealer : data) {
                HashMap<String, String> mapseller = new HashMap<String, String>();
                mapseller.put("key1", dealer.getDealer_code());//Code
                mapseller.put("key2", dealer.getDealer_name());//Dealer name
                mapseller.put("key3", dealer.getCity());//City
                // There is no try block, so a null status throws NullPointerException out of the
                // method.
                if (dealer.getStatus().equals("done")) {
                    mapseller.put("key4", ("DONE"));//status
                } else {
                    mapseller.put("key4", (dealer.getStatus()));
                }
                mapseller.put("key5", dealer.getLatitude());//latitude
                mapseller.put("key6", dealer.getLongitude());//longitude
                mapseller.put("key7", dealer.getBeat_plan_id());//beatPlanID
                mapseller.put("key8", dealer.getDate());//date
                mapseller.put("pos", String.valueOf(dealer));
                Listbeat.add(mapseller);
            }
        }


        return Listbeat;
    }

    /**
     * Same layout as Beat_table, but key1 holds the store id, key3 the locality, key7 the record
     * id and key9 the unique transaction id. A null status throws NullPointerException out of the
     * method.
     */
    public static ArrayList<HashMap<String, String>> Todat_Beat_List(ArrayList<HashMap<String, String>> todayList, TodayBeatListModel.Data[] data) {
        if (data.length != 0) {
            for (TodayBeatListModel.Data dealer : data) {
                HashMap<String, String> mapseller = new HashMap<String, String>();
                mapseller.put("key1", dealer.getStore_id());//Code
                mapseller.put("key2", dealer.getRetailer_name());//Dealer name
                mapseller.put("key3", dealer.getLocality());
                if (dealer.getStatus().equals("done")) {
                    mapseller.put("key4", ("DONE"));//status
                } else {
                    mapseller.put("key4", (dealer.getStatus()));
                }
                mapseller.put("key5", dealer.getLatitude());//latitude
                mapseller.put("key6", dealer.getLongitude());//longitude
                mapseller.put("key7", dealer.getId());
                mapseller.put("key8", dealer.getDate());//date
                mapseller.put("key9", dealer.getUnique_tran_id());
                mapseller.put("pos", String.valueOf(dealer));
                todayList.add(mapseller);
            }
        }


        return todayList;
    }

    /**
     * Creates and shows a new progress dialog and stores it in pd, replacing any earlier
     * reference. The cancel flags are set after show(), and they still block back presses and
     * outside taps from then on.
     */
    public static void showLoadingDialog(Context ctx, String strMesage) {
        pd = new ProgressDialog(ctx);
        pd.setMessage(strMesage);
        pd.show();
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Closes only the dialog currently in pd. The field keeps its reference after dismissal.
     */
    public static void dismissLoadingDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Asks for one permission. The outcome arrives in the activity's onRequestPermissionsResult
     * under PERMISSION_CODE.
     */
    public static void requestPermission(String permission, int PERMISSION_CODE, Activity activity) {

        //request permission
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_CODE);

    }

    /**
     * Gives the same result as the two-argument checkPermission, because the result depends only
     * on permission and context.
     */
    public static boolean checkPermission(String permission, Context context, Activity activity) {
        // check if permission is available or not

        int result = ContextCompat.checkSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;

    }

    /**
     * Builds a JSON report containing a timestamp, the stored user code and name, device info, an
     * app label, the response body under TAG, the url, and the request json under EXCEPTION, then
     * posts it with HitRequest.forJsonOnly. Both callback methods are empty, so the caller never
     * learns whether the report arrived.
     */
    public static void saveException(String url, String json, String responseBody) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("DATE", DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
            obj.put("CODE", PreferenceConfigration.getPreference("uniquecode"));
            obj.put("NAME", PreferenceConfigration.getPreference("username"));
            obj.put("device", PreferenceConfigration.getPreference("device") + " <- Device info");
            obj.put("APP", "IXDADEX RSO");
            // Concatenating with "" turns a null body into the text "null", so the key is still
            // written.
            obj.put("TAG", "" + responseBody);
            obj.put("urls", url);
            obj.put("EXCEPTION", "" + json);
        } catch (Exception exp) {

        }
        // obj is null only if the JSONObject constructor itself failed. A failure later in the try
        // leaves a partly filled object, which is still sent.
        if (obj == null) {
            return;
        }
        HitRequest.forJsonOnly("https://exception-log.example/api/caught_exception.php", obj.toString(), new HitRequestCallBack() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        });

    }


}
