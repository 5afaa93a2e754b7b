/*
 * A single test that starts the server, then the app, prints where the server listens and stops it
 * again.
 */
package com.xm4399.zmld;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.m4399.operate.core.TestServerSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.PlatformServer;

/**
 * The start: does the Android host's part under Robolectric. Starts the platform server stand-in
 * (port from -Dport, else a free one), points the SDK's server setting at it and brings
 * ZmldApplication and AppActivity up to resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Echoes every Android Log call, including the JS bridge scripts, to standard output while
        // the app runs.
        ShadowLog.stream = System.out;
        PlatformServer server = new PlatformServer(Integer.getInteger("port", 0));
        // The address is in the operate.server system property before TestServerSwitch.init(false)
        // runs and before any activity is built.
        System.setProperty("operate.server", server.getUrl());
        TestServerSwitch.init(false);
        Application app = RuntimeEnvironment.getApplication();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println(app.getClass().getName() + " started, " + activity.getClass().getName()
                + " resumed, platform server at " + server.getUrl());
        // The application must be ZmldApplication, and the static AppActivity.self must point at
        // the activity just built.
        assertTrue(app instanceof ZmldApplication && AppActivity.self == activity);
        // Stopping frees the port, which matters when -Dport names a fixed one.
        server.stop();
    }
}
