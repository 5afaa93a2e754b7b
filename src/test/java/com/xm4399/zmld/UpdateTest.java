/*
 * Drives OperateCenter's upgrade API against the test server. check() returns the one UpgradeInfo
 * that doCheck delivers, download() records each download callback as a string, and fetch() chains
 * SDK init, a check and a download until "ok" arrives. The tests cover three things: result codes
 * when the installed version is older, equal or the server is unreachable; whether the stored
 * package is recognised as a local copy; and the installer intent. They also cover an auto-update
 * game key, under which the SDK installs by itself and then refuses manual checks.
 */
package com.xm4399.zmld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.core.TestServerSwitch;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The update check, download and install, by hand and under the auto-update switch. */
public class UpdateTest extends GameTestBase {
    /**
     * One static OperateCenter instance is shared, so every test here drives the same object and
     * its current configuration.
     */
    static final OperateCenter OC = OperateCenter.getInstance();

    /**
     * Hands doCheck a list's add as the callback so the result can leave the lambda, waits until
     * something arrives and returns the first result; any later answers are ignored.
     */
    UpgradeInfo check() throws Exception {
        List<UpgradeInfo> r = new ArrayList<>();
        OC.doCheck(activity, r::add);
        await(() -> !r.isEmpty());
        return r.get(0);
    }

    /**
     * Returns the event list at once, while it may still be filling: "start", one "current/total"
     * per progress step, then "ok" or "fail <code>". Callers needing the outcome must wait, as
     * fetch does; checkAnswersByVersionAndServer compares it without waiting, so there the failure
     * is already recorded when doDownload returns.
     */
    List<String> download() {
        List<String> e = new ArrayList<>();
        OC.doDownload(activity, new OperateCenter.OnDownloadListener() {
            public void onDownloadStart() {
                e.add("start");
            }

            public void onDownloadProgress(long current, long total) {
                e.add(current + "/" + total);
            }

            public void onDownloadFail(int code, String content) {
                e.add("fail " + code);
            }

            public void onDownloadSuccess() {
                e.add("ok");
            }
        });
        return e;
    }

    /**
     * The check must come first because the download fetches what the last check found; after a
     * check that found nothing, download only reports "fail 5".
     */
    List<String> fetch() throws Exception {
        initSdk();
        check();
        List<String> e = download();
        await(() -> e.contains("ok"));
        return e;
    }

    /**
     * The name carries 2, the version code the check reports for the offered package.
     */
    File apk() {
        return new File(activity.getFilesDir(), "upgrade-2.apk");
    }

    void assertInstaller(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(Uri.fromFile(apk()), i.getData());
    }

    @Test
    public void checkAnswersByVersionAndServer() throws Exception {
        initSdk();
        UpgradeInfo u = check();
        // Code 1 means an update was found: version 1.1, code 2, 20000 bytes, not compulsory and
        // not yet stored locally (the two false values). Joining every field into one string shows
        // all mismatches at once.
        assertEquals(1, u.getResultCode());
        assertEquals("1.1 2 Bug fixes 20000 20000 false false", u.getVersionName() + " " + u.getVersionCode() + " "
                + u.getUpgradeMsg() + " " + u.getUpgradeSize() + " " + u.getNewApkSize() + " " + u.isCompel() + " "
                + u.haveLocalSrc());
        // Marks the installed package as versionCode 2, equal to the offered one, so the check
        // after re-initialising must answer 0 (nothing newer).
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
        info.versionCode = 2;
        shadowOf(pm).installPackage(info);
        ShadowLog.clear();
        AppActivity.restSdkInitState();
        initSdk();
        assertEquals(0, check().getResultCode());
        assertEquals(Arrays.asList("fail 5"), download());
        // Port 1 on loopback takes no connection, so the check answers 5; the finally block points
        // operate.server back at the test server for later tests.
        System.setProperty("operate.server", "http://127.0.0.1:1/");
        TestServerSwitch.init(false);
        try {
            assertEquals(5, check().getResultCode());
        } finally {
            System.setProperty("operate.server", server.getUrl());
        }
    }

    @Test
    public void downloadStoresThePackageThatChecksFindUntilItDiffers() throws Exception {
        // The first event is "start" and the last is "ok", so the entry just before "ok" is the
        // final progress step, 20000 of 20000 bytes, matching the stored file's length.
        List<String> e = fetch();
        assertEquals("start", e.get(0));
        assertEquals("20000/20000", e.get(e.size() - 2));
        assertEquals(20000, apk().length());
        assertTrue(check().haveLocalSrc());
        // A one-byte file no longer matches the package the check describes, so the check stops
        // reporting a local copy.
        Files.write(apk().toPath(), new byte[] {1});
        assertFalse(check().haveLocalSrc());
    }

    @Test
    public void installOpensTheInstallerOnTheDownloadedPackage() throws Exception {
        fetch();
        OC.doInstall(activity);
        // doInstall starts the installer through the application, so the intent is read from the
        // application's shadow.
        assertInstaller(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void autoUpdateForbidsChecksAndUpdatesByItselfAfterInit() throws Exception {
        initSdk();
        // Re-initialising under AUTO_UPDATE_GAME_KEY makes the SDK download and open the installer
        // without any doCheck, doDownload or doInstall call from the test.
        OC.setConfig(new OperateCenterConfig.Builder(activity).setGameKey("AUTO_UPDATE_GAME_KEY").build());
        OC.init(activity, OC.getOnInitGloabListener());
        // A one-slot array lets the await lambda keep the intent it took, since
        // getNextStartedActivity hands each intent out only once.
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertInstaller(i[0]);
        List<UpgradeInfo> r = new ArrayList<>();
        // No await here: in this mode doCheck answers before it returns, with the shared
        // InvalidUpgrade object and code 7.
        OC.doCheck(activity, r::add);
        assertSame(UpgradeInfo.InvalidUpgrade, r.get(0));
        assertEquals(7, r.get(0).getResultCode());
    }
}
