package com.ixdadex.triad.rsobaseomron.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdadex.triad.rsobaseomron.R;

/**
 * Key/value store of the app, kept in the SharedPreferences file named by R.string.app_name (the
 * file MainActivity clears on logout). The callers pass no Context and SplashActivity reads it
 * before MainActivity exists, so the file is opened through the running application.
 */
public class PreferenceConfigration {

    private static SharedPreferences getSharedPreferences() {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application to read the preferences from", e);
        }
        return context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    // A key that was never set (or was cleared) reads as "".
    public static String getPreference(String key) {
        return getSharedPreferences().getString(key, "");
    }

    public static void setPreference(String key, String value) {
        getSharedPreferences().edit().putString(key, value).commit();
    }
}
