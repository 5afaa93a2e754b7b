package cn.m4399.operate.stats;

import android.os.SystemClock;

/**
 * 启动耗时：从init开始计时，随统计数据上传
 */
public class LaunchStats {

    private static final LaunchStats instance = new LaunchStats();
    private long start = SystemClock.elapsedRealtime();

    public static LaunchStats getInstance() {
        return instance;
    }

    public void reset() {
        start = SystemClock.elapsedRealtime();
    }

    public long getLaunchTime() {
        return SystemClock.elapsedRealtime() - start;
    }
}
