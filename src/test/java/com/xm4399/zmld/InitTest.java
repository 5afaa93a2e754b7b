/*
 * Tests SDK start-up from both JS init and OperateCenter.init, with the server recording each
 * request so the test can tell whether a new one was made. lastRequest returns the map of the
 * latest request of a kind, so assertSame means no new request and assertNotSame means one was
 * sent. reinit clears the init state first, which JS init needs before it loads the config again.
 */
package com.xm4399.zmld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.core.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import server.PlatformServer;

/** SDK environment and init: JS init, config, availability guards, test server, destroy, suid. */
public class InitTest extends GameTestBase {
    private final OperateCenter oc = OperateCenter.getInstance();

    private static void reinit(String cb) throws Exception {
        AppActivity.restSdkInitState();
        jsInit(cb);
        awaitJs("channel.callBack(\"" + cb + "\")");
    }

    private static void jsInit(String cb) {
        AppActivity.sticInitSDK("{\"init_finish\":\"" + cb + "\",\"swithch_user\":\"s\",\"logout_user\":\"l\"}");
    }

    /**
     * Sets a config with the given game key, or none for null, then runs OperateCenter.init and
     * waits for its result; the logout and switch callbacks are not used.
     */
    private boolean init(String key) throws Exception {
        oc.setConfig(key == null ? null : new OperateCenterConfig.Builder(activity).setGameKey(key).build());
        Boolean[] r = {null};
        oc.init(activity, new OperateCenter.OnInitGloabListener() {
            public void onInitFinished(boolean ok, User u) {
                r[0] = ok;
            }

            public void onUserAccountLogout(boolean a, int c) {
            }

            public void onSwitchUserAccountFinished(boolean a, User u) {
            }
        });
        await(() -> r[0] != null);
        return r[0];
    }

    @Test
    public void jsInitLoadsTheConfigOnceUntilReset() throws Exception {
        // The stats map from before init; the later reference check shows that init sends a new
        // stats request.
        Map<String, String> stats = server.lastRequest("stats");
        initSdk();
        Map<String, String> config = server.lastRequest("config");
        assertEquals("YOUR_4399_GAME_KEY", config.get("game_key"));
        assertEquals("2.15.0.7", config.get("sdk_version"));
        await(() -> server.lastRequest("stats") != stats);
        jsInit("again");
        idle();
        assertTrue(js().contains("channel.callBack(\"again\")"));
        // A second JS init still answers its callback but sends no new config request.
        assertSame(config, server.lastRequest("config"));
        reinit("fresh");
        assertNotSame(config, server.lastRequest("config"));
    }

    @Test
    public void unknownGameKeyIsRefused() throws Exception {
        assertFalse(init("NO_SUCH_KEY"));
    }

    @Test
    public void unavailableSdkTakesItsPathAndLoginBeforeInitAnswers21() throws Exception {
        initSdk();
        android.app.AlertDialog shown = login("ann", "pw");
        await(oc::isLogin);
        OperateCenterConfig good = oc.getConfig();
        List<Object> got = new ArrayList<>();
        Runnable calls = () -> {
            oc.login(activity, (ok, c, u) -> got.add(c + "" + u));
            oc.recharge(activity, 1, "o", "e", (ok, c, m) -> got.add(c + m));
            oc.bindPhone(activity, (c, m) -> got.add(c));
            oc.checkBindPhoneState((c, m) -> got.add(c));
            oc.doCheck(activity, got::add);
            oc.shouldQuitGame(activity, got::add);
            // Joins isLogin, the current name, a removal result and the cached count into one
            // string, which is "falsefalse0" while the SDK is unavailable.
            got.add(oc.isLogin() + oc.getCurrentAccount().getName() + oc.removeCacheAccount("ann") + oc.getCacheAccounts().length);
            oc.showGameForum(activity);
        };
        // With no config, each call in calls must answer an unavailable code or nothing, and
        // showGameForum must start no activity.
        oc.setConfig(null);
        calls.run();
        // init with no config fails, and the SDK stays unavailable even after the good config is
        // set back, so the second run gives the same answers.
        assertFalse(init(null));
        oc.setConfig(good);
        calls.run();
        AppActivity.restSdkInitState();
        jsInit("ready");
        idle();
        // A login made before JS init has finished answers code 21 with an empty uid.
        oc.login(activity, (ok, c, u) -> got.add(c + u.getUid()));
        awaitJs("channel.callBack(\"ready\")");
        List<Object> once = Arrays.asList("-153null", "-153SDK进程被杀，请重新启动游戏", -4, -4, "falsefalse0");
        List<Object> expected = new ArrayList<>(once);
        expected.addAll(once);
        expected.add("21");
        assertEquals(expected, got);
        // The sign-in dialog is still the latest, so none of the calls opened a dialog.
        assertSame(shown, dialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("SDK进程被杀", OperateCenter.getResultMsg(-153));
        assertEquals("未知情况", OperateCenter.getResultMsg(7777));
    }

    @Test
    public void testServerSwitchRedirectsEveryRequest() throws Exception {
        PlatformServer test = new PlatformServer(0);
        // The test server address comes from its own property, operate.test.server.
        System.setProperty("operate.test.server", test.getUrl());
        Map<String, String> config = server.lastRequest("config");
        oc.setTestServer(true);
        initSdk();
        // With the switch on, config and stats go to the test server, and the main server sees no
        // new config request.
        assertSame(config, server.lastRequest("config"));
        assertNotNull(test.lastRequest("config"));
        await(() -> test.lastRequest("stats") != null);
        oc.setTestServer(false);
        reinit("back");
        assertNotSame(config, server.lastRequest("config"));
        test.stop();
    }

    @Test
    public void destroyUploadsTheLastStatsAndReleasesBallAndDownload() throws Exception {
        signIn("dan");
        assertSame(activity, SdkEnvironment.getInstance().getAssistController().getActivity());
        List<Object> got = new ArrayList<>();
        oc.doCheck(activity, got::add);
        await(() -> !got.isEmpty());
        oc.doDownload(activity, new OperateCenter.OnDownloadListener() {
            public void onDownloadStart() {
                got.add("start");
            }

            public void onDownloadProgress(long current, long total) {
            }

            public void onDownloadFail(int code, String content) {
                got.add("fail");
            }

            public void onDownloadSuccess() {
                got.add("done");
            }
        });
        Statistics.onEvent(9);
        oc.destroy();
        await(() -> "9".equals(server.lastRequest("stats").get("events")));
        // The wait gives a stopped download time to report; only "start" may follow the check
        // answer.
        Thread.sleep(300);
        idle();
        assertEquals(Arrays.asList(got.get(0), "start"), got);
        // destroy also drops the activity held by the assist controller.
        assertNull(SdkEnvironment.getInstance().getAssistController().getActivity());
    }

    @Test
    public void uidFollowsTheServersSuidSwitch() throws Exception {
        signIn("sam");
        User user = oc.getCurrentAccount();
        String uid = user.getUid();
        assertTrue(uid.matches("\\d+"));
        assertTrue(init("SUID_GAME_KEY"));
        // An init with SUID_GAME_KEY turns on the server's suid switch, and the current uid gains
        // an "s" prefix.
        assertEquals("s" + uid, oc.getCurrentAccount().getUid());
        reinit("back");
        // The same User object gets its plain uid back after a normal init.
        assertEquals(uid, user.getUid());
    }
}
