/*
 * Covers the battery protection screens: the one-time demo, ProtectActivity's live session, and
 * how that session ends. MainActivity's protection button opens the demo while show_demo allows
 * it, and the demo clears that flag, so later taps open ProtectActivity. ProtectActivity takes
 * readings from battery broadcasts, adds the level to its graph every 30 seconds and speaks
 * alerts. A session opened by the power receiver ends on unplugging and stops all of that, while
 * an on-demand session keeps running. Listeners and sampling must not multiply across resumes and
 * must stop once the activity is destroyed.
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

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock, running timed samples and delivering queued broadcasts
     * that fall within the duration.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Checks that an explicit intent names the given activity class.
     */
    private static void assertStarts(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void protectionEntryShowsDemoOnceThenProtection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.protection).performClick();
        Intent demo = shadowOf(main).getNextStartedActivity();
        assertStarts(DemoProtectionActivity.class, demo);
        // Merely creating the demo clears show_demo, so the next tap skips it.
        Robolectric.buildActivity(DemoProtectionActivity.class, demo).setup();
        assertFalse(app.getSharedPreferences("BC_BELRIVAN", 0).getBoolean("show_demo", true));

        main.findViewById(R.id.protection).performClick();
        ShadowActivity.IntentForResult protect = shadowOf(main).getNextStartedActivityForResult();
        assertStarts(ProtectActivity.class, protect.intent);
        // ProtectActivity replaces the task and opens for result with anim1 as its enter
        // animation.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, protect.intent.getFlags());
        assertEquals(R.anim.anim1, protect.options.getInt("android:activity.animEnterRes"));
    }

    @Test
    public void demoSpeaksWarningsOnceReadyAndMovesOn() {
        DemoProtectionActivity demo = Robolectric.buildActivity(DemoProtectionActivity.class).setup().get();
        int[] buttons = {R.id.temp, R.id.fullcharge, R.id.highvoltage};
        for (int id : buttons) {
            // The warning buttons start disabled until speech is ready.
            assertFalse(demo.findViewById(id).isEnabled());
        }
        ShadowTextToSpeech tts = shadowOf(demo.tts);
        // Calling the init listener with SUCCESS enables all three buttons.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int id : buttons) {
            Button button = demo.findViewById(id);
            assertTrue(button.isEnabled());
            button.performClick();
        }
        // Each button speaks its own warning, in tap order: temperature, full, voltage.
        assertEquals(Arrays.asList("High battery temperature.Please disconnect charger.",
                "Battery is full.Please disconnect charger.", "High voltage.Please disconnect charger."),
                tts.getSpokenTextList());

        demo.findViewById(R.id.skip).performClick();
        // Skip finishes the demo and opens ProtectActivity in a fresh task.
        assertTrue(demo.isFinishing());
        Intent skip = shadowOf(demo).getNextStartedActivity();
        assertStarts(ProtectActivity.class, skip);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, skip.getFlags());

        DemoProtectionActivity back = Robolectric.buildActivity(DemoProtectionActivity.class).setup().get();
        // Back does the same as skip.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertStarts(ProtectActivity.class, shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void onDemandSessionShowsReadingsChargeAndGraph() {
        app.sendStickyBroadcast(charging());
        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class).setup().get();

        assertEquals("On Demand Protection", text(protect, R.id.textView5));
        // The blinking alpha animation marks a session that is still running.
        assertTrue(protect.findViewById(R.id.textView4).getAnimation() instanceof AlphaAnimation);
        assertEquals("75%", text(protect, R.id.chargingTextView));
        assertEquals("39.1\u00b0C", text(protect, R.id.tempTextView));
        assertEquals("4200 mV", text(protect, R.id.voltageTextView));
        // The session range both starts and ends at the sticky 75% reading.
        assertTrue(text(protect, R.id.chargingDetails).contains("Charging session -   75 - 75%"));

        broadcast(battery(80, 100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 391, 4200));
        // 5 points of PowerProfile's 1000 mAh
        assertTrue(text(protect, R.id.chargingDetails).endsWith("Charging session -   75 - 80%\n\n50 mah filled with this session"));
        // The graph fills only from its 30-second sampler; 30 s later it holds the current 80%.
        assertTrue(protect.graph.YValues.isEmpty());
        idle(Duration.ofSeconds(30));
        assertEquals(Arrays.asList(80), protect.graph.YValues);

        // Charging with status full at 100%, 40.0 °C and 4700 mV together speak all three alerts
        // with the unplug advice.
        broadcast(battery(100, 100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL, 400, 4700));
        assertEquals(Arrays.asList("Battery is full.Please disconnect charger.",
                "High battery temperature.Please disconnect charger", "High voltage.Please disconnect charger"),
                shadowOf(protect.tts).getSpokenTextList());

        // Unplugged, an on-demand session keeps its title and only reports Not Charging, while the
        // alerts drop the unplug advice.
        broadcast(battery(90, 100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, 400, 4700));
        assertEquals("Not Charging..", text(protect, R.id.chargingDetails));
        assertEquals("On Demand Protection", text(protect, R.id.textView5));
        assertEquals(Arrays.asList("High battery temperature", "High voltage"),
                shadowOf(protect.tts).getSpokenTextList().subList(3, 5));
        idle(Duration.ofSeconds(30));
        // The second sample takes the latest 90%, one value per 30 s.
        assertEquals(Arrays.asList(80, 90), protect.graph.YValues);

        protect.findViewById(R.id.close).performClick();
        assertTrue(protect.isFinishing());
    }

    @Test
    public void sessionFromReceiverEndsWhenPowerDisconnects() {
        // Fahrenheit is set before launch; this screen prints the unit with no space, as in
        // 102.4°F.
        app.getSharedPreferences("BC_BELRIVAN", 0).edit().putBoolean("Celcius", false).commit();
        app.sendStickyBroadcast(charging());
        // From_reciever marks the session as started by connecting power, which makes unplugging
        // end it.
        Intent fromReceiver = new Intent(app, ProtectActivity.class).putExtra("From_reciever", true);
        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class, fromReceiver).setup().get();
        assertEquals("Power Connected", text(protect, R.id.textView5));
        assertEquals("102.4\u00B0F", text(protect, R.id.tempTextView));

        // Still 75%, but unplugged, which ends this session.
        broadcast(battery(150, 200, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, 391, 4200));
        assertEquals("Power Disconnected", text(protect, R.id.textView5));
        assertEquals("Session Summary", text(protect, R.id.textView4));
        assertNull(protect.findViewById(R.id.textView4).getAnimation());
        // Ending the session stops the blink and shuts speech down.
        assertTrue(shadowOf(protect.tts).isShutdown());

        // After the session a 60% charging reading (120 of 200) no longer changes the display, and
        // two minutes pass without any graph sample.
        broadcast(battery(120, 200, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 300, 4200));
        assertEquals("75%", text(protect, R.id.chargingTextView));
        idle(Duration.ofMinutes(2));
        assertTrue(protect.graph.YValues.isEmpty());
    }

    @Test
    public void resumingAgainKeepsOneListenerAndSamplerUntilDestroy() {
        app.sendStickyBroadcast(charging());
        ActivityController<ProtectActivity> controller = Robolectric.buildActivity(ProtectActivity.class).setup();
        controller.pause().resume();
        // A pause and resume still leaves a single battery receiver.
        assertEquals(1, listening(ProtectActivity.BatteryReceiver.class));

        // After destroy, a minute of clock time adds no samples, so the sampler must be stopped as
        // the activity goes down.
        controller.pause().stop().destroy();
        idle(Duration.ofMinutes(1));
        assertTrue(controller.get().graph.YValues.isEmpty());
    }
}
