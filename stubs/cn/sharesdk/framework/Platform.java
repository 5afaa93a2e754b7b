// Stand-in for the share SDK: a named platform and its share parameters.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        public int shareType;
        public String text, imagePath, site;
        public Bitmap imageData;

        public void setShareType(int t) { shareType = t; }
        public void setText(String s) { text = s; }
        public void setImageData(Bitmap b) { imageData = b; }
        public void setImagePath(String s) { imagePath = s; }
        public void setSite(String s) { site = s; }
    }
}
