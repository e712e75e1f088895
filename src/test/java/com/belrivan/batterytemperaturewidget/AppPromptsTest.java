/*
 * Drives the launch-time rate and share prompts of MainActivity, starting each test from empty
 * preferences. Every launch builds a fresh MainActivity. The test reads back the dialog it showed,
 * taps one of its three buttons, and checks both the started intent and the flags the prompts keep
 * in their preferences file. The rate prompt appears from the third launch. The share prompt
 * counts launches only once the rate prompt is finished for good, and it needs both enough
 * launches and an old enough first-launch date.
 */
package com.belrivan.batterytemperaturewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppPromptsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file where both prompts keep their counters, dates and dontshowagain flags; writing here
     * steers what the next launch shows.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("belrivan_bc_apprater", 0);

    /** Launches MainActivity and returns the prompt it shows, or null. */
    private Dialog launch() {
        // Counting dialogs before the launch stops a prompt from an earlier launch being mistaken
        // for a new one, so only a fresh dialog is returned.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Every button must dismiss the prompt, whatever else it does.
        assertFalse(dialog.isShowing());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void ratePromptFromThirdLaunchLeadsToStoreOrReport() {
        // Launches one and two count toward the prompt without showing it.
        assertNull(launch());
        assertNull(launch());
        Dialog rater = launch();
        assertTrue(rater.isShowing());
        assertEquals("Enjoying the app? Rate us", ((TextView) rater.findViewById(R.id.textView7)).getText().toString());
        // textView10 defers: the prompt closes but stays enabled, so the fourth launch shows it
        // again.
        tap(rater, R.id.textView10);
        assertFalse(prefs.getBoolean("dontshowagain", false));

        rater = launch();
        RatingBar stars = rater.findViewById(R.id.ratingBar);
        TextView rate = rater.findViewById(R.id.textView9);
        // The button label follows the stars, reading Report issue at two and Rate at four.
        stars.setRating(2);
        assertEquals("Report issue", rate.getText().toString());
        stars.setRating(4);
        assertEquals("Rate", rate.getText().toString());
        // Three stars still counts as a complaint, so the tap opens a chooser wrapping the issue
        // mail rather than the store, and disables the prompt.
        stars.setRating(3);
        tap(rater, R.id.textView9);
        Intent chooser = nextStarted();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I have issue with battery cooler app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertNull(launch());

        // no star chosen goes to the store
        prefs.edit().putBoolean("dontshowagain", false).commit();
        // Clearing the flag is enough to bring the prompt back, since the launch count is already
        // past three; with the bar left at zero the same button opens the store's market URI.
        tap(launch(), R.id.textView9);
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));

        prefs.edit().putBoolean("dontshowagain", false).commit();
        // textView8 declines: nothing is started, yet the prompt is disabled just as after rating.
        tap(launch(), R.id.textView8);
        assertNull(nextStarted());
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }

    @Test
    public void sharePromptAfterRatingEndsOnSixthLaunchADayOn() {
        // A first-launch date a day old meets the waiting period, leaving only the launch count to
        // reach.
        long dayAgo = System.currentTimeMillis() - Duration.ofDays(1).toMillis();
        // dontshowagain set to true marks the rate prompt as done, which the share prompt waits
        // for.
        prefs.edit().putBoolean("dontshowagain", true).putLong("date_firstlaunch_share", dayAgo).commit();
        for (int i = 1; i <= 5; i++) {
            assertNull(launch());
        }
        // The sixth counted launch shows the share prompt, which is recognised by its textView11.
        Dialog share = launch();
        assertNotNull(share.findViewById(R.id.textView11));
        tap(share, R.id.textView10);
        assertFalse(prefs.getBoolean("dontshowagain_share", false));

        // The share button sends an ACTION_SEND whose text ends in the app's store details link,
        // then disables the prompt.
        tap(launch(), R.id.textView9);
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        assertTrue(prefs.getBoolean("dontshowagain_share", false));
        assertNull(launch());

        prefs.edit().putBoolean("dontshowagain_share", false).commit();
        tap(launch(), R.id.textView8);
        assertNull(nextStarted());
        assertTrue(prefs.getBoolean("dontshowagain_share", false));

        // counted from a first launch today, the sixth launch is too soon
        prefs.edit().remove("dontshowagain_share").remove("launch_count_share").remove("date_firstlaunch_share").commit();
        for (int i = 1; i <= 6; i++) {
            assertNull(launch());
        }
    }

    @Test
    public void shareIsNotCountedWhileRatePromptRuns() {
        for (int i = 1; i <= 2; i++) {
            launch();
        }
        // Two launches while the rate prompt is still pending leave the share counter untouched,
        // so share counting cannot run ahead of it.
        assertEquals(0, prefs.getLong("launch_count_share", 0));
    }
}
