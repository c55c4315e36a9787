/*
 * Drives the theme-0 lock page on a Robolectric device with native graphics. Each test saves
 * preferences first, builds the lock with lock(), then drags and taps on the overlay view and
 * checks views, started activities and broadcasts. The static helpers are reused by
 * NotificationListTest, so their behaviour matters beyond this class. Settings changed while
 * locked take effect only after a tick, or after an unlock followed by another screen-off. The
 * default time zone is process-wide, so it is put back after every test.
 */
package com.fendarex.lockscreen12.controlcenter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemePreferences;
import com.fendarex.lockscreen12.model.WallpaperItem;
import com.fendarex.lockscreen12.util.DateText;
import com.fendarex.lockscreen12.util.SystemControls;
import com.zalvabex.uielements.ios12.PassCodeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.TimeZone;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The "iOS 12 X" theme (IosLockPage, theme 0) on the lock overlay, with the screen turned off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IosLockPageTest {

    /**
     * Captured at construction so restoreZone can undo the shift made by the clock test;
     * TimeZone.setDefault is process-wide and would otherwise leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The overlay root returned by lock(). Every lookup and gesture goes through it, and its
     * visibility, VISIBLE or INVISIBLE, is how a test tells locked from unlocked.
     */
    private View lock;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Saves settings as the settings screen does. */
    public static void settings(Consumer<SettingPreferences> change) {
        // Loads the whole saved object and writes it back whole, so fields the lambda leaves alone
        // keep their stored values.
        SettingPreferences p = SettingDao.loadPreferences(Device.app());
        // Forced on every call, so a test that only changes the clock format still ends up on
        // theme 0.
        p.setUsingThemeIndex(0);
        change.accept(p);
        SettingDao.savePreferences(Device.app(), p);
    }

    /** A phone with a dialer, camera, clock and settings; the lock service started and the screen turned off. */
    public static View lock() {
        // These actions must resolve to an installed activity, because later dial, camera and
        // timer checks compare launched() against them.
        for (String action : new String[]{Intent.ACTION_DIAL, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
                AlarmClock.ACTION_SET_TIMER}) {
            Device.installActivity(action);
        }
        Device.grantAll();
        // The keyguard starts before the screen goes off. The overlay is fetched only after
        // screenOff, since the tests expect the lock to be up at that point.
        Device.startKeyguard();
        Device.screenOff();
        return Device.overlay();
    }

    static void swipeUp(View lock) {
        // A vertical drag on the centre line, from 10 px above the bottom edge up to half the
        // height. For a 1080 x 1920 view that is x 540, y 1910 to 960.
        Device.drag(lock, lock.getWidth() / 2f, lock.getHeight() - 10, lock.getWidth() / 2f, lock.getHeight() / 2f);
    }

    static void typeCode(View lock, String code) {
        GridView keypad = lock.findViewById(R.id.ios12x_lock_passCode_gridView);
        for (char digit : code.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                PassCodeView key = keypad.getChildAt(i).findViewById(R.id.ios12_passCode_item_passCodeView);
                // digit - '0' turns the char into its number, so '4' matches the key whose value
                // is 4. Keys that are not visible are skipped even when their value matches.
                if (key.getNumberValue() == digit - '0' && key.getVisibility() == View.VISIBLE) {
                    Device.tap(lock, key);
                }
            }
        }
    }

    static String text(View lock, int id) {
        // An absent id or a non-TextView fails the test right here, with a NullPointerException or
        // a ClassCastException.
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    static int shown(View lock, int id) {
        return lock.findViewById(id).getVisibility();
    }

    /** The other app the lock screen launched last (not its own DimActivity), or null. */
    static Intent launched() {
        Intent intent;
        Intent last = null;
        // Drains every queued start, so the next call sees only activities started after this one.
        // Tests call it with the result ignored for exactly that reset.
        while ((intent = shadowOf(Device.app()).getNextStartedActivity()) != null) {
            // Intents with an explicit component are skipped and the previous implicit one is
            // kept. A launch by action or package is found even if an explicit start is dequeued
            // after it.
            last = intent.getComponent() == null ? intent : last;
        }
        return last;
    }

    /** Waits for the wallpaper view to show the asset (compared at a corner pixel). */
    private static void assertWallpaper(View lock, String asset) throws Exception {
        // Only this one pixel is compared, so two assets with the same colour at (2, 2) would not
        // be told apart.
        int expected = BitmapFactory.decodeStream(Device.app().getAssets().open(asset)).getPixel(2, 2);
        View view = lock.findViewById(R.id.ios12x_lock_wallpaperImageView);
        // Bitmap.createBitmap throws for a zero width or height, so the wallpaper view must
        // already be laid out.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Device.await(() -> {
            // Redraws into the same bitmap on each poll, so a wallpaper that loads asynchronously
            // is seen once it arrives.
            view.draw(new Canvas(shown));
            return shown.getPixel(2, 2) == expected;
        });
        // Checked again after the wait, so a timeout still fails with both colours in the message.
        assertEquals(expected, shown.getPixel(2, 2));
    }

    @Test
    public void clockFollowsTheTwentyFourHourSettingOnTicksAndHintAndWallpaperAreTheSavedOnesElseTheDefaults() throws Exception {
        // A zone where it is now 3 pm, so that the 12 h and 24 h clocks differ.
        int offset = (int) ((15 - System.currentTimeMillis() / 3600000 % 24 + 24) % 24);
        // offset is the hour shift that makes local time 15:00. At UTC hour 20 it is (15 - 20 +
        // 24) % 24 = 19; that is above 14, so it becomes -5, giving "GMT-05:00". At UTC hour 2 it
        // is 13, giving "GMT+13:00". The fold keeps every offset between -9 and +14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
        // The 12-hour format is saved before the lock is built, so the first draw must already use
        // it.
        settings(p -> p.setTwentyFourFormat(false));
        lock = lock();
        // Expected strings are formatted after the lock is up, using the same default zone set
        // above.
        DateText now = new DateText(Device.app());
        assertEquals(now.getTime12h(), text(lock, R.id.ios12x_lock_home_time_textView));
        assertEquals(now.getFullDate(), text(lock, R.id.ios12x_lock_home_date_textView));

        settings(p -> p.setTwentyFourFormat(true));
        // Saving the setting alone is not expected to redraw the clock. The tick broadcast makes
        // the page re-read the format, and idle runs the receiver on the main looper.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Device.idle();
        assertEquals(now.getTime24h(), text(lock, R.id.ios12x_lock_home_time_textView));

        // With no slide text saved, the hint falls back to the app's swipe-to-unlock string.
        assertEquals(Device.app().getString(R.string.ios11x_lock_swipe_unlock), text(lock, R.id.ios12x_lock_indicator_swipe_to_unlock_textView));
        // With no wallpaper saved, the first file listed under the wps asset folder is expected as
        // the default.
        assertWallpaper(lock, "wps/" + Device.app().getAssets().list("wps")[0]);

        // Snapshot taken while locked. After unlocking and locking again the set must match,
        // showing that a re-lock adds no second clock receiver.
        String listening = Device.listeners(Intent.ACTION_TIME_TICK);
        swipeUp(lock);
        // Both are saved while unlocked and are only expected to show when the page comes back on
        // the next screen-off.
        SettingDao.saveSlideText(Device.app(), new SettingThemePreferences(0, "Slide me"));
        SettingDao.saveWallpaper(Device.app(), new WallpaperItem("wps/wallpaper_2.png", System.currentTimeMillis()));
        Device.screenOff();
        // the page's clock receiver and settings observer went with the unlock
        assertEquals(listening, Device.listeners(Intent.ACTION_TIME_TICK));
        assertEquals("Slide me", text(lock, R.id.ios12x_lock_indicator_swipe_to_unlock_textView));
        assertWallpaper(lock, "wps/wallpaper_2.png");
    }

    @Test
    public void swipingUpUnlocksWithoutPasscode() {
        lock = lock();
        assertEquals(View.VISIBLE, lock.getVisibility());
        swipeUp(lock);
        // Unlocking hides the overlay as INVISIBLE rather than GONE, which every unlock check in
        // these tests relies on.
        assertEquals(View.INVISIBLE, lock.getVisibility());
    }

    @Test
    public void passcodeKeypadCancelsShakesOnAWrongCodeUnlocksOnTheRightOneAndDialsEmergency() throws Exception {
        settings(p -> {
            p.setPassCodeValues("1234");
            p.setPassCodeEnabled(true);
        });
        lock = lock();
        swipeUp(lock);
        assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_lock_pass_code));
        Device.screenshot(lock, "ios12x-keypad");
        // Tapping the handle cancels entry: the keypad hides and the home page returns without
        // unlocking.
        Device.tap(lock, lock.findViewById(R.id.ios12x_lock_passCode_handle_textView));
        assertEquals(View.INVISIBLE, shown(lock, R.id.ios12x_lock_pass_code));
        assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_lock_home));

        swipeUp(lock);
        typeCode(lock, "1235");
        // A wrong code starts an animation on the lock icon, which the shadow records before any
        // frame has run.
        assertFalse(shadowOf((View) lock.findViewById(R.id.ios12x_lock_passCode_lock_imageView)).getAnimations().isEmpty());
        // 500 ms of frames let the animation finish, after which the try-again hint is expected.
        Device.frames(lock, 500);
        assertEquals(Device.app().getString(R.string.lock_passcode_hint_try_again), text(lock, R.id.ios12x_lock_passCode_hint_textView));
        assertEquals(View.VISIBLE, lock.getVisibility());
        typeCode(lock, "1234");
        // The right code unlocks only after 400 ms of frames, so the visibility check must come
        // after them.
        Device.frames(lock, 400);
        assertEquals(View.INVISIBLE, lock.getVisibility());

        Device.screenOff();
        swipeUp(lock);
        Device.tap(lock, lock.findViewById(R.id.ios12x_lock_passCode_emergency_textView));
        assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_lock_alter_window));
        // Clears earlier starts, so the dial check below sees only the emergency launch.
        launched();
        Device.tap(lock, lock.findViewById(R.id.ios_lock_alter_window_positive_remind_next_time_button));
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertEquals(Intent.ACTION_DIAL, launched().getAction());
    }

    @Test
    public void cameraLaunchesThroughTheAlertWindowWhichAsksUntilToldNotToAndFlashlightTogglesTheTorch() {
        lock = lock();
        // The torch checks are relative to the starting state, so the test passes whether the
        // torch began on or off.
        boolean torch = SystemControls.isTorchOn();
        Device.tap(lock, lock.findViewById(R.id.ios12x_lock_home_flashlight_button));
        assertEquals(!torch, SystemControls.isTorchOn());
        Device.tap(lock, lock.findViewById(R.id.ios12x_lock_home_flashlight_button));
        assertEquals(torch, SystemControls.isTorchOn());

        // Three passes. Remind-next-time leaves the alert enabled, so the second pass still sees
        // it. No-longer-remind turns it off. The final 0 means no alert is expected and no button
        // is tapped, so the camera must start at once.
        for (int button : new int[]{R.id.ios_lock_alter_window_positive_remind_next_time_button,
                R.id.ios_lock_alter_window_positive_no_longer_remind_button, 0}) {
            Device.screenOff();
            // Clears earlier starts, so each pass checks only its own camera launch.
            launched();
            Device.tap(lock, lock.findViewById(R.id.ios12x_lock_home_camera_button));
            assertEquals(button == 0 ? View.GONE : View.VISIBLE, shown(lock, R.id.ios12x_lock_alter_window));
            if (button != 0) {
                Device.tap(lock, lock.findViewById(button));
            }
            assertEquals(View.INVISIBLE, lock.getVisibility());
            assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, launched().getAction());
        }
    }

    private static void battery(int level, int status) {
        // Sent sticky, so a receiver registered later still gets it. With EXTRA_SCALE 100, a level
        // of 57 reads as "57%".
        Device.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        Device.idle();
    }

    @Test
    public void statusBarShowsRadiosCarrierAndBatteryState() {
        settings(p -> {
            // An empty carrier makes the bar show the default "Carrier" text.
            p.setCarrier("");
            p.setBatteryPercentage(true);
        });
        // Wi-Fi is reported connected and Bluetooth enabled before the lock is built, so both
        // icons are expected visible.
        shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        lock = lock();
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("Carrier", text(lock, R.id.ios12x_statusBar_carrier_textView));
        assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_statusBar_wifi_imageView));
        assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_statusBar_bluetooth_imageView));
        assertEquals("57%", text(lock, R.id.ios12x_statusBar_battery_percentage_textView));
        assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_statusBar_battery_percentage_textView));
        assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_statusBar_battery_charging_imageView));

        swipeUp(lock);
        // Saved while unlocked. The new carrier, the hidden percentage and the discharging state
        // must all show after the next screen-off.
        settings(p -> {
            p.setCarrier("Sky");
            p.setBatteryPercentage(false);
        });
        battery(56, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Device.screenOff();
        assertEquals("Sky", text(lock, R.id.ios12x_statusBar_carrier_textView));
        assertEquals(View.GONE, shown(lock, R.id.ios12x_statusBar_battery_percentage_textView));
        assertEquals(View.GONE, shown(lock, R.id.ios12x_statusBar_battery_charging_imageView));
    }
}
