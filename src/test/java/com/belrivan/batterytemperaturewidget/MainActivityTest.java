/*
 * Checks MainActivity's battery readout, alerts and speech, and where its views and menu lead.
 * Most tests put a sticky battery broadcast in place before starting the activity, so its receiver
 * gets a reading as soon as it registers. Later readings come from broadcasts delivered by idling
 * the main looper. Settings such as the temperature unit, voice and locale live in the BC_BELRIVAN
 * preferences and are written before the activity starts. Speech goes through the activity's tts
 * field, whose shadow records every utterance, the queue mode and the language.
 */
package com.belrivan.batterytemperaturewidget;

import static com.belrivan.batterytemperaturewidget.Batteries.battery;
import static com.belrivan.batterytemperaturewidget.Batteries.broadcast;
import static com.belrivan.batterytemperaturewidget.Batteries.charging;
import static com.belrivan.batterytemperaturewidget.Batteries.listening;
import static com.belrivan.batterytemperaturewidget.Batteries.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through create, start and resume, so broadcasts sent after this returns
     * reach its battery receiver.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The battery notification is posted under id 1.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void batteryBroadcastFillsReadoutAndNotificationThatOpensMain() {
        // The broadcast is made sticky before the start, so the first reading arrives as soon as
        // the receiver registers.
        app.sendStickyBroadcast(charging());
        MainActivity main = start();

        assertEquals("AC Charging 75%", text(main, R.id.chargingTextView));
        Spanned charging = (Spanned) ((TextView) main.findViewById(R.id.chargingTextView)).getText();
        // Only the percentage is bold: the span covers 75% and not AC Charging.
        StyleSpan bold = charging.getSpans(0, charging.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("75%", charging.subSequence(charging.getSpanStart(bold), charging.getSpanEnd(bold)).toString());
        assertEquals("39.1 °C", text(main, R.id.tempTextView));
        assertEquals("battery is ok", text(main, R.id.batterytemp_status));
        // PowerProfile's 1000 mAh at 75%: 750 mAh, times 0.0075 h per mAh
        assertEquals("5 h 37 m 30 s left", text(main, R.id.time));
        // The same 750 of the 1000 mAh capacity gives the capacity readout.
        assertEquals("750 mah", text(main, R.id.capacityTextView));
        assertEquals("4200 mV", text(main, R.id.voltageTextView));
        assertEquals(" Li-ion", text(main, R.id.batteryTypeTextView));
        assertEquals("Good", text(main, R.id.batteryStatusView));

        Notification notification = notification();
        assertEquals("75% | 4200 mV | Temp: 39.1 °C", shadowOf(notification).getContentText());
        // The notification is ongoing, so it cannot be swiped away, and tapping it opens
        // MainActivity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void resumingAgainKeepsOneBatteryListener() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume().pause().resume();
        // Two pause and resume cycles still leave a single receiver, so resuming must not stack
        // listeners.
        assertEquals(1, listening(MainActivity.BatteryReceiver.class));
    }

    @Test
    public void readoutBranchesOnPlugHealthAndTemperature() {
        MainActivity main = start();

        // USB, discharging, 32.0 °C and overheat health pick the plug name, Not Charging, cool and
        // Over Heat from these extras.
        broadcast(battery(20, 100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_DISCHARGING, 320, 3900)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        assertEquals("USB Not Charging 20%", text(main, R.id.chargingTextView));
        assertEquals("battery is cool", text(main, R.id.batterytemp_status));
        assertEquals("Over Heat", text(main, R.id.batteryStatusView));

        // Plug 0 means unplugged, so only the status word shows; 400 tenths, which is 40.0 °C,
        // already counts as hot, while 39.1 °C earlier read ok.
        broadcast(battery(20, 100, 0, BatteryManager.BATTERY_STATUS_FULL, 400, 3900));
        assertEquals("Full 20%", text(main, R.id.chargingTextView));
        assertEquals("battery is hot", text(main, R.id.batterytemp_status));

        // A broadcast saying no battery is present makes the activity toast and leaves the readout
        // on the previous 40.0 °C.
        Intent noBattery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, false);
        broadcast(noBattery);
        assertEquals("Unable to get battery details", ShadowToast.getTextOfLatestToast());
        assertEquals("40.0 °C", text(main, R.id.tempTextView));
    }

    @Test
    public void alertsSpeakFullHotAndHighVoltage() {
        MainActivity main = start();
        TextToSpeech tts = main.tts;

        // At 99% while charging on AC the battery already counts as full. 40.0 °C and 4700 mV both
        // reach their limits, so three alerts are spoken, each telling the user to unplug.
        broadcast(battery(99, 100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 400, 4700));
        assertEquals(Arrays.asList("Battery is full.Please disconnect charger.",
                "High battery temperature.Please disconnect charger",
                "High voltage.Please disconect charger"), shadowOf(tts).getSpokenTextList());
        // The last alert was queued with QUEUE_FLUSH.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());

        // Unplugged, the full alert is dropped even at 100%, and the heat and voltage alerts lose
        // their unplug advice.
        broadcast(battery(100, 100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, 450, 4700));
        assertEquals(Arrays.asList("High battery temperature", "High voltage"),
                shadowOf(tts).getSpokenTextList().subList(3, 5));

        // 39.9 °C, 4600 mV and 98% while charging stay silent
        broadcast(battery(98, 100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 399, 4600));
        // Nothing new is spoken, so each limit lies between these silent values and the alerting
        // ones above.
        assertEquals(5, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void welcomeSpeechHonoursSettings() {
        app.getSharedPreferences("BC_BELRIVAN", 0).edit()
                .putInt("pitchBar", 75).putInt("speedBar", 25).putBoolean("locale", true).commit();
        app.sendStickyBroadcast(charging());
        MainActivity main = start();
        // The test calls the init listener with SUCCESS itself; the welcome speech starts from
        // that callback.
        shadowOf(main.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // The time left, 5 hours 37 minutes and 30 seconds, comes from 750 mAh × 0.0075 h = 5.625
        // h.
        assertEquals(Arrays.asList("Welcome, Battery is 75 percent charged.",
                "Temperature is, 39.1, degrees Celcius.",
                "You battery will last, approximately, 5 hours, 37 minutes and 30 seconds"),
                shadowOf(main.tts).getSpokenTextList());
        // QUEUE_ADD lets the three sentences play one after another instead of cutting each other
        // off.
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(main.tts).getQueueMode());
        // With the locale setting true, speech uses US English.
        assertEquals(Locale.US, shadowOf(main.tts).getCurrentLanguage());
        Bundle params = ReflectionHelpers.getField(main.tts, "mParams");
        // The stored pitchBar 75 and speedBar 25 reach the engine as pitch 150 and rate 50, double
        // each bar value.
        assertEquals(150, params.getInt("pitch"));
        assertEquals(50, params.getInt("rate"));

        // Fahrenheit, under an hour left, and the device's locale
        app.getSharedPreferences("BC_BELRIVAN", 0).edit()
                .putBoolean("Celcius", false).putBoolean("locale", false).commit();
        // 10% of 1000 mAh is 100 mAh, and 100 × 0.0075 h = 0.75 h. Under an hour left switches the
        // speech to the 45-minute shutdown warning.
        app.sendStickyBroadcast(battery(10, 100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, 391, 4200));
        main = start();
        shadowOf(main.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("Welcome, Battery is 10 percent charged.",
                "Temperature is, 102.4, degrees Fahrenheit.",
                "You have only, 45 minutes and 0 seconds before shutdown.Please enable battery saver"),
                shadowOf(main.tts).getSpokenTextList());
        // With locale off, speech follows the device's first configured locale.
        assertEquals(app.getResources().getConfiguration().getLocales().get(0), shadowOf(main.tts).getCurrentLanguage());

        // Turning speakBatteryDetails off silences the whole welcome.
        app.getSharedPreferences("BC_BELRIVAN", 0).edit().putBoolean("speakBatteryDetails", false).commit();
        main = start();
        shadowOf(main.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Collections.emptyList(), shadowOf(main.tts).getSpokenTextList());
    }

    @Test
    public void tappingTemperatureFlipsUnitEverywhere() {
        app.sendStickyBroadcast(charging());
        // With frames paused, the flip animation advances only when the clock does, so its
        // midpoint can be sampled.
        ShadowChoreographer.setPaused(true);
        MainActivity main = start();
        View temperature = main.findViewById(R.id.tempTextView);

        // The unit flips and is saved at once, before the animation has run.
        temperature.performClick();
        assertEquals("102.4 °F", text(main, R.id.tempTextView));
        assertFalse(app.getSharedPreferences("BC_BELRIVAN", 0).getBoolean("Celcius", true));
        // After eight 20 ms frames, 160 ms in, the view is squeezed to under a fifth of its width.
        for (int frame = 0; frame < 8; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(temperature.getScaleX() < 0.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later the animation has ended with the view back at full width.
        assertEquals(1f, temperature.getScaleX(), 0.001f);

        // A fresh reading, the notification and a newly started activity all follow the saved °F
        // unit.
        broadcast(charging());
        assertEquals("102.4 °F", text(main, R.id.tempTextView));
        assertEquals("75% | 4200 mV | Temp: 102.4 °F", shadowOf(notification()).getContentText());
        assertEquals("102.4 °F", text(start(), R.id.tempTextView));

        temperature.performClick();
        assertEquals("39.1 °C", text(main, R.id.tempTextView));
        assertTrue(app.getSharedPreferences("BC_BELRIVAN", 0).getBoolean("Celcius", false));
    }

    @Test
    public void infoDialogsShowTextsAndCloseOnTap() {
        app.sendStickyBroadcast(charging());
        MainActivity main = start();
        // Each tappable readout opens its own dialog; the three arrays line up by index.
        int[] views = {R.id.capacityTextView, R.id.voltageTextView, R.id.batteryTypeTextView, R.id.batteryStatusView};
        String[] headers = {"Battery capacity", "Battery Voltage", "Battery Technology", "Battery Condition"};
        // The first body text uses 750 of 1000 mAh, the 75% charge; bodies are checked by prefix
        // only.
        String[] texts = {"Remaining 750 mah out of 1000 mah.", "Current voltage is 4200 mV.",
                "Your battery technology is Li-ion", "Your battery condition is Good."};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView header = dialog.findViewById(R.id.textView12);
            TextView info = dialog.findViewById(R.id.textView13);
            assertEquals(headers[i], header.getText().toString());
            assertTrue(info.getText().toString().startsWith(texts[i]));
            (i % 2 == 0 ? info : header).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void systemScreensOpenOrToast() {
        MainActivity main = start();
        main.findViewById(R.id.batteryDrain).performClick();
        // By default every intent is started, so both settings screens open.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.saver).performClick();
        assertEquals("android.settings.BATTERY_SAVER_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        // From here unresolved intents throw ActivityNotFoundException, which the activity turns
        // into toasts with nothing started.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.batteryDrain).performClick();
        assertEquals("Unable to fetch battery usage in your phone", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.saver).performClick();
        assertEquals("Unable to open battery saver in your phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void menuItemsOpenTheirTargets() {
        MainActivity main = start();
        // A PopupMenu supplies a real Menu for the options menu to inflate into, with no action
        // bar needed.
        Menu menu = new PopupMenu(main, null).getMenu();
        assertTrue(main.onCreateOptionsMenu(menu));
        assertEquals(6, menu.size());
        ShadowActivity shadow = shadowOf(main);

        shadow.clickMenuItem(R.id.privacyPolicy);
        assertEquals("https://appmaker.example/battery-cooler-privacy-policy/", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.info);
        assertEquals("https://www.appmaker.example", shadow.getNextStartedActivity().getDataString());

        shadow.clickMenuItem(R.id.reportIssue);
        // Report issue wraps a mail intent in a chooser.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@appmaker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadow.clickMenuItem(R.id.settings);
        // Settings opens for result with anim1 as its enter animation.
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(R.anim.anim1, settings.options.getInt("android:activity.animEnterRes"));

        shadow.clickMenuItem(R.id.share);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

        shadow.clickMenuItem(R.id.rate);
        // While every intent is accepted, rating goes to the market URI first.
        assertEquals("market://details?id=" + app.getPackageName(), shadow.getNextStartedActivity().getDataString());
        // with no store app, the web page
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Only the added browser resolves http, so the market URI cannot be opened and rating
        // falls back to the web details page.
        shadowOf(app).checkActivities(true);
        shadow.clickMenuItem(R.id.rate);
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadow.getNextStartedActivity().getDataString());
    }
}
