/*
 * Follows the cool-down flow from MainActivity's button through CoolDownActivity's walk over the
 * installed apps. Fake packages are installed with icons whose colour equals their uid, so the
 * icon on screen at each step identifies the app just killed. With animation frames tied to the
 * paused clock, the test advances 50 ms at a time and collects each newly killed background
 * package. It then checks the finished screen and that back closes it.
 */
package com.belrivan.batterytemperaturewidget;

import static com.belrivan.batterytemperaturewidget.Batteries.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CoolDownActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each package gets a ColorDrawable icon coloured with its own uid, such as 10101, so the loop
     * below can match the shown icon to the killed package.
     */
    private void install(String name, int flags, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(name, new ColorDrawable(uid));
    }

    @Test
    public void coolDownKillsOtherUserAppsAndEndsDone() throws Exception {
        install("com.example.game", 0, 10101);
        install("com.example.mail", 0, 10102);
        // A system-flagged app that the walk must leave alone.
        install("com.android.phone", ApplicationInfo.FLAG_SYSTEM, 1001);
        // frames wait for the clock, so the walk goes one 50 ms step at a time
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.coolDown).performClick();
        // The screen opens for result with anim2 as its exit animation, read from the options
        // bundle.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CoolDownActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(R.anim.anim2, open.options.getInt("android:activity.animExitRes"));

        CoolDownActivity coolDown = Robolectric.buildActivity(CoolDownActivity.class, open.intent).setup().get();
        ImageView spinner = coolDown.findViewById(R.id.imageView);
        assertEquals("Hibernating apps...", text(coolDown, R.id.appname));
        assertEquals("Cooling down..", text(coolDown, R.id.textView6));
        assertNotNull(spinner.getAnimation());

        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> killed = new HashSet<>();
        int apps = app.getPackageManager().getInstalledApplications(0).size();
        // The installed-app count bounds the steps, one per app, which gives the walk room to
        // reach every package.
        for (int step = 0; step < apps; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String last = shadowOf(activityManager).getBackgroundPackage();
            // killed.add returns false for a package already seen, so each icon is checked only on
            // the step where that package first appears.
            if (last != null && killed.add(last)) {
                ImageView icon = coolDown.findViewById(R.id.app_icons);
                assertEquals(app.getPackageManager().getApplicationInfo(last, 0).uid, ((ColorDrawable) icon.getDrawable()).getColor());
            }
        }
        // Exactly the two user apps are killed, and the system app is skipped.
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.mail")), killed);
        // The game's uid 10101 also reached a process kill, while the system app's 1001 did not.
        assertTrue(ShadowProcess.wasKilled(10101));
        assertFalse(ShadowProcess.wasKilled(1001));

        // After the walk the screen switches to its finished state: the done icon, the completed
        // graphic, and the spinner's animation removed.
        assertEquals("Killed background running processes", text(coolDown, R.id.appname));
        assertEquals("Cooled down", text(coolDown, R.id.textView6));
        ImageView icon = coolDown.findViewById(R.id.app_icons);
        assertEquals(R.drawable.done, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.coolergraphicscompleted, shadowOf(spinner.getDrawable()).getCreatedFromResId());
        assertNull(spinner.getAnimation());

        coolDown.onBackPressed();
        assertTrue(coolDown.isFinishing());
    }
}
