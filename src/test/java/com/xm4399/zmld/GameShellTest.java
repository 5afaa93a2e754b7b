/*
 * Tests AppActivity's static entry points that the game's JS calls for device facts, QR codes,
 * battery, sharing and voice. It also covers the activity's pause, resume and destroy handling.
 * Most calls answer asynchronously: the test sends a JSON payload naming a callback, then waits
 * until the matching channel.callBack script is logged. Robolectric shadows supply the storage
 * sizes, memory figures, broadcasts and images that the code reads.
 */
package com.xm4399.zmld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.m4399.operate.core.Statistics;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowStatFs;

/** The game shell's own jobs, from the static entry points that the game's JS calls. */
public class GameShellTest extends GameTestBase {

    /**
     * Writes a square PNG with the given side length into the activity's files directory and
     * returns the file, for use as a logo or share image.
     */
    private File image(String name, int size) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void availableSizeIsMeasuredInMegabytesOfTheGivenPath() {
        // 262144 available blocks at the shadow's 4096-byte block size make 1073741824 bytes,
        // which is 1024 megabytes.
        ShadowStatFs.registerStats("/data/game", 500000, 262144, 262144);
        AppActivity.staticInitAvailableSize("{\"path\":\"/data/game\"}");
        // The main looper is idled before the read, so any work the call posted has run.
        idle();
        assertEquals(1024, AppActivity.getAvailableSize());
    }

    @Test
    public void qrCodeIsWrittenWithTheLogoOrWithoutAMissingOneThenTheGameIsCalledBack() throws Exception {
        File out = new File(activity.getFilesDir(), "qr.png");
        // The first QR has a 300-pixel logo and asks for 200 by 200, and the written file must
        // have exactly that size.
        AppActivity.staticCreateQRcode("{\"funCb\":\"qr\",\"info\":\"http://game\",\"filePath\":\"" + out
                + "\",\"logFilePath\":\"" + image("logo.png", 300) + "\",\"width\":200,\"height\":200}");
        awaitJs("channel.callBack(\"qr\")");
        Bitmap qr = BitmapFactory.decodeFile(out.getPath());
        assertEquals(200, qr.getWidth());
        assertEquals(200, qr.getHeight());
        // With invalid image data refused, the missing logo decodes to nothing, and the QR must
        // still be written at 120 pixels without it.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AppActivity.staticCreateQRcode("{\"funCb\":\"plain\",\"info\":\"http://game\",\"filePath\":\"" + out
                + "\",\"logFilePath\":\"/missing.png\",\"width\":120,\"height\":120}");
        awaitJs("channel.callBack(\"plain\")");
        assertEquals(120, BitmapFactory.decodeFile(out.getPath()).getWidth());
    }

    @Test
    public void batteryPercentComesFromTheBatteryBroadcastUntilDestroy() {
        AppActivity.staticInitBattery();
        idle();
        // A level of 37 on a scale of 50 is 74 percent.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
        idle();
        assertEquals(74, AppActivity.getBatteryPer());
        game.pause().stop().destroy();
        // Destroy must unregister the battery receiver, leaving none on the application.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void memoryAndDeviceFactsAreReported() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 2147483648L;
        info.totalMem = 4294967296L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 2147483648 bytes divided by 1024 is 2097152, so both memory readings are in kilobytes.
        assertEquals(2097152, AppActivity.getAvailMemReal());
        assertEquals(2097152, AppActivity.getAvailMem());
        // The total is asserted only after a second AppActivity is set up with the shadow memory
        // info already in place.
        Robolectric.buildActivity(AppActivity.class).setup();
        // 4294967296 bytes over 1024 gives 4194304 kilobytes.
        assertEquals(4194304, AppActivity.getMemCount());
        assertEquals(1, AppActivity.getVersionCode());
        assertEquals(20004, AppActivity.getChannelId());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), AppActivity.getRootPath());
    }

    @Test
    public void joinQqGroupStartsTheQqIntentWithTheKey() {
        assertTrue(AppActivity.joinQQGroup("abc"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // "%26k%3Dabc" is the URL-encoded "&k=abc", so the key ends the encoded url parameter.
        assertTrue(started.getDataString().endsWith("%26k%3Dabc"));
    }

    @Test
    public void shareAnswersZeroWithAnImageAndTwoWithout() throws Exception {
        AppActivity.sticInitShareSDK();
        String image = image("shot.png", 20).getPath();
        AppActivity.staticShare("{\"fileName\":\"" + image + "\",\"shareCb\":\"qq\",\"title\":\"t\",\"type\":\"1\"}");
        AppActivity.staticShare("{\"fileName\":\"" + image + "\",\"shareCb\":\"wx\",\"title\":\"t\",\"type\":\"3\"}");
        AppActivity.staticShare("{\"fileName\":\"/missing.png\",\"shareCb\":\"none\",\"title\":\"t\",\"type\":\"5\"}");
        // The missing image answers 2, while the two shares with an image, types 1 and 3, answer
        // 0.
        awaitJs("channel.callBack(\"none\", 2)");
        assertTrue(js().contains("channel.callBack(\"qq\", 0)"));
        assertTrue(js().contains("channel.callBack(\"wx\", 0)"));
    }

    @Test
    public void voiceRoomJoinMicAndLeaveReachTheGame() throws Exception {
        GCloudVoiceEngine voice = GCloudVoiceEngine.getInstance();
        AppActivity.staticJoinVoiceRoom("{\"joinVoiceRoomCb\":\"join\",\"roomId\":\"r1\",\"openId\":\"p1\"}");
        // Joining answers 1 and opens the speaker; leaving answers 6 and closes it again.
        awaitJs("channel.callBack(\"join\",1)");
        assertTrue(voice.isSpeakerOpen());
        AppActivity.openMic("{\"openMicCb\":\"mic\"}");
        awaitJs("channel.callBack(\"mic\")");
        assertTrue(voice.isMicOpen());
        AppActivity.closeMic("{\"closeMicCb\":\"nomic\"}");
        awaitJs("channel.callBack(\"nomic\")");
        assertFalse(voice.isMicOpen());
        AppActivity.staticLeaveVoiceRoom("{\"leaveVoiceRoomCb\":\"leave\",\"roomId\":\"r1\"}");
        awaitJs("channel.callBack(\"leave\",6)");
        assertFalse(voice.isSpeakerOpen());
        AppActivity.staticJoinVoiceRoom("{\"joinVoiceRoomCb\":\"empty\",\"roomId\":\"\",\"openId\":\"p1\"}");
        // An empty room id must answer with anything but 1, so the test matches that answer by its
        // prefix.
        await(() -> js().stream().anyMatch(s -> s.startsWith("channel.callBack(\"empty\",") && !s.endsWith(",1)")));
    }

    @Test
    public void pauseResumeAndDestroyReleaseVoiceAndSdk() throws Exception {
        initSdk();
        game.pause();
        assertTrue(GCloudVoiceEngine.getInstance().isPaused());
        game.resume();
        assertFalse(GCloudVoiceEngine.getInstance().isPaused());
        // An event logged before destroy must still reach the server in the stats request.
        Statistics.onEvent(7);
        game.pause().stop().destroy();
        await(() -> "7".equals(server.lastRequest("stats").get("events")));
    }

    @Test
    public void applicationStartsCrashReporting() {
        // The crash reporting app id set when the application starts must equal the value asserted
        // here.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }
}
