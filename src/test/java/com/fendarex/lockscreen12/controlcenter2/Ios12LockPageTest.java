/*
 * Exercises theme 2 on the lock overlay. Setup saves the theme, starts the keyguard and installs
 * dial and camera activities. Each test then locks with lockScreen, acts through touch events on
 * the overlay, and checks views, started activities, system settings and logs. Unlike the theme-0
 * tests, settings here keep whatever theme is saved, and lockScreen also idles the looper and lays
 * the overlay out so that positions and sizes are ready. Notification rows are read from the
 * RecyclerView adapter's data as type@priority strings, so ordering can be checked without
 * drawing. The default time zone is process-wide and is restored after each test.
 */
package com.fendarex.lockscreen12.controlcenter2;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.adapter.IOS11NotificationAdapter;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.model.GraceItem;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemePreferences;
import com.fendarex.lockscreen12.service.NotificationService;
import com.fendarex.lockscreen12.util.DateText;
import com.fendarex.lockscreen12.util.NotificationHelper;
import com.zalvabex.uielements.ios12.PassCodeView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "phone X" theme (Ios12LockPage, theme 2) on the lock overlay, with the screen turned off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Ios12LockPageTest {

    /**
     * Package that posts every notification here; its rows are expected to show the app name
     * "Mail".
     */
    private static final String MAIL = "com.example.mail";
    /**
     * One day in milliseconds, 86,400,000; mails posted a day back end up under the yesterday
     * header once seen.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Fetched once at construction and used for settings, broadcasts and lookups throughout.
     */
    private final Application app = Device.app();
    private final TimeZone zone = TimeZone.getDefault();
    private View lock;

    @Before
    public void savePhoneXTheme() {
        // Theme 2 is saved before the keyguard starts, so the first overlay is already the theme-2
        // page.
        settings(p -> p.setUsingThemeIndex(2));
        Device.grantAll();
        Device.startKeyguard();
        Device.installActivity(Intent.ACTION_DIAL);
        Device.installActivity(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Saves settings as the settings screen does. */
    private void settings(Consumer<SettingPreferences> change) {
        // Unlike the theme-0 helper, this leaves the theme index as saved, so theme 2 from setup
        // stays selected.
        SettingPreferences p = SettingDao.loadPreferences(app);
        change.accept(p);
        SettingDao.savePreferences(app, p);
    }

    private void lockScreen() {
        Device.screenOff();
        // Re-fetched after every screen-off, so the field always points at the page of the current
        // lock.
        lock = Device.overlay();
        Device.idle();
        // Layout gives views their sizes and window positions, which drags, bitmap draws and
        // findViewHolderForAdapterPosition all need.
        Device.layout(lock);
    }

    private boolean locked() {
        return lock.getVisibility() == View.VISIBLE;
    }

    private int visibility(int id) {
        return lock.findViewById(id).getVisibility();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The clock shows the time read just before or just after (a minute may turn meanwhile). */
    private void assertClock(String before, String after) {
        String shown = text(lock, R.id.ios11x_lock_home_time_textView);
        assertTrue(shown, shown.equals(before) || shown.equals(after));
    }

    private void swipeUp() {
        // Same gesture as the theme-0 swipe: along the centre line, from 10 px above the bottom up
        // to mid-height.
        Device.drag(lock, lock.getWidth() / 2f, lock.getHeight() - 10, lock.getWidth() / 2f, lock.getHeight() / 2f);
    }

    /** Presses the keys (a key takes its digit on the press), leaving the looper to the caller. */
    private void typeCode(String code) {
        GridView keypad = lock.findViewById(R.id.ios12x_lock_passCode_gridView);
        for (char digit : code.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                PassCodeView key = keypad.getChildAt(i).findViewById(R.id.ios12_passCode_item_passCodeView);
                int[] at = new int[2];
                key.getLocationInWindow(at);
                // ACTION_DOWN is 0 and ACTION_UP is 1, so a matching key gets exactly one down and
                // one up, 5 px inside its top-left corner. Any other key gets nothing. Unlike the
                // theme-0 helper, there is no visibility check.
                for (int action = MotionEvent.ACTION_DOWN; key.getNumberValue() == digit - '0' && action <= MotionEvent.ACTION_UP; action++) {
                    lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
                }
            }
        }
    }

    /** The activity the app started last (the shadow hands out the most recent first). */
    private Intent launched() {
        Intent last = shadowOf(app).getNextStartedActivity();
        // Anything else still queued is dropped, so the next call sees only starts made after this
        // one.
        shadowOf(app).clearNextStartedActivities();
        return last;
    }

    private List<String> rows() {
        RecyclerView list = lock.findViewById(R.id.ios11x_lock_home_recyclerView);
        List<String> rows = new ArrayList<>();
        for (GraceItem item : ((IOS11NotificationAdapter) list.getAdapter()).getData()) {
            // Gives, for example, "1@-1" for a row of item type 1 with priority -1. It reads the
            // adapter's data, so it reflects the model even before rows are laid out.
            rows.add(item.getItemType() + "@" + item.getPriority());
        }
        return rows;
    }

    private View row(int position) {
        RecyclerView list = lock.findViewById(R.id.ios11x_lock_home_recyclerView);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // the list must be laid out after a change before this is called.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int corner(Bitmap bitmap) {
        return bitmap.getPixel(2, 2);
    }

    private int wallpaperCorner() {
        View wallpaper = lock.findViewById(R.id.ios12x_lock_wallpaperImageView);
        // Sized from the view, so the view must already be laid out; a zero size makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(wallpaper.getWidth(), wallpaper.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the current state on each call, which lets Device.await poll until an asynchronous
        // load shows up.
        wallpaper.draw(new Canvas(bitmap));
        return corner(bitmap);
    }

    /** Posts from a player's thread, as MusicControlService does. */
    private static void post(LockEvent event) throws InterruptedException {
        // The post is made off the main thread. join ensures it has happened before Device.idle
        // runs any work it queued on the main looper.
        Thread player = new Thread(() -> EventBus.getDefault().post(event));
        player.start();
        player.join();
        Device.idle();
    }

    @Test
    public void homePageShowsClockHintWallpaperAndNotificationsNewFlatOlderByDay() throws Exception {
        // a zone where it is now 3 pm, so the 12 h and 24 h clocks differ
        int offset = (15 - (int) (System.currentTimeMillis() / 3600000 % 24) + 24) % 24;
        // Same fold as the theme-0 test: UTC hour 20 gives 19, which becomes -5, "GMT-05:00", and
        // local time 15:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
        settings(p -> p.setTwentyFourFormat(false));
        Device.install(MAIL);
        NotificationService listener = Device.startNotificationListener();
        long now = System.currentTimeMillis();
        // Both mails are a day old and a minute apart. They are posted before the first lock, so
        // on that lock they show as two flat rows.
        Device.post(listener, MAIL, 1, "Lunch?", "At noon", now - DAY);
        Device.post(listener, MAIL, 2, "Report", "Attached", now - DAY - 60000);
        DateText date = new DateText(app);
        // Read before locking, so assertClock can accept either side of a minute change.
        String before = date.getTime12h();
        lockScreen();
        assertClock(before, date.getTime12h());
        assertEquals(date.getFullDate(), text(lock, R.id.ios11x_lock_home_date_textView));
        TextView hint = lock.findViewById(R.id.ios12x_lock_indicator_swipe_to_unlock_textView);
        assertEquals(app.getString(R.string.ios11x_lock_swipe_unlock), hint.getText().toString());
        // The hint is only checked as visible after the screen turns on, hence the wait.
        Device.screenOn();
        Device.await(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Reference colour from the first asset in wps, the default when no wallpaper is saved.
        int wallpaper = corner(BitmapFactory.decodeStream(app.getAssets().open("wps/" + app.getAssets().list("wps")[0])));
        Device.await(() -> wallpaperCorner() == wallpaper);
        assertEquals(wallpaper, wallpaperCorner());
        // Before any unlock, both mails are new: two rows of type 1 with priority -1.
        assertEquals("[1@-1, 1@-1]", rows().toString());

        // Snapshot while locked. After unlocking and locking again the set must be the same, so a
        // re-lock adds no second receiver.
        String listening = Device.listeners(Intent.ACTION_TIME_TICK);

        // seen on the last lock: older, under a "Yesterday" header; posted since: new and flat
        swipeUp();
        Device.post(listener, MAIL, 3, "Hello", "How are you?", now);
        // Saved under index 2, the theme in use, and read when the next lock builds the page.
        SettingDao.saveSlideText(app, new SettingThemePreferences(2, "Open up"));
        lockScreen();
        // the page's clock receiver and settings observer went with the last unlock
        assertEquals(listening, Device.listeners(Intent.ACTION_TIME_TICK));
        // Frames run before the rows are checked, letting the list settle after the rebuild.
        Device.frames(lock, 500);
        Device.screenshot(lock, "phonex-notifications");
        assertEquals("Open up", hint.getText().toString());
        // After the unlock, the two mails count as seen. The new "Hello" stays first at priority
        // -1, followed by a type-4 header row and then the two older mails at priority 1.
        assertEquals("[1@-1, 4@1, 1@1, 1@1]", rows().toString());
        assertEquals("Mail", text(row(0), R.id.ios11_notification_item_appName_textView));
        assertEquals("Hello", text(row(0), R.id.ios11_notification_item_title_textView));
        // Row 1 is that header, labelled with the yesterday string.
        assertEquals(app.getString(R.string.ios11_notification_earlier_yesterday), text(row(1), R.id.ios11_notification_group_item_textView));

        // a tick shows the 24 h setting and rewrites the rows' times
        settings(p -> p.setTwentyFourFormat(true));
        ((TextView) row(0).findViewById(R.id.ios11_notification_item_time_textView)).setText("");
        // The row's time was blanked just above, so finding formatTimeAgo there afterwards shows
        // that the tick rewrote it.
        before = date.getTime24h();
        // One tick both applies the saved 24-hour setting to the clock and refreshes the row
        // times.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Device.idle();
        assertClock(before, date.getTime24h());
        assertEquals(NotificationHelper.formatTimeAgo(app, now), text(row(0), R.id.ios11_notification_item_time_textView));

        // swipe the older "Lunch?" open and delete it; the header's clear cancels the whole day
        View swipe = row(2).findViewById(R.id.ios11_notification_item_swipeItemLayout);
        // Drags across the swipe layout, at y 20, from 10 px inside its right edge to 10 px from
        // its left, exposing the delete action.
        Device.drag(swipe, swipe.getWidth() - 10, 20, 10, 20);
        Device.tap(lock, row(2).findViewById(R.id.ios11_notification_item_delete_textView));
        // Layout rebinds the list, so row() finds holders at the shifted positions.
        Device.layout(lock);
        assertEquals("[1@-1, 4@1, 1@1]", rows().toString());
        Device.tap(lock, row(1).findViewById(R.id.ios11_notification_group_item_clear_imageView));
        // Deleting one older mail and clearing the header's day leave only "Hello" among the
        // listener's active notifications.
        assertEquals(1, listener.getActiveNotifications().length);

        // a tap on the new card opens it and unlocks
        Device.tap(lock, row(0).findViewById(R.id.ios11_notification_item_content_cardView));
        // Opening the card starts the mail app and unlocks.
        assertEquals(MAIL, launched().getPackage());
        assertFalse(locked());
    }

    @Test
    public void swipeUpUnlocksAndWithAPasscodeTheKeypadChecksIt() throws Exception {
        // With no passcode saved, a swipe alone unlocks.
        lockScreen();
        swipeUp();
        assertFalse(locked());

        settings(p -> {
            p.setPassCodeValues("1234");
            p.setPassCodeEnabled(true);
        });
        // Locks again so the page is rebuilt with the passcode settings.
        lockScreen();
        swipeUp();
        assertEquals(View.VISIBLE, visibility(R.id.ios12x_lock_pass_code));
        Device.tap(lock, lock.findViewById(R.id.ios12x_lock_passCode_handle_textView));
        assertEquals(View.INVISIBLE, visibility(R.id.ios12x_lock_pass_code));
        // Cancelling the keypad leaves the overlay locked.
        assertTrue(locked());

        swipeUp();
        Device.tap(lock, lock.findViewById(R.id.ios12x_lock_passCode_emergency_textView));
        assertEquals(View.VISIBLE, visibility(R.id.ios12x_lock_alter_window));
        // Drops earlier starts, so the dial check sees only the emergency call.
        launched();
        Device.tap(lock, lock.findViewById(R.id.ios_lock_alter_window_positive_remind_next_time_button));
        assertFalse(locked());
        assertEquals(Intent.ACTION_DIAL, launched().getAction());

        // private mode: the card hides its text, and "View" asks for the code before opening it
        settings(p -> p.setPrivateNotification(true));
        // The listener starts only now, so the private notification is the only one on the next
        // lock.
        NotificationService listener = Device.startNotificationListener();
        Device.post(listener, MAIL, 1, "Hello", "How are you?", System.currentTimeMillis());
        lockScreen();
        assertEquals(app.getString(R.string.private_notification_content), text(row(0), R.id.ios11_notification_item_title_textView));
        assertEquals(View.GONE, row(0).findViewById(R.id.ios11_notification_item_content_textView).getVisibility());
        View swipe = row(0).findViewById(R.id.ios11_notification_item_swipeItemLayout);
        Device.drag(swipe, swipe.getWidth() - 10, 20, 10, 20);
        // In private mode, the View action shows the keypad instead of opening the app; 400 ms of
        // frames let it come up.
        Device.tap(lock, row(0).findViewById(R.id.ios11_notification_item_view_textView));
        Device.frames(lock, 400);
        assertEquals(View.VISIBLE, visibility(R.id.ios12x_lock_pass_code));
        Device.screenshot(lock, "phonex-keypad");

        typeCode("1235");
        // The wrong code sets an animation on the lock icon at once, before any frame runs.
        assertNotNull(lock.findViewById(R.id.ios12x_lock_passCode_lock_imageView).getAnimation());
        Device.frames(lock, 500);
        // After 500 ms the try-again hint is shown and the overlay stays up.
        assertEquals(app.getString(R.string.lock_passcode_hint_try_again), text(lock, R.id.ios12x_lock_passCode_hint_textView));
        assertTrue(locked());

        // Clears starts queued so far, so the check after the right code sees only the mail
        // launch.
        launched();
        typeCode("1234");
        Device.frames(lock, 400);
        assertFalse(locked());
        // The right code both unlocks and opens the app whose View action asked for it.
        assertEquals(MAIL, launched().getPackage());
    }

    @Test
    public void pullingDownOpensTheControlCentreAndATapOutsideClosesIt() throws Exception {
        lockScreen();
        View centre = lock.findViewById(R.id.ios12x_control_center);
        assertEquals(View.INVISIBLE, centre.getVisibility());
        // Starts 5 px below the top edge and drags to mid-height; the layout that follows settles
        // the opened panel.
        Device.drag(lock, lock.getWidth() / 2f, 5, lock.getWidth() / 2f, lock.getHeight() / 2f);
        Device.layout(lock);
        assertEquals(View.VISIBLE, centre.getVisibility());

        // Reads the view's field checked by reflection; the auto-rotate tile is expected to start
        // on.
        assertEquals(true, ReflectionHelpers.getField(lock.findViewById(R.id.ios12x_control_center_autoRotateView), "checked"));
        View brightness = lock.findViewById(R.id.ios12x_control_center_brightnessSeekBar);
        int[] at = new int[2];
        brightness.getLocationInWindow(at);
        // Drags from the slider's centre straight up to its top edge. This must raise the system
        // brightness above 128, just over half of its 0 to 255 range.
        Device.drag(lock, at[0] + brightness.getWidth() / 2f, at[1] + brightness.getHeight() / 2f, at[0] + brightness.getWidth() / 2f, at[1]);
        assertTrue(Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > 128);
        // The apps grid's adapter is expected to hold four entries.
        assertEquals(4, ((GridView) lock.findViewById(R.id.ios12x_control_center_apps_gridView)).getAdapter().getCount());
        // Both events go through post(), so they arrive from another thread; the second carries
        // the title and artist that the music view must show.
        post(new LockEvent(7, 3));
        post(new LockEvent(6, new String[]{"Song", "Band"}));
        assertEquals("Song", text(lock, R.id.ios12x_control_center_musicView_titleTextView));
        assertEquals("Band", text(lock, R.id.ios12x_control_center_musicView_artistTextView));
        Device.screenshot(lock, "phonex-control-centre");

        // The do-not-disturb tile sets the ringer to silent and marks itself checked.
        Device.tap(lock, lock.findViewById(R.id.ios12x_control_center_dndView));
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(true, ReflectionHelpers.getField(lock.findViewById(R.id.ios12x_control_center_dndView), "checked"));

        // A tap on the centre's root view closes it and brings the home page back.
        Device.tap(lock, centre);
        assertEquals(View.INVISIBLE, centre.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.ios12x_lock_home));
    }

    @Test
    public void cameraFlashlightAlertWindowAndTheAdSlotAfterNoLongerRemind() throws Exception {
        // Clears logs, so the LockHomeHolder checks below see only what this test produced.
        ShadowLog.clear();
        lockScreen();
        View camera = lock.findViewById(R.id.ios12x_lock_home_camera_button);
        Device.tap(lock, camera);
        assertEquals(View.VISIBLE, visibility(R.id.ios12x_lock_alter_window));
        // The negative button only dismisses the alert; the camera does not start and the overlay
        // stays locked.
        Device.tap(lock, lock.findViewById(R.id.ios_lock_alter_window_negative_button));
        assertEquals(View.GONE, visibility(R.id.ios12x_lock_alter_window));
        assertTrue(locked());

        CameraManager cameras = (CameraManager) app.getSystemService(Application.CAMERA_SERVICE);
        Device.tap(lock, lock.findViewById(R.id.ios12x_lock_home_flashlight_button));
        // The torch state is read from the shadow CameraManager for camera id "0"; each tap flips
        // it.
        assertEquals(true, shadowOf(cameras).getTorchMode("0"));
        Device.tap(lock, lock.findViewById(R.id.ios12x_lock_home_flashlight_button));
        assertEquals(false, shadowOf(cameras).getTorchMode("0"));

        Device.tap(lock, camera);
        // Clears earlier starts before the camera is opened.
        launched();
        Device.tap(lock, lock.findViewById(R.id.ios_lock_alter_window_positive_no_longer_remind_button));
        assertFalse(locked());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, launched().getAction());
        // Up to the no-longer-remind choice, nothing has been logged under LockHomeHolder.
        assertTrue(ShadowLog.getLogsForTag("LockHomeHolder").isEmpty());

        // no longer asked: the camera opens at once, and the ad slot now asks for an ad (no fill)
        lockScreen();
        // the bundled config weighs both networks 1:1, so either one is asked
        String noFill = ShadowLog.getLogsForTag("LockHomeHolder").get(1).msg;
        // Index 1 is this test's second LockHomeHolder entry, which must be one of the two no-fill
        // messages.
        assertTrue(noFill, noFill.equals("onGoogleAdFailedToLoad: code 3") || noFill.equals("onError: No fill"));
        RecyclerView list = lock.findViewById(R.id.ios11x_lock_home_recyclerView);
        // With no fill, no header is added to the notification list.
        assertEquals(0, ((IOS11NotificationAdapter) list.getAdapter()).getHeaderLayoutCount());
        Device.tap(lock, camera);
        // The alert stays hidden and the camera starts directly.
        assertEquals(View.GONE, visibility(R.id.ios12x_lock_alter_window));
        assertFalse(locked());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, launched().getAction());
    }

    @Test
    public void statusBarShowsRadiosCarrierAndBatteryState() {
        settings(p -> {
            p.setCarrier("");
            p.setBatteryPercentage(true);
        });
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi connected and Bluetooth enabled are set before locking, so both icons are expected
        // visible.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        lockScreen();
        assertEquals("Carrier", text(lock, R.id.ios12x_statusBar_carrier_textView));
        assertEquals(View.VISIBLE, visibility(R.id.ios12x_statusBar_wifi_imageView));
        assertEquals(View.VISIBLE, visibility(R.id.ios12x_statusBar_bluetooth_imageView));
        // Sent once the lock is up; the bar updates from this sticky broadcast after the looper
        // idles.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Device.idle();
        assertEquals("57%", text(lock, R.id.ios12x_statusBar_battery_percentage_textView));
        assertEquals(View.VISIBLE, visibility(R.id.ios12x_statusBar_battery_percentage_textView));
        assertEquals(View.VISIBLE, visibility(R.id.ios12x_statusBar_battery_charging_imageView));

        swipeUp();
        settings(p -> {
            p.setCarrier("Sky");
            p.setBatteryPercentage(false);
        });
        // With Bluetooth off, its icon is expected INVISIBLE rather than GONE.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Sent while unlocked; because it is sticky, it is still delivered when the next lock
        // registers its receiver.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 56)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        lockScreen();
        assertEquals("Sky", text(lock, R.id.ios12x_statusBar_carrier_textView));
        assertEquals(View.INVISIBLE, visibility(R.id.ios12x_statusBar_bluetooth_imageView));
        assertEquals(View.GONE, visibility(R.id.ios12x_statusBar_battery_percentage_textView));
        assertEquals(View.GONE, visibility(R.id.ios12x_statusBar_battery_charging_imageView));
    }
}
