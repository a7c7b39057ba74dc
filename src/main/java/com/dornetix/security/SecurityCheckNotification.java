/*
 * Posts a single titled notification with the app icon, for the security checks in this package.
 * On Android O and above a notification channel is required, so one is created with high
 * importance before posting. On older versions only the small icon is set.
 */
package com.dornetix.security;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dornetix.KNEMobileTest.R;

public class SecurityCheckNotification {


    public void sendNotification(Context context, String title, String text){

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same channel id is used for every call, so all warnings share one channel.
        String CHANNEL_ID = "0015";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_kne))
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        // The small icon is mandatory in both branches, or building the notification fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setSmallIcon(R.drawable.icon_kne);
            CharSequence name = "debug_mode";
            String description = "debug mode check";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            if (notificationManager != null)
            {
                // Creating a channel that already exists leaves its importance as first
                // registered, so repeated calls are harmless.
                notificationManager.createNotificationChannel(channel);
            }
        }
        else
        {
            builder.setSmallIcon(R.drawable.icon_kne);
        }
        if (notificationManager != null)
        {
            // The id is fixed, so a newer warning replaces any earlier one rather than stacking.
            notificationManager.notify(13, builder.build());
        }
    }
}
