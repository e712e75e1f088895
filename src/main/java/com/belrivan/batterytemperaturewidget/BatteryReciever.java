/*
 * Turns alarm ticks, boot, battery-change and power-connect broadcasts into notifications. After
 * boot it schedules a repeating one-minute alarm whose intent has no action. Each tick, when the
 * temperature notification is enabled and the screen is in use, registers this instance for
 * ACTION_BATTERY_CHANGED on the application context, replacing the one registered on the previous
 * tick. Battery-change intents become a notification showing percentage, voltage and temperature.
 * Power-connect posts an ongoing notification and may open ProtectActivity. Settings come from the
 * "BC_BELRIVAN" preferences.
 */
package com.belrivan.batterytemperaturewidget;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BatteryReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Both settings default to true when they have never been saved.
        boolean show_temp_notification = context.getSharedPreferences("BC_BELRIVAN", Context.MODE_PRIVATE).getBoolean("showTempNotification", true);
        boolean show_celcius= context.getSharedPreferences("BC_BELRIVAN", Context.MODE_PRIVATE).getBoolean("Celcius", true);

        // A null action marks the alarm's explicit intent, because the alarm's intent is built
        // without one.
        if (action == null && show_temp_notification) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // From Lollipop on, power-save mode also stops registration; older versions only
                // check whether the screen is on.
                if (powerManager.isInteractive() && !powerManager.isPowerSaveMode()) {
                    registerBatteryEvent(context);
                }
            } else {
                if (powerManager.isScreenOn()) {
                    registerBatteryEvent(context);
                }
            }
        } else if (action == null) {
            // alarm tick while the temperature notification is turned off
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // 1000 × 60 = 60,000 ms, one tick per minute.
            long interval = 1000 * 60;
            Intent in = new Intent(context, BatteryReciever.class);
            // A fixed request code and intent give the same PendingIntent on every boot, so
            // setRepeating replaces any earlier alarm rather than adding another.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1111, in, 0);
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pi);

        } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

            if (show_temp_notification) {
                boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                // The -1 defaults make the check below leave percentage at 0 when scale or level
                // is missing.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // The temperature extra is in tenths of a degree Celsius.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

                // If the present extra is false or missing, no notification is posted.
                if (present) {
                    int percentage = 0;
                    String temp = "";
                    if (level >= 0 && scale > 0) {
                        // Example: level 45 of scale 100 gives 45; integer division truncates, so
                        // level 7 of scale 9 gives 77.
                        percentage = level * 100 / scale;
                    }
                    if (show_celcius) {
                        // Example: a raw value of 315 gives "31.5 °C", or 31.5 × 1.8 + 32 = 88.7
                        // °F. String.format uses the default locale, so the decimal mark may be a
                        // comma.
                        temp = String.format("%.1f", ((double) temperature / 10)) + " °C";

                    } else {
                        temp = String.format("%.1f", (((double) temperature / 10) * 1.8) + 32) + " °F";

                    }
                    // The temperature string is the ticker, and the body looks like "45% | 4123 mV
                    // | Temp: 31.5 °C".
                    AppNotification.sendNotification(context, temp, percentage + "% | " + voltage + " mV | Temp: " + temp);

                }
            }
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {

                // This notification is posted even when openProtectionCheck turns off opening the
                // screen.
                protectNotification(context, "Tap to open battery protection", "You are connected to Power");

                boolean open = context.getSharedPreferences("BC_BELRIVAN", Context.MODE_PRIVATE).getBoolean("openProtectionCheck", true);
                if (open) {
                    Intent protectIntent = new Intent(context, ProtectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("From_reciever", true);
                    protectIntent.putExtras(bundle);

                    // A receiver's context can only start an activity with NEW_TASK; adding
                    // CLEAR_TASK clears the existing task before ProtectActivity starts.
                    protectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // ActivityOptions.makeCustomAnimation needs Jelly Bean or later, so older
                    // versions start without the transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        context.startActivity(protectIntent, ActivityOptions.makeCustomAnimation(context, R.anim.anim3, R.anim.anim4).toBundle());
                    } else {
                        context.startActivity(protectIntent);

                    }
                }

        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {

        }


    }


    /**
     * Tapping opens ProtectActivity. Request code 10 keeps this PendingIntent apart from
     * AppNotification's, but id 1 is shared, so the two notifications replace each other.
     */
    private void protectNotification(Context mContext,String line1,String line2) {

        Intent intent = new Intent(mContext, ProtectActivity.class);

            Notification.Builder mBuilder =
                    new Notification.Builder(mContext).setSmallIcon(R.drawable.voltage).setContentTitle(line2)
                            .setOngoing(true).setContentIntent(PendingIntent.getActivity(mContext, 10, intent, 0)).setContentText(line1);

            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification=mBuilder.build();
            mNotificationManager.notify(1,notification);



    }

    // The receiver that the last alarm tick registered; the next tick replaces it.
    private static BatteryReciever listening;

    /**
     * The static field lets a later receiver instance unregister the earlier one. The application
     * context is used because the context handed to onReceive may not register receivers. Since
     * ACTION_BATTERY_CHANGED is sticky, registering delivers the current battery state
     * immediately, so each tick produces a battery-change onReceive.
     */
    private void registerBatteryEvent(Context context) {
        if (listening != null) context.getApplicationContext().unregisterReceiver(listening);
        listening = this;
        context.getApplicationContext().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Adds a top-centred overlay window showing the text, as tall as the system status_bar_height
     * dimension, or 0 if that dimension is not found.
     */
    private static void setTicker(Context context, String tickerText) {
        int height = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = context.getResources().getDimensionPixelSize(resId);
        }
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                height,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        localLayoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        LinearLayout holder = new LinearLayout(context);
        holder.setBackgroundColor(Color.TRANSPARENT);
        holder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView tView = new TextView(context);
        tView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        tView.setBackgroundResource(R.drawable.rounded_back);
        tView.setTextColor(Color.WHITE);
        tView.setGravity(Gravity.CENTER);
        tView.setText(tickerText);
        holder.addView(tView);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(holder, localLayoutParams);
    }

}
