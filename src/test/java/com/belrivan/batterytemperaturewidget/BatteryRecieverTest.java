/*
 * Exercises BatteryReciever through the broadcasts it gets: boot, its own alarm ticks, battery
 * changes and power connection. Boot schedules a repeating wake-up alarm aimed back at the
 * receiver. A tick taken with the screen on and power saving off leaves a single battery listener
 * that posts the notification with id 1. Connecting power posts a notification of its own and,
 * unless turned off in settings, opens ProtectActivity straight away. Settings come from the
 * BC_BELRIVAN preferences, so each test writes them before sending the broadcast they affect.
 */
package com.belrivan.batterytemperaturewidget;

import static com.belrivan.batterytemperaturewidget.Batteries.broadcast;
import static com.belrivan.batterytemperaturewidget.Batteries.charging;
import static com.belrivan.batterytemperaturewidget.Batteries.listening;
import static com.belrivan.batterytemperaturewidget.Batteries.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryRecieverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Sending the alarm's PendingIntent only queues the broadcast; idling the main looper delivers
     * it to the receiver before the test checks anything.
     */
    private void tick(PendingIntent alarm) throws PendingIntent.CanceledException {
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSetsMinuteAlarmWhoseTicksPostTheBatteryNotification() throws Exception {
        // Boot alone must schedule the alarm, since nothing else has run in this test.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // One tick per minute, 60 × 1000 ms.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        Intent tickIntent = shadowOf(alarm.operation).getSavedIntent();
        // The tick is an explicit intent with no action, addressed to BatteryReciever itself.
        assertNull(tickIntent.getAction());
        assertEquals(BatteryReciever.class.getName(), tickIntent.getComponent().getClassName());

        // The sticky broadcast lets a listener registered during a tick read the battery at once,
        // without a further broadcast.
        app.sendStickyBroadcast(charging());
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        // A tick with the screen off and a tick in power-save mode must each post nothing.
        tick(alarm.operation);
        shadowOf(power).setIsInteractive(true);
        shadowOf(power).setIsPowerSaveMode(true);
        tick(alarm.operation);
        assertEquals(0, notifications.size());

        shadowOf(power).setIsPowerSaveMode(false);
        tick(alarm.operation);
        // A second tick must not register a second listener.
        tick(alarm.operation);
        assertEquals(1, listening(BatteryReciever.class));
        // 150 of 200 gives 75%, and 391 tenths of a degree gives 39.1 °C.
        assertEquals("75% | 4200 mV | Temp: 39.1 °C", shadowOf(notifications.getNotification(1)).getContentText());

        app.getSharedPreferences("BC_BELRIVAN", 0).edit().putBoolean("Celcius", false).commit();
        broadcast(charging());
        // Fahrenheit: 39.1 × 9/5 + 32 = 102.38, shown as 102.4; the listener picks up the new unit
        // on the next battery change.
        assertEquals("75% | 4200 mV | Temp: 102.4 °F", shadowOf(notifications.getNotification(1)).getContentText());

        app.getSharedPreferences("BC_BELRIVAN", 0).edit().putBoolean("showTempNotification", false).commit();
        // With the notification switched off and the current one cleared, neither a battery change
        // nor a tick may bring it back.
        manager.cancelAll();
        broadcast(charging());
        tick(alarm.operation);
        assertEquals(0, notifications.size());
    }

    @Test
    public void powerConnectedNotifiesAndOpensProtection() {
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Notification notification = notifications.getNotification(1);
        assertEquals("You are connected to Power", shadowOf(notification).getContentTitle());
        assertEquals("Tap to open battery protection", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ProtectActivity.class.getName(), tap.getComponent().getClassName());

        // Besides the notification, the receiver opens ProtectActivity itself. NEW_TASK is
        // required to start an activity from a receiver context, and CLEAR_TASK replaces whatever
        // that task held.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtectActivity.class.getName(), open.getComponent().getClassName());
        // From_reciever marks the session as started by connecting power, which shows in the
        // screen's title.
        assertTrue(open.getBooleanExtra("From_reciever", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, open.getFlags());
        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class, open).setup().get();
        assertEquals("Power Connected", text(protect, R.id.textView5));

        // Turning openProtectionCheck off keeps the notification but stops the automatic opening.
        app.getSharedPreferences("BC_BELRIVAN", 0).edit().putBoolean("openProtectionCheck", false).commit();
        manager.cancelAll();
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(1, notifications.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
