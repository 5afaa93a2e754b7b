/*
 * A static logging facade over android.util.Log. Each public method returns at once when its level
 * flag is off. Otherwise it asks StackUtil for a stack frame and turns it into a tag with
 * callerTag. It then sends the message to printer when one is set, and to android.util.Log when
 * not. All settings are public static fields shared by every caller, so changing one affects all
 * later calls.
 */
package com.welvaren.xutils.log;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    /**
     * TextUtils.isEmpty treats both null and "" as unset, so either value means the tag gets no
     * prefix.
     */
    public static String tagPrefix = "";
    /**
     * A custom sink for all output. While it is null, messages go to android.util.Log.
     */
    public static LogPrinter printer;

    public static boolean infoEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean warnEnabled = true;

    public static boolean traceEnabled = true;

    // Builds a log tag of the form "Class.method(L:line)", prefixed when a tag prefix is set.
    private static String callerTag(final StackTraceElement caller) {
        final String fullClassName = caller.getClassName();
        // When the name has no dot, lastIndexOf gives -1, so the substring starts at 0 and keeps
        // the whole name. For "com.a.Foo", only "Foo" is kept.
        final String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        final String methodName = caller.getMethodName();
        final int lineNumber = caller.getLineNumber();

        String returnValue = String.format("%s.%s(L:%d)", className, methodName, lineNumber);
        if (!TextUtils.isEmpty(tagPrefix)) {
            returnValue = tagPrefix + ":" + returnValue;
        }
        return returnValue;
    }

    public static void error(String message) {
        if (!errorEnabled)
            return;
        final StackTraceElement sf = StackUtil.getCallerStackTraceElement();
        final String tag = callerTag(sf);
        if (printer != null) {
            printer.error(tag, message);
        } else {
            Log.e(tag, message);
        }
    }

    public static void error(String message, Throwable error) {
        if (!errorEnabled)
            return;
        final StackTraceElement sf = StackUtil.getCallerStackTraceElement();
        final String tag = callerTag(sf);
        if (printer != null) {
            printer.error(tag, message, error);
        } else {
            Log.e(tag, message, error);
        }
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static void warn(Throwable error) {
        if (!warnEnabled)
            return;
        final StackTraceElement sf = StackUtil.getCallerStackTraceElement();
        final String tag = callerTag(sf);
        if (printer != null) {
            printer.warn(tag, error);
        } else {
            Log.w(tag, error);
        }
    }

    public static void debug(String format, Object... args) {
        if (!debugEnabled)
            return;
        final StackTraceElement sf = StackUtil.getCallerStackTraceElement();
        final String tag = callerTag(sf);
        // Without arguments the message is taken as it is, so a '%' in it is kept.
        final String message = args.length == 0 ? format : String.format(format, args);
        if (printer != null) {
            printer.debug(tag, message);
        } else {
            Log.d(tag, message);
        }
    }

    public static void warn(String message) {
        if (!warnEnabled)
            return;
        final StackTraceElement sf = StackUtil.getCallerStackTraceElement();
        final String tag = callerTag(sf);
        if (printer != null) {
            printer.warn(tag, message);
        } else {
            Log.w(tag, message);
        }
    }
}
