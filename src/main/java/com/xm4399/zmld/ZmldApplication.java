/*
 * Starts Bugly crash reporting once, when the application process is created.
 */
package com.xm4399.zmld;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class ZmldApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
