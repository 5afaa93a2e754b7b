/*
 * Keeps the latest battery percentage in a static field that a broadcast receiver updates. init
 * registers the receiver and destroyBattery unregisters it, so init must come first.
 */
package com.xm4399.zmld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Battery {

    private BatteryReceiver receiver = null;
    /**
     * Stays 0 until the first battery broadcast arrives.
     */
    public static int BatteryPercent = 0;

    void init(Context context){
        receiver = new BatteryReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state is delivered soon
        // after registering.
        context.registerReceiver(receiver, batteryFilter);
    }

    void destroyBattery(Context context){
        if (receiver != null){
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static int getBatteryPer(){
        return BatteryPercent;
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Integer division truncates: level 3 and scale 4 give 75. A scale of 0 throws
            // ArithmeticException.
            BatteryPercent = level * 100 / scale;
        }
    }

}
