/*
 * One static helper that builds a launcher intent for DeviceCheckActivity and passes it to the
 * launcher in one of two ways, chosen by API level and gated by a boolean in the default shared
 * preferences.
 */
package com.tordabex.receiver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.dornetix.Activity.DeviceCheckActivity;
import com.dornetix.KNEMobileTest.R;

public class PackageReceiver {
    private static final String PREF_SHORTCUT_ADDED = "SHORTCUT_ADDED";

    /**
     * Asks the launcher once for the app's shortcut on the home screen (pin request from Android 8,
     * the launcher's install broadcast before); once the request went out it is remembered in the
     * preferences and not made again.
     */
    public static void addShortcut(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // A set flag means a request already went out, so nothing is asked again even if the user
        // declined or later removed the shortcut.
        if (pref.getBoolean(PREF_SHORTCUT_ADDED, false)) return;

        // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start the app as its launcher icon
        // would.
        Intent intent = new Intent(activity, DeviceCheckActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String label = activity.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
            // When pinning is unsupported the method returns without setting the flag, so the next
            // call tries again.
            if (manager == null || !manager.isRequestPinShortcutSupported()) return;
            // The fixed id "launcher" names this single shortcut to the ShortcutManager.
            ShortcutInfo info = new ShortcutInfo.Builder(activity, "launcher")
                    .setShortLabel(label)
                    .setIcon(Icon.createWithResource(activity, R.drawable.icon_kne))
                    .setIntent(intent)
                    .build();
            // A false result also leaves the flag unset; true only means the request went to the
            // launcher, not that the user accepted it.
            if (!manager.requestPinShortcut(info, null)) return;
        } else {
            Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            add.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon_kne));
            // The "duplicate" extra asks launchers that honour it not to add a second copy.
            add.putExtra("duplicate", false);
            activity.sendBroadcast(add);
        }
        // apply writes to disk asynchronously but updates the in-memory value at once, so a call
        // right after this sees the flag.
        pref.edit().putBoolean(PREF_SHORTCUT_ADDED, true).apply();
    }
}
