/*
 * Used in order: with(context), then onUpdateNeeded(listener), then check(); the chained calls
 * share the context and listener fields. check captures the local version code before sending the
 * request. The OkHttp callback runs on a worker thread, so the listener is posted to the main
 * looper.
 */
package com.ixdadex.triad.rsobaseomron.updates;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.ixdadex.triad.rsobaseomron.utility.Apis;
import com.ixdadex.triad.rsobaseomron.utility.UtilityMethods;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the current version number from the text file at Apis.UPDATE_VERSION_APK and, when it is
 * above this app's version code, hands Apis.UpdateApk to the listener on the UI thread. No answer,
 * an unreadable one or no newer version does nothing.
 */
public class ForceUpdateChecker {

    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    public static ForceUpdateChecker with(@NonNull Context context) {
        return new ForceUpdateChecker(context);
    }

    private ForceUpdateChecker(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Returns this for chaining. The callback reads the field only when the reply arrives, so a
     * listener set after check() but before the response is still used.
     */
    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        final int currentVersion = UtilityMethods.getVersionCode(context);
        Request request = new Request.Builder()
                .url(Apis.UPDATE_VERSION_APK)
                .build();
        HitRequest.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so an error reply is consumed too;
                // only a successful reply goes on to parsing.
                String version = response.body().string().trim();
                if (!response.isSuccessful())
                    return;
                int latestVersion;
                try {
                    // For example, a body of "42" with a local version code of 41 posts the
                    // update. "41" stops at the comparison, and "v42" throws here and returns.
                    latestVersion = Integer.parseInt(version);
                } catch (NumberFormatException e) {
                    return;
                }
                if (latestVersion > currentVersion && onUpdateNeededListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onUpdateNeededListener.onUpdateNeeded(Apis.UpdateApk);
                        }
                    });
                }
            }
        });
    }
}
