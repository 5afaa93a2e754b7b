package cn.m4399.operate.screenshot;

import android.graphics.Bitmap;

/**
 * 保存待分享的游戏截图
 */
public class ScreenshotStore {

    private static Bitmap screenshot;

    public static void setScreenshot(Bitmap bitmap) {
        screenshot = bitmap;
    }

    public static Bitmap getScreenshot() {
        return screenshot;
    }
}
