/*
 * Launches the app the way the home screen would and follows the splash screen's hand-off: it must
 * start the main screen with a custom enter and exit animation, finish itself, and leave a main
 * screen that shows its temperature text.
 */
package com.belrivan.batterytemperaturewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensMainActivityWithTransitionAndFinishes() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher entry must resolve to the splash screen, not to the main screen.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
        // ActivityOptions keeps a custom animation's resources under these keys.
        assertEquals(R.anim.anim1, next.options.getInt("android:activity.animEnterRes"));
        assertEquals(R.anim.anim2, next.options.getInt("android:activity.animExitRes"));
        assertTrue(splash.isFinishing());

        // Building the main screen from the very intent the splash sent checks the hand-off end to
        // end.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.intent).setup().get();
        assertTrue(main.findViewById(R.id.tempTextView).isShown());
        System.out.println("Started " + main.getLocalClassName() + " from " + splash.getLocalClassName());
    }
}
