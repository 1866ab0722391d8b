/*
 * Drives the app through its first three screens in order. Each screen is built by Robolectric
 * from the intent the previous one started, and show prints the texts each one displays. The run
 * ends early, printing the latest toast, when the sign-in click starts no activity.
 */
package com.ixdadex.triad.rsobaseomron;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixdadex.triad.rsobaseomron.activity.LoginActivity;
import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: launches the app from SplashActivity as a user would, against the
 * backend stand-in, signs in as a seeded user (-Duser=… -Dpassword=…) and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @After
    public void tearDown() {
        // This runs even when run returns early or throws, so the host never stays up into the
        // next test.
        Host.stop();
    }

    @Test
    public void run() throws Exception {
        Host.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("SplashActivity", splash);

        // getNextStartedActivity returns the intent SplashActivity fired, so LoginActivity is
        // built with the same extras it would receive on a device.
        Intent next = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        show("LoginActivity", login);
        ((EditText) login.findViewById(R.id.et_username)).setText(System.getProperty("user", "rso.pune"));
        ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", "Pune@123"));
        login.findViewById(R.id.bt_login).performClick();
        Host.settle();

        next = shadowOf(login).getNextStartedActivity();
        // A null intent means the login click started nothing, which is treated as a refused
        // sign-in, and the latest toast text is printed with it.
        if (next == null) {
            show("LoginActivity, sign-in refused: " + ShadowToast.getTextOfLatestToast(), login);
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.settle();
        show("MainActivity (dashboard)", main);
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title);
        for (String text : Host.texts(activity)) System.out.println("   " + text);
    }
}
