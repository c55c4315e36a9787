/*
 * Drives one Robolectric test through the whole app, with Device handling install state,
 * permissions, services, overlays and screenshots. start loads an intent's component class by
 * name, builds that activity and idles it; launcherIntent looks up the manifest's launcher entry;
 * settle alternates real sleeps with main-looper time so work done on other threads can post back.
 * The settings activity from the second launch stays alive to the end, because its theme rows are
 * clicked between unlocks so that each later screen-off shows the next theme.
 */
package com.fendarex.lockscreen12;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.service.KeyguardService;
import com.fendarex.lockscreen12.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does and saves screenshots under target/screenshots: the launcher
 * activity from the manifest (launcher.png, the permission list), the settings it opens once all is
 * granted (settings.png), and the lock screen KeyguardService shows when the screen turns off, with
 * two notifications posted to NotificationService (lock.png, then lock-ios12x.png, lock-phone8.png
 * and lock-phonex.png for the three themes). Kept out of the normal test run; run it with
 * mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Order matches the theme rows in settings: entry i is clicked at adapter position 1 + i, and
     * its name becomes the screenshot "lock-" + THEMES[i].
     */
    private static final String[] THEMES = {"ios12x", "phone8", "phonex"};

    /** Starts the activity an intent names, as the system does after resolving it. */
    private static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component, and asSubclass throws unless that class
        // extends Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // before the looper is idled.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Device.idle();
        return activity;
    }

    /**
     * Lets a second pass on the main thread (frames, so views get their window size) while Glide's
     * background loads (wallpapers, icons) finish and post their results.
     */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms give about one second of wall time and one second of main-looper
        // time.
        for (int i = 0; i < 20; i++) {
            // The real sleep lets background threads run, while idleFor only advances the paused
            // main looper and runs what they posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Device.app().getPackageName());
        // Takes the first match and throws if the package declares no launcher activity.
        ActivityInfo info = Device.app().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        // NEW_TASK is added because a launch from the home screen carries it.
        return intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void start() throws Exception {
        // With nothing granted, the first launch shows the permission list.
        Device.freshInstall();
        Activity launcher = start(launcherIntent());
        Device.screenshot(launcher.getWindow().getDecorView(), "launcher");

        // Once everything is granted, the same launch goes on to the settings activity, whose
        // recorded intent is then built the way the system would build it.
        Device.grantAll();
        launcher = start(launcherIntent());
        Activity settings = start(shadowOf(launcher).getNextStartedActivity());
        Device.screenshot(settings.getWindow().getDecorView(), "settings");

        // the phone already has the two apps whose notifications arrive below
        Device.install("com.example.mail");
        Device.install("com.example.chat");
        // The broadcast is sticky, so a receiver registered later by the keyguard still reads it:
        // level 80 of scale 100 shows as 80%.
        Device.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Device.startKeyguard();
        NotificationService listener = Device.startNotificationListener();
        // The two notifications are posted 5 minutes and 1 minute before now, with ids 1 and 2.
        long now = System.currentTimeMillis();
        Device.post(listener, "com.example.mail", 1, "Anna", "Lunch at noon tomorrow?", now - 5 * 60000);
        Device.post(listener, "com.example.chat", 2, "Ben", "The train is running ten minutes late.", now - 60000);
        Device.screenOff();
        settle();
        Device.screenshot(Device.overlay(), "lock");

        RecyclerView rows = settings.findViewById(R.id.settings_recyclerView);
        for (int i = 0; i < THEMES.length; i++) {
            // Dismisses the current lock screen so that the next screen-off shows it again with
            // the newly clicked theme.
            KeyguardService.sendUnlockBroadcast(Device.app());
            Device.idle();
            // the theme rows follow the "Theme" header
            rows.findViewHolderForAdapterPosition(1 + i).itemView.performClick();
            Device.screenOff();
            settle();
            Device.screenshot(Device.overlay(), "lock-" + THEMES[i]);
        }
    }
}
