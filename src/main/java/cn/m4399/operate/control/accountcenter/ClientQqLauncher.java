/*
 * Opens a QQ chat with the VIP customer service number from the game config by starting an
 * activity for an mqqwpa URI.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.core.SdkEnvironment;

import com.welvaren.xutils.log.Logger;

/**
 * 打开与会员客服QQ（号码来自游戏配置）的聊天
 */
public class ClientQqLauncher {

    public void launch(Activity activity) {
        String qq = SdkEnvironment.getInstance().getGameConfig().getVipQq();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (ActivityNotFoundException e) {
            Logger.warn(e);
        }
    }
}
