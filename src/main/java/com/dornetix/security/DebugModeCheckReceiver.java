/*
 * Watches USB state broadcasts and, when Android's global ADB setting is on, posts a security
 * warning through SecurityCheckNotification and then closes every activity in the task and ends
 * the process. It works on whatever activity is stored in Global.currentActivity, which activities
 * such as SignActivity set in onCreate, so one must exist before a broadcast arrives.
 */
package com.dornetix.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.dornetix.Activity.Global;
import com.dornetix.KNEMobileTest.R;

public class DebugModeCheckReceiver {

    public static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if (intent.getAction().equals("android.hardware.usb.action.USB_STATE")){
                // Defaults to 0 when the setting is absent, so a missing value counts as ADB being
                // off.
                boolean isADBCheckMode = Settings.Global.getInt(
                        Global.currentActivity.getContentResolver(),
                        Settings.Global.ADB_ENABLED, 0) != 0;


                if(isADBCheckMode){
                    SecurityCheckNotification securityCheckNotification = new SecurityCheckNotification();
                    securityCheckNotification.sendNotification(Global.currentActivity,
                    Global.currentActivity.getResources().getString(R.string.security_warning)
                    , Global.currentActivity.getResources().getString(R.string.security_debug_mode));

                    // Finishing the task's activities before exiting keeps the app from being
                    // restored on the next launch.
                    ActivityCompat.finishAffinity(Global.currentActivity);
                    System.exit(0);
                }
            }
        }
    };
}
