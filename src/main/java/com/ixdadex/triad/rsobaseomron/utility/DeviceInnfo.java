package com.ixdadex.triad.rsobaseomron.utility;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * One fact about the device per index, as "Label : value". SplashActivity reads 12 to 19:
 * 12 manufacturer, 13 model, 14 brand, 15 device (board name), 16 Android version,
 * 17 API level, 18 screen size in pixels, 19 screen density (dpi).
 * Any other index gives "".
 */
public class DeviceInnfo {

    public static String getDeviceInfo(Context context, int index) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        switch (index) {
            case 12:
                return "Manufacturer : " + Build.MANUFACTURER;
            case 13:
                return "Model : " + Build.MODEL;
            case 14:
                return "Brand : " + Build.BRAND;
            case 15:
                return "Device : " + Build.DEVICE;
            case 16:
                return "Android Version : " + Build.VERSION.RELEASE;
            case 17:
                return "API Level : " + Build.VERSION.SDK_INT;
            case 18:
                return "Screen : " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
            case 19:
                return "Density : " + displayMetrics.densityDpi + " dpi";
            default:
                return "";
        }
    }
}
