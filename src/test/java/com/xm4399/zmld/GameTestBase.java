/*
 * Base for the game tests: one server per test class, a fresh AppActivity before each test, and
 * helpers that run the main looper and read the scripts the game sent to JS. Background answers
 * only land when the main looper is idled, so the helpers either idle once or poll with await.
 */
package com.xm4399.zmld;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.core.TestServerSwitch;

import com.xm4399.zmld.taptap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.PlatformServer;

/** Starts the server stand-in and the game as Android does; helpers for the game's JS calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    static PlatformServer server;
    ActivityController<AppActivity> game;
    AppActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PlatformServer(0);
        // The address is published as a system property before any activity is built, so every
        // test's SDK uses this server.
        System.setProperty("operate.server", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() {
        // Resets state that static SDK objects keep between tests: the test server is switched
        // off, no user is signed in, and init state is cleared so JS init runs again.
        TestServerSwitch.init(false);
        SdkEnvironment.getInstance().setUserInfo(null);
        AppActivity.restSdkInitState();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        activity = game.get();
    }

    /** Runs the main looper, where background answers arrive, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // 500 tries with a 10 ms sleep give roughly five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The scripts that the game sent to JS. */
    static List<String> js() {
        List<String> scripts = new ArrayList<>();
        // Bridge calls are logged under this tag, so the log doubles as the record of scripts sent
        // to JS.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitJs(String script) throws Exception {
        await(() -> js().contains(script));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    void initSdk() throws Exception {
        AppActivity.sticInitSDK("{\"init_finish\":\"init\",\"swithch_user\":\"switch\",\"logout_user\":\"logout\"}");
        awaitJs("channel.callBack(\"init\")");
    }

    /** Signs in as the game does: AppActivity.login, then the login dialog. */
    AlertDialog login(String name, String password) throws Exception {
        AppActivity.login("{\"fnBack\":\"login\"}");
        idle();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.login_account)).setText(name);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        // There is no idle after the click, so callers wait for the answer themselves.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    void signIn(String name) throws Exception {
        initSdk();
        login(name, "pw");
        // Sign-in is complete once SdkEnvironment holds user info.
        await(() -> SdkEnvironment.getInstance().getUserInfo() != null);
    }
}
