// Stand-in for the voice SDK: fake room server and mic/speaker state; Poll() delivers results.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();
    private final Queue<Runnable> results = new ConcurrentLinkedQueue<>();
    private volatile IGCloudVoiceNotify notify;
    private volatile boolean inited, micOpen, speakerOpen, paused;
    private volatile String room;

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public int init(Context context, Activity activity) {
        return 0;
    }

    public int SetAppInfo(String appID, String appKey, String openID) {
        return 0;
    }

    public int Init() {
        inited = true;
        return 0;
    }

    public int SetMode(int mode) {
        return 0;
    }

    public int SetNotify(IGCloudVoiceNotify n) {
        notify = n;
        return 0;
    }

    /**
     * Always returns 0 and reports failure only via OnJoinRoom at the next Poll, while GCloud
     * Voice also returns error codes from the call.
     */
    public synchronized int JoinTeamRoom(String roomName, int msTimeout) {
        boolean ok = inited && roomName != null && !roomName.isEmpty();
        if (ok) {
            room = roomName;
        }
        int code = ok ? 1 : 2;
        results.add(() -> notify.OnJoinRoom(code, roomName, 0));
        return 0;
    }

    public synchronized int QuitRoom(String roomName, int msTimeout) {
        boolean ok = room != null && room.equals(roomName);
        if (ok) {
            room = null;
        }
        int code = ok ? 6 : 7;
        results.add(() -> notify.OnQuitRoom(code, roomName));
        return 0;
    }

    public int Poll() {
        Runnable r;
        while ((r = results.poll()) != null) {
            if (notify != null) {
                r.run();
            }
        }
        return 0;
    }

    /**
     * These only flip flags; GCloud Voice drives the device's real microphone and speaker.
     */
    public int OpenMic() { micOpen = true; return 0; }
    public int CloseMic() { micOpen = false; return 0; }
    public int OpenSpeaker() { speakerOpen = true; return 0; }
    public int CloseSpeaker() { speakerOpen = false; return 0; }
    public int Pause() { paused = true; return 0; }
    public int Resume() { paused = false; return 0; }

    public boolean isMicOpen() { return micOpen; }
    public boolean isSpeakerOpen() { return speakerOpen; }
    public boolean isPaused() { return paused; }
}
