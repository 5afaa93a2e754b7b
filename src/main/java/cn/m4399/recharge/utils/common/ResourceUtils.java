/*
 * Looks up resource ids by name and type in the package of the context held by SdkEnvironment,
 * which must have a context before any call.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.operate.core.SdkEnvironment;

/**
 * 按名称查找资源，使用SdkEnvironment持有的上下文
 */
public class ResourceUtils {

    private static int getIdentifier(String name, String type) {
        Context context = SdkEnvironment.getInstance().getContext();
        // Returns 0 for an unknown name, and getString then throws Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name) {
        return SdkEnvironment.getInstance().getContext().getString(getIdentifier(name, "string"));
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }
}
