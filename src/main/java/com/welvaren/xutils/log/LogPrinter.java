/*
 * Three levels, each keyed by a tag; warn and error also take a Throwable, and error takes a
 * message beside it.
 */
package com.welvaren.xutils.log;

/**
 * Where Logger writes when a printer is set, instead of Android Log.
 */
public interface LogPrinter {
    void debug(String tag, String message);

    void warn(String tag, String message);

    void warn(String tag, Throwable error);

    void error(String tag, String message);

    void error(String tag, String message, Throwable error);
}
