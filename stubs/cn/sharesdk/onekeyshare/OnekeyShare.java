// Stand-in for the share SDK: no real posting; succeeds when there is an image to share.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import java.io.File;
import java.util.HashMap;

public class OnekeyShare {
    private static final int ACTION_SHARE = 9;
    private ShareContentCustomizeCallback customizer;
    private PlatformActionListener listener;
    private String platform;

    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback cb) {
        customizer = cb;
    }

    public void setCallback(PlatformActionListener l) {
        listener = l;
    }

    public void setPlatform(String name) {
        platform = name;
    }

    /**
     * In this stub, show calls back at once and never with onCancel; ShareSDK's OnekeyShare shows
     * its share UI first.
     */
    public void show(Context context) {
        Platform p = new Platform(platform);
        Platform.ShareParams sp = new Platform.ShareParams();
        if (customizer != null) {
            customizer.onShare(p, sp);
        }
        if (listener == null) {
            return;
        }
        File f = sp.imagePath == null ? null : new File(sp.imagePath);
        if (sp.imageData != null || (f != null && f.isFile() && f.canRead())) {
            listener.onComplete(p, ACTION_SHARE, new HashMap<String, Object>());
        } else {
            listener.onError(p, ACTION_SHARE, new Throwable("no image to share"));
        }
    }
}
