package com.ixdadex.triad.rsobaseomron;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdadex.triad.rsobaseomron.activity.LoginActivity;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import rsobackend.RsoBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, played under Robolectric: starts the backend stand-in on a loopback port,
 * points the app's network (HitRequest.client) at it keeping each URL's path, and sets up what
 * Robolectric does not do by itself (Picasso's provider).
 */
public class Host {

    public static RsoBackend backend;
    private static OkHttpClient appClient;

    public static RsoBackend start() throws Exception {
        backend = new RsoBackend();
        backend.start();
        if (appClient == null) appClient = HitRequest.client;
        final int port = backend.port();
        HitRequest.client = appClient.newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        Robolectric.setupContentProvider(PicassoProvider.class);
        return backend;
    }

    /** Signs in through LoginActivity as a user would and opens the MainActivity it starts. */
    public static MainActivity signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        settle();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) throw new AssertionError("sign-in refused: " + ShadowToast.getTextOfLatestToast());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    public static void stop() {
        if (backend != null) backend.stop();
    }

    /**
     * Runs the main looper a task at a time until it is idle and the app's requests are answered,
     * waiting for any request in flight before the next task: the app's reply handlers change
     * their lists on OkHttp's threads, so no layout runs while a reply is being read.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            while (HitRequest.client.dispatcher().runningCallsCount() > 0) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                sleep();
            }
            if (looper.isIdle()) break;
            looper.runOneTask();
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) break;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews (buttons and fields included) under the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    public static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
