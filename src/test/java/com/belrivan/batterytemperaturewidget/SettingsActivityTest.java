/*
 * Drives the settings screen under a French locale: each check box, seek bar and button is used,
 * the stored preference and speech-engine state are checked, and a second launch confirms the
 * screen reads back what was stored. Activities in one test share the same preference file, so a
 * reopened screen sees values written earlier in that test.
 */
package com.belrivan.batterytemperaturewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This file name and private mode must match what the activity writes, or every read here
     * would return only its default.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BC_BELRIVAN", 0);

    private SettingsActivity start() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The shadow engine only stores its init listener, so the test fires it with SUCCESS to
        // run the activity's voice setup before any check.
        shadowOf(settings.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return settings;
    }

    @Test
    public void controlsShowAndStorePreferencesAndPreviewSpeech() {
        SettingsActivity settings = start();
        int[] checks = {R.id.open_protection_check, R.id.notification, R.id.speak_battery_details};
        String[] keys = {"openProtectionCheck", "showTempNotification", "speakBatteryDetails"};
        for (int i = 0; i < checks.length; i++) {
            CompoundButton check = settings.findViewById(checks[i]);
            assertTrue(check.isChecked());
            check.performClick();
            // Reading with a default of true shows that false was actually written, not merely
            // absent.
            assertFalse(prefs.getBoolean(keys[i], true));
        }
        assertEquals("You still can open protection through notification", ShadowToast.getTextOfLatestToast());

        ShadowTextToSpeech tts = shadowOf(settings.tts);
        SeekBar pitch = settings.findViewById(R.id.pitchBar);
        SeekBar speed = settings.findViewById(R.id.speedBar);
        assertEquals(50, pitch.getProgress());
        assertEquals(50, speed.getProgress());
        pitch.setProgress(75);
        speed.setProgress(25);
        assertEquals(75, prefs.getInt("pitchBar", 0));
        assertEquals(25, prefs.getInt("speedBar", 0));
        Bundle params = ReflectionHelpers.getField(settings.tts, "mParams");
        // The engine bundle holds twice each bar's progress: pitch 75 gives 150 and speed 25 gives
        // 50.
        assertEquals(150, params.getInt("pitch"));
        assertEquals(50, params.getInt("rate"));
        // Two utterances have been spoken by this point, the latest being the sample phrase.
        assertEquals(2, tts.getSpokenTextList().size());
        assertEquals("This is how I will speak", tts.getLastSpokenText());

        settings.findViewById(R.id.displaySettings).performClick();
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        // From here Robolectric fails any start whose intent no registered activity resolves, so
        // the same click takes the error path and shows a toast.
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.displaySettings).performClick();
        assertEquals("Unable to featch display settings in your phone", ShadowToast.getTextOfLatestToast());

        SettingsActivity reopened = start();
        // A fresh activity loads the stored values back into its controls.
        assertFalse(((CheckBox) reopened.findViewById(R.id.notification)).isChecked());
        assertEquals(75, ((SeekBar) reopened.findViewById(R.id.pitchBar)).getProgress());
    }

    @Test
    public void accentToggleAndPreviewAgree() {
        SettingsActivity settings = start();
        ToggleButton toggle = settings.findViewById(R.id.toggleButton);
        // With no stored "locale" flag the toggle is off and the accent follows the configured
        // French locale.
        assertFalse(toggle.isChecked());
        assertEquals("Accent set as " + Locale.FRANCE.getDisplayLanguage() + " (" + Locale.FRANCE.getDisplayCountry() + ")",
                toggle.getText().toString());
        assertEquals(Locale.FRANCE, shadowOf(settings.tts).getCurrentLanguage());

        toggle.performClick();
        // Turning the toggle on stores true and moves both the label and the engine to US English.
        assertTrue(prefs.getBoolean("locale", false));
        assertEquals("Accent set as English (US)", toggle.getText().toString());
        assertEquals(Locale.US, shadowOf(settings.tts).getCurrentLanguage());

        SettingsActivity reopened = start();
        assertTrue(((ToggleButton) reopened.findViewById(R.id.toggleButton)).isChecked());
        assertEquals(Locale.US, shadowOf(reopened.tts).getCurrentLanguage());

        ((ToggleButton) reopened.findViewById(R.id.toggleButton)).performClick();
        // Turning it off again returns the engine to the device locale, France here.
        assertEquals(Locale.FRANCE, shadowOf(reopened.tts).getCurrentLanguage());
    }
}
