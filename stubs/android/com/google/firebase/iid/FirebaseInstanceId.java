// Stand-in for Firebase Instance ID: makes and keeps a local token.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdadex.triad.rsobaseomron.activity.MainActivity;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES_NAME = "FirebaseInstanceId";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the token of this install: made once and kept in a preferences file of its own
     * (reached through MainActivity.applicationContext); until that context is set, the token
     * is kept for the process only and written to the file on the first call that has it.
     */
    public synchronized String getToken() {
        Context context = MainActivity.applicationContext;
        if (context == null) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            return token;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_TOKEN, null);
        if (stored == null) {
            stored = token != null ? token : UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, stored).commit();
        }
        token = stored;
        return token;
    }
}
