// Stand-in for the share SDK's core: keeps the init arguments.
package com.mob;

import android.content.Context;

public class MobSDK {
    static Context context;
    static String appKey;

    /**
     * Only stores both arguments, while MobSDK's own init sets the SDK up.
     */
    public static void init(Context c, String key) {
        context = c;
        appKey = key;
    }
}
