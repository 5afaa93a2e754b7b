package cn.m4399.operate.screenshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import cn.m4399.recharge.utils.common.ResourceUtils;

import com.welvaren.xutils.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图分享：显示截图和分享按钮，分享时通过ACTION_SEND选择器发送
 */
public class ShareDialog {

    public static void open(final Activity activity) {
        // 没有保存的截图时截取当前界面
        if (ScreenshotStore.getScreenshot() == null) {
            View root = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            ScreenshotStore.setScreenshot(shot);
        }
        ImageView image = new ImageView(activity);
        image.setImageBitmap(ScreenshotStore.getScreenshot());
        new AlertDialog.Builder(activity)
                .setView(image)
                .setPositiveButton(ResourceUtils.getString("m4399_ope_share"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity);
                    }
                })
                .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), null)
                .show();
    }

    private static void share(Activity activity) {
        File file = ScreenshotProvider.getFile(activity);
        try {
            FileOutputStream out = new FileOutputStream(file);
            ScreenshotStore.getScreenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Logger.error("Save screenshot failed", e);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        // file://地址在Android 7以上会被拒绝，改由ScreenshotProvider提供并授予读取权限
        send.putExtra(Intent.EXTRA_STREAM, ScreenshotProvider.getUri(activity));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, ResourceUtils.getString("m4399_ope_share")));
    }
}
