/*
 * Posts one status-bar notification that reopens MainActivity when tapped, using the ticker and
 * body text the caller passes. The notification id is fixed, so each call replaces the one shown
 * before.
 */
package com.belrivan.batterytemperaturewidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class AppNotification {

    public static void sendNotification(Context context,String tickerText,String text) {
        Intent intent = new Intent(context, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
        // instead of creating a new one each time.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);


            // Ongoing keeps the notification from being swiped away, while auto-cancel removes it
            // once it is tapped.
            builder.setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.info)
                    .setTicker(tickerText)
                    .setContentTitle("Battery app")
                    .setContentText(text)
                    .setContentIntent(pIntent)
                    .setOngoing(true).setContentInfo("Info");

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();
        // BatteryReciever's power notification also uses id 1, so whichever of the two is posted
        // last replaces the other.
        notificationManager.notify(1, notification);

    }

}
