/*
 * Checks whether this app may post notifications and whether it is exempt from battery
 * optimization, and opens the system screens where the user can change either. Both screens are
 * opened through startForPackage with an intent aimed at this app's package.
 */
package com.velrotor.stepcounter.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class AppCheckerUtil {

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void goSelfSetting(Context context) {
        startForPackage(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        return context.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestIgnoreBatteryOptimizations(Context context) {
        startForPackage(context, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    }

    private static void startForPackage(Context context, String action) {
        // The "package:" URI names this app, so the settings screen opens on its own entry.
        Intent intent = new Intent(action, Uri.parse("package:" + context.getPackageName()));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as
        // the application context.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
