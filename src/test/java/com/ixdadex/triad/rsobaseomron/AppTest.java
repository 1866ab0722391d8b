package com.ixdadex.triad.rsobaseomron;

import androidx.fragment.app.Fragment;

import com.ixdadex.triad.rsobaseomron.activity.MainActivity;
import com.ixdadex.triad.rsobaseomron.server.HitRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.OkHttpClient;
import rsobackend.RsoBackend;
import rsobackend.State;

/** What every job test shares: the backend stand-in started for each test, and the main screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    RsoBackend backend;
    State state;
    MainActivity main;

    @Before
    public void startHost() throws Exception {
        backend = Host.start();
        state = backend.state();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    private OkHttpClient connected;

    /** The phone loses its connection: every request sent from now on fails, as on a timeout. */
    void dropConnection() {
        connected = HitRequest.client;
        HitRequest.client = connected.newBuilder().addInterceptor(chain -> {
            throw new IOException("connection dropped");
        }).build();
    }

    /** The connection is back. */
    void restoreConnection() {
        HitRequest.client = connected;
    }

    /** The screen shown in MainActivity's container. */
    Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer);
    }
}
