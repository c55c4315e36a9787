/*
 * Drives the lock overlay in theme index 1 through Robolectric the way a user and the system
 * would: the screen goes off to show it, then touches, broadcasts and bus events arrive, and the
 * test reads back views, settings, system services and started activities. Before each test the
 * theme index is saved, permissions are granted and the keyguard service is started. Each test
 * then calls lockScreen, which fills the lock field that the find, row, tap and frame helpers all
 * read, so it must run before any of them. Notification tests go through postMail, which builds
 * the split between new and older notifications by locking, unlocking and locking again. Settings
 * must be saved before the lock that should pick them up.
 */
package com.fendarex.lockscreen12.b.controlcenter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.adapter.IOS11NotificationAdapter;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.model.GraceItem;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemePreferences;
import com.fendarex.lockscreen12.service.KeyguardService;
import com.fendarex.lockscreen12.service.NotificationService;
import com.fendarex.lockscreen12.util.DateText;
import com.fendarex.lockscreen12.util.torch.TorchManager;
import com.zalvabex.uielements.SwipeItemLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone8 theme (theme index 1) on the lock overlay, driven as the user and Android drive it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenViewTest {

    /**
     * Package under which the test installs an app and posts its notifications; opened intents are
     * compared against it.
     */
    private static final String MAIL = "com.example.mail";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The older mails are stamped this far
     * back so they group under yesterday.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final Application app = Device.app();
    private View lock;

    /**
     * Runs before every test, so each one starts with theme index 1 saved, permissions granted and
     * the keyguard service running; the overlay itself appears only when lockScreen is called.
     */
    @Before
    public void savePhone8Theme() {
        SettingPreferences p = prefs();
        p.setUsingThemeIndex(1);
        save(p);
        Device.grantAll();
        Device.startKeyguard();
    }

    private SettingPreferences prefs() {
        return SettingDao.loadPreferences(app);
    }

    private void save(SettingPreferences p) {
        SettingDao.savePreferences(app, p);
    }

    /**
     * Turns the screen off so the overlay appears, then runs pending main-thread work and lays the
     * overlay out so its views have sizes and window positions for the touch helpers.
     */
    private void lockScreen() {
        Device.screenOff();
        lock = Device.overlay();
        Device.idle();
        Device.layout(lock);
        // Forgets activities started so far, so startedActivity later reports only launches caused
        // by the test's own taps.
        shadowOf(app).clearNextStartedActivities();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // Unchecked cast to whatever view type the caller assigns it to; a mismatch fails with
        // ClassCastException at the caller, not here.
        return (T) lock.findViewById(id);
    }

    private void later(long ms) {
        // Lets MS milliseconds of frames pass on the overlay, so timed effects such as the unlock
        // after a tap have finished before the next assertion.
        Device.frames(lock, ms);
    }

    /** Posts from a player's thread, as MusicControlService does. */
    private static void post(LockEvent event) throws InterruptedException {
        // The event is posted from a separate thread, and join waits until that post has returned.
        // Idle then runs whatever was queued on the main looper as a result.
        Thread player = new Thread(() -> EventBus.getDefault().post(event));
        player.start();
        player.join();
        Device.idle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event of one gesture gets the same down time, so the view treats them as a single
        // touch sequence; the event time is the current uptime and meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool that obtain took it from, once dispatch is done.
        event.recycle();
    }

    private void tap(View view) {
        Device.tap(lock, view);
    }

    /** A finger swipes the row's card from its right edge DX to the side. */
    private void swipe(View row, int dx) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Starts 10 px inside the row's right edge and 20 px below its top, then moves only
        // horizontally. A negative dx drags left; for example, -150 leaves the row's
        // SwipeItemLayout opened.
        Device.drag(lock, at[0] + row.getWidth() - 10, at[1] + 20, at[0] + row.getWidth() - 10 + dx, at[1] + 20);
    }

    /** Two mails seen on the last lock (older, from yesterday) and one posted since (new). */
    private NotificationService postMail() {
        // Two phases: mails 1 and 2 are posted a day back and shown on a first lock, and the
        // unlock broadcast ends that lock. Mail 3 then arrives before the second lock, so the list
        // shows it as new and the other two under yesterday.
        Device.install(MAIL);
        NotificationService listener = Device.startNotificationListener();
        long now = System.currentTimeMillis();
        Device.post(listener, MAIL, 1, "Lunch?", "At noon", now - DAY);
        // One minute older than the first mail, so it sorts after it within yesterday's group;
        // after Lunch? is deleted, Report moves up to row 2.
        Device.post(listener, MAIL, 2, "Report", "Attached", now - DAY - 60000);
        lockScreen();
        KeyguardService.sendUnlockBroadcast(app);
        // Lets the unlock broadcast's receivers run before mail 3 is posted, so the order of
        // events matches a real unlock.
        Device.idle();
        Device.post(listener, MAIL, 3, "Hello", "How are you?", now);
        lockScreen();
        return listener;
    }

    private boolean locked() {
        // The overlay's visibility is the test's measure of being locked, since unlocking hides
        // it.
        return lock.getVisibility() == View.VISIBLE;
    }

    private Intent startedActivity() {
        // Pops the oldest launch recorded since lockScreen cleared the list, or null when there is
        // none.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's rows as "viewType@day": -1 new, 0 today, 1 yesterday... */
    private List<String> rows() {
        RecyclerView list = find(R.id.ios11_lock_home_recyclerView);
        List<String> rows = new ArrayList<>();
        // Reads the adapter's data rather than the drawn rows, so rows off screen count too. Each
        // entry is item type then priority; for example, 1@-1 is the new card.
        for (GraceItem item : ((IOS11NotificationAdapter) list.getAdapter()).getData()) {
            rows.add(item.getItemType() + "@" + item.getPriority());
        }
        return rows;
    }

    private View row(int position) {
        RecyclerView list = find(R.id.ios11_lock_home_recyclerView);
        // Only rows the RecyclerView has bound have a holder, so callers must use positions that
        // are on screen; otherwise this throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A time zone in which it is now 15:xx, so 12 h and 24 h clocks always differ. */
    private static TimeZone afternoon() {
        // Hours since the epoch modulo 24 give the current UTC hour, and the offset is 15 minus
        // that hour. For example, at 20:xx UTC the offset is -5, and in GMT-5 it is 15:xx.
        int offset = 15 - (int) (System.currentTimeMillis() / 3600000 % 24);
        // The raw offset lies between -8 (at 23:xx UTC) and 15 (at 00:xx UTC). 15 is past the
        // largest zone offset of 14, so it wraps to -9, which is 15:xx on the previous day.
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        // %+d always writes a sign, giving ids such as GMT+13 or GMT-5.
        return TimeZone.getTimeZone(String.format("GMT%+d", offset));
    }

    @Test
    public void homePageShowsDotsClockSlideTextAndMusicCard() throws Exception {
        // The default zone is shared by the whole JVM, so it is saved here and restored in
        // finally, keeping later tests on their own clock.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(afternoon());
        try {
            SettingPreferences p = prefs();
            // The 12-hour format is saved before locking, so the first time the overlay reads the
            // clock it uses that format.
            p.setTwentyFourFormat(false);
            save(p);
            lockScreen();
            // Page 1 of the three is the home page, with the passcode page at index 0 and the
            // camera page at index 2, as the other tests use them; the dot at index 1 is the
            // selected one.
            assertEquals(1, ((ViewPager) find(R.id.ios11_lock_viewpager)).getCurrentItem());
            ViewGroup dots = find(R.id.ios11_lock_page_dots_container);
            assertEquals(3, dots.getChildCount());
            assertEquals(R.drawable.ios11_lock_page_dot_selected,
                    shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
            // Built after the lock is shown, so it formats the same minute the clock shows.
            DateText now = new DateText(app);
            assertEquals(now.getTime12h(), text(lock, R.id.ios11_lock_home_time_textView));
            assertEquals(now.getFullDate(), text(lock, R.id.ios11_lock_home_date_textView));
            assertEquals(app.getString(R.string.ios11_lock_swipe_unlock), text(lock, R.id.ios11_lock_home_shimmerTextView));

            p.setTwentyFourFormat(true);
            save(p);
            // The minute tick is what prompts the clock to refresh, and that refresh picks up the
            // 24-hour format saved just before.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            Device.idle();
            assertEquals(now.getTime24h(), text(lock, R.id.ios11_lock_home_time_textView));
        } finally {
            TimeZone.setDefault(zone);
        }

        // a saved slide text shows from the next lock on
        SettingDao.saveSlideText(app, new SettingThemePreferences(1, "Open up"));
        KeyguardService.sendUnlockBroadcast(app);
        Device.idle();
        lockScreen();
        assertEquals("Open up", text(lock, R.id.ios11_lock_home_shimmerTextView));

        // the music card appears when a player starts
        View music = find(R.id.ios11_music_controller);
        assertEquals(View.GONE, music.getVisibility());
        // Both events come from another thread, as a player's would. The card is checked only
        // after the second event, which carries the title and then the artist.
        post(new LockEvent(7, 3));
        post(new LockEvent(6, new String[]{"Song", "Band"}));
        assertEquals(View.VISIBLE, music.getVisibility());
        assertEquals("Song", text(music, R.id.ios11_music_controller_title_textView));
        assertEquals("Band", text(music, R.id.ios11_music_controller_artist_textView));
        Device.screenshot(lock, "phone8-home");
    }

    @Test
    public void newNotificationsListFlatAndOlderOnesByDayWithSwipeActionsAndTap() throws Exception {
        // The listener is kept so that the day header's clear button can be checked against the
        // notifications still active.
        NotificationService listener = postMail();
        Device.screenshot(lock, "phone8-notifications");
        // One new card, then the yesterday header with item type 4, then that day's two cards.
        assertEquals("[1@-1, 4@1, 1@1, 1@1]", rows().toString());
        View card = row(0);
        assertEquals("Mail", text(card, R.id.ios11_notification_item_appName_textView));
        assertEquals("Hello", text(card, R.id.ios11_notification_item_title_textView));
        assertEquals("How are you?", text(card, R.id.ios11_notification_item_content_textView));
        assertEquals(app.getString(R.string.ios11_notification_earlier_yesterday),
                text(row(1), R.id.ios11_notification_group_item_textView));

        // swipe the older "Lunch?" open and clear it
        View swipe = row(2).findViewById(R.id.ios11_notification_item_swipeItemLayout);
        swipe(swipe, -150);
        // The horizontal swipe on the row must not turn the pager away from the home page.
        assertEquals(1, ((ViewPager) find(R.id.ios11_lock_viewpager)).getCurrentItem());
        assertTrue(((SwipeItemLayout) swipe).isOpened());
        // Delete on the opened row removes Lunch? from the list.
        tap(row(2).findViewById(R.id.ios11_notification_item_delete_textView));
        // A new layout lets the RecyclerView rebind after the removal, so row(2) now holds Report.
        Device.layout(lock);
        assertEquals("[1@-1, 4@1, 1@1]", rows().toString());
        assertEquals("Report", text(row(2), R.id.ios11_notification_item_title_textView));

        // the header's clear button cancels the whole day
        tap(row(1).findViewById(R.id.ios11_notification_group_item_clear_imageView));
        // Clearing the day cancels both older notifications at the listener, leaving only Hello
        // active.
        assertEquals(1, listener.getActiveNotifications().length);

        // a tap on the card opens the notification and unlocks
        tap(row(0).findViewById(R.id.ios11_notification_item_content_cardView));
        Intent opened = startedActivity();
        // The launched intent targets the mail package, and the overlay is no longer visible.
        assertEquals(MAIL, opened.getPackage());
        assertFalse(locked());
    }

    @Test
    public void inPrivateModeATapWithoutPasscodeStillOpensTheNotification() {
        SettingPreferences p = prefs();
        // Private mode hides the card's content, and with clicks disabled a tap is ignored until
        // clicks are turned back on further down.
        p.setPrivateNotification(true);
        p.setNotificationClickEnabled(false);
        save(p);
        postMail();
        View card = row(0);
        // The title shows the private placeholder string instead of Hello, and the body view is
        // GONE.
        assertEquals(app.getString(R.string.private_notification_content), text(card, R.id.ios11_notification_item_title_textView));
        assertEquals(View.GONE, card.findViewById(R.id.ios11_notification_item_content_textView).getVisibility());

        // with notification click off a tap does nothing
        tap(card.findViewById(R.id.ios11_notification_item_content_cardView));
        // Waits 400 ms so that a delayed unlock would have taken place; the lock must still be up
        // and nothing must have been launched.
        later(400);
        assertTrue(locked());
        assertNull(startedActivity());

        p.setNotificationClickEnabled(true);
        save(p);
        tap(card.findViewById(R.id.ios11_notification_item_content_cardView));
        // With clicks on and no passcode set, the pager first moves to page 0, and the unlock and
        // launch follow within 400 ms.
        assertEquals(0, ((ViewPager) find(R.id.ios11_lock_viewpager)).getCurrentItem());
        later(400);
        assertFalse(locked());
        assertEquals(MAIL, startedActivity().getPackage());
    }

    private static View key(GridView keypad, int digit) {
        // Keys 1 to 9 are the grid's children 0 to 8 and key 0 is child 10; for example, digit 4
        // gives child 3. Child 9 is not used as a digit here.
        return keypad.getChildAt(digit == 0 ? 10 : digit - 1).findViewById(R.id.ios11_passCode_item_passCodeView);
    }

    @Test
    public void passcodePageChecksTheCodeThenUnlocksAndOpensThePendingNotification() throws Exception {
        SettingPreferences p = prefs();
        // With passcode 1234 set, opening a notification now needs the code first.
        p.setPassCodeEnabled(true);
        p.setPassCodeValues("1234");
        p.setPrivateNotification(true);
        save(p);
        postMail();
        // "View" on a swiped card asks for the passcode first
        swipe(row(0).findViewById(R.id.ios11_notification_item_swipeItemLayout), -150);
        // After a 500 ms settle the pager is on page 0 with the keypad, and the tapped
        // notification is waiting for the code.
        tap(row(0).findViewById(R.id.ios11_notification_item_view_textView));
        later(500);
        assertEquals(0, ((ViewPager) find(R.id.ios11_lock_viewpager)).getCurrentItem());
        GridView keypad = find(R.id.ios11_lock_passCode_gridView);
        Device.screenshot(lock, "phone8-passcode");

        // Three 9s are tapped; the fourth 9 is sent by hand below, to see the check happen on
        // touch down.
        for (int digit : new int[]{9, 9, 9}) {
            tap(key(keypad, digit));
        }
        // a key takes its digit on touch down; a wrong code shakes the dots
        long down = SystemClock.uptimeMillis();
        touch(key(keypad, 9), down, MotionEvent.ACTION_DOWN, 10, 10);
        // The shake is already running before ACTION_UP, so the fourth digit was taken and checked
        // on ACTION_DOWN.
        assertTrue(find(R.id.ios11_lock_passCode_dots_container).getAnimation() instanceof TranslateAnimation);
        touch(key(keypad, 9), down, MotionEvent.ACTION_UP, 10, 10);
        later(400);
        // Once the shake is over, the hint asks to try again and the screen stays locked.
        assertEquals(app.getString(R.string.lock_passcode_hint_try_again), text(lock, R.id.ios11_lock_passCode_hint_textView));
        assertTrue(locked());

        // The right code unlocks within 300 ms and launches the notification that was waiting.
        for (int digit : new int[]{1, 2, 3, 4}) {
            tap(key(keypad, digit));
        }
        later(300);
        assertFalse(locked());
        assertEquals(MAIL, startedActivity().getPackage());
    }

    @Test
    public void cameraPageLaunchesTheCameraThroughTheAlert() {
        // Registers an activity for the still-camera action, so the launch below has a target.
        Device.installActivity(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        lockScreen();
        ViewPager pager = find(R.id.ios11_lock_viewpager);
        // The pager does not stay on page 2: after 300 ms it is back on page 1 and the alert
        // window is showing.
        pager.setCurrentItem(2, true);
        later(300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, find(R.id.ios11_lock_alter_window).getVisibility());
        // The positive button unlocks and starts the camera intent.
        tap(find(R.id.ios_lock_alter_window_positive_remind_next_time_button));
        assertFalse(locked());
        Intent camera = startedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
    }

    /** Receives what the control centre asks the player for. */
    public static class Player {
        /**
         * Event types in the order they arrived; the test reads the list only after unregistering.
         */
        final List<Integer> commands = new ArrayList<>();

        @Subscribe
        public void on(LockEvent event) {
            // Only the type is recorded, because the commands differ only by type.
            commands.add(event.getType());
        }
    }

    /** A fast flick of the handle, released before it is one handle high: the settle opens it. */
    private View openControlCenter() {
        // The touch starts 5 px above the bottom of the handle area, so it lands on the handle at
        // the top of the overlay.
        int bottom = find(R.id.ios11_lock_swipe_to_control_center_view).getHeight() - 5;
        long down = SystemClock.uptimeMillis();
        touch(lock, down, MotionEvent.ACTION_DOWN, 100, bottom);
        // Three moves of 8 px, each 5 ms apart on the main looper clock, give about 1.6 px per ms
        // upward. The release 24 px up is short of a full handle height, so only the flick's speed
        // can open the panel.
        for (int i = 1; i <= 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5));
            touch(lock, down, MotionEvent.ACTION_MOVE, 100, bottom - 8 * i);
        }
        touch(lock, down, MotionEvent.ACTION_UP, 100, bottom - 24);
        View center = find(R.id.ios11_lock_control_center);
        // Right after release the panel is still INVISIBLE. 600 ms of frames let the settle finish
        // opening it, and a new layout gives its views positions for taps.
        assertEquals(View.INVISIBLE, center.getVisibility());
        later(600);
        Device.layout(lock);
        return center;
    }

    /** A finger slides the bar from its bottom to its top. */
    private void slide(View bar) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Drags from 5 px above the bar's bottom to 5 px below its top, 10 px in from its left
        // edge, which moves the value to its upper end.
        Device.drag(lock, at[0] + 10, at[1] + bar.getHeight() - 5, at[0] + 10, at[1] + 5);
    }

    @Test
    public void handleOpensTheControlCenterWithItsControlsAndATapOutsideClosesIt() throws Exception {
        lockScreen();
        View center = openControlCenter();
        assertEquals(View.VISIBLE, center.getVisibility());
        // While the panel is open, the pager is faded out to alpha 0.
        assertEquals(0f, find(R.id.ios11_lock_viewpager).getAlpha(), 0.01f);
        Device.screenshot(lock, "phone8-control-center");

        Player player = new Player();
        // Registered only around the three taps, so only their commands are recorded: play or
        // pause gives 1, next gives 2 and previous gives 3.
        EventBus.getDefault().register(player);
        tap(find(R.id.ios11_control_center_musicView_play_pause_ImageView));
        tap(find(R.id.ios11_control_center_musicView_nextImageView));
        tap(find(R.id.ios11_control_center_musicView_prevImageView));
        EventBus.getDefault().unregister(player);
        assertEquals("[1, 2, 3]", player.commands.toString());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        tap(find(R.id.ios11_control_center_wireless_wifiButton));
        // Each radio tap inverts the current state, so the check holds whatever state the radio
        // started in.
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOn = bluetooth.isEnabled();
        tap(find(R.id.ios11_control_center_wireless_bluetoothButton));
        assertEquals(!bluetoothOn, bluetooth.isEnabled());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        tap(find(R.id.ios11_control_center_dndView));
        // Do-not-disturb sets the ringer to silent, and auto-rotate writes 0 to the accelerometer
        // rotation setting.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        tap(find(R.id.ios11_control_center_autoRotateView));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        View brightness = find(R.id.ios11_control_center_brightnessSeekBar);
        slide(brightness);
        // Sliding the bar to its upper end writes the maximum brightness of 255.
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        View volume = find(R.id.ios11_control_center_volumeSeekBar);
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        slide(volume);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > level);
        GridView apps = find(R.id.ios11_control_center_apps_gridView);
        // There are four app tiles; the first one toggles the torch on and off.
        assertEquals(4, apps.getChildCount());
        View torch = apps.getChildAt(0).findViewById(R.id.ios11_control_center_apps_item_panelButton);
        tap(torch);
        assertTrue(TorchManager.getInstance().isTorchOn());
        tap(torch);
        assertFalse(TorchManager.getInstance().isTorchOn());

        // airplane and cellular go to the system settings through the alert
        View alert = find(R.id.ios11_lock_alter_window);
        for (int button : new int[]{R.id.ios11_control_center_wireless_airplaneButton, R.id.ios11_control_center_wireless_cellularButton}) {
            tap(find(button));
            assertEquals(View.VISIBLE, alert.getVisibility());
            tap(find(R.id.ios_lock_alter_window_negative_button));
            assertEquals(View.GONE, alert.getVisibility());
        }

        // a tap beside the panel closes it and shows the home page again
        long down = SystemClock.uptimeMillis();
        // A tap at x 5, y 60 lands beside the panel. Closing turns the panel INVISIBLE, fades the
        // pager back to alpha 1 and keeps it on page 1.
        touch(lock, down, MotionEvent.ACTION_DOWN, 5, 60);
        touch(lock, down, MotionEvent.ACTION_UP, 5, 60);
        assertEquals(View.INVISIBLE, center.getVisibility());
        assertEquals(1f, find(R.id.ios11_lock_viewpager).getAlpha(), 0.01f);
        assertEquals(1, ((ViewPager) find(R.id.ios11_lock_viewpager)).getCurrentItem());

        // mirroring closes it too and opens the settings
        openControlCenter();
        // Mirroring closes the panel and leaves the alert window showing.
        tap(find(R.id.ios11_control_center_mirrorView));
        assertEquals(View.INVISIBLE, center.getVisibility());
        assertEquals(View.VISIBLE, alert.getVisibility());
    }

    private void battery(int level, int status) {
        // The broadcast is sticky, so a receiver registered later still gets the last state. With
        // scale 100 the level is the percentage, so 57 shows as 57%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        Device.idle();
    }

    @Test
    public void statusBarShowsWifiBluetoothCarrierAndBattery() {
        SettingPreferences p = prefs();
        p.setCarrier("Acme");
        save(p);
        lockScreen();
        assertEquals("Acme", text(lock, R.id.ios11_statusBar_carrier_textView));
        View wifi = find(R.id.ios11_statusBar_wifi_imageView);
        View bluetooth = find(R.id.ios11_statusBar_bluetooth_imageView);
        // The two hidden icons differ: wifi off is GONE, while bluetooth off is INVISIBLE.
        assertEquals(View.GONE, wifi.getVisibility());
        assertEquals(View.INVISIBLE, bluetooth.getVisibility());

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The state-change broadcasts are sent by hand after each change, so the status bar's
        // receivers react before the checks.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        BluetoothAdapter.getDefaultAdapter().enable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(View.VISIBLE, wifi.getVisibility());
        assertEquals(View.VISIBLE, bluetooth.getVisibility());
        assertEquals("57%", text(lock, R.id.ios11_statusBar_battery_percentage_textView));
        assertEquals(View.VISIBLE, find(R.id.ios11_statusBar_battery_charging_imageView).getVisibility());
        // Switching to discharging hides the charging icon.
        battery(56, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(View.GONE, find(R.id.ios11_statusBar_battery_charging_imageView).getVisibility());

        // the percentage is shown only when the setting is on
        p.setBatteryPercentage(false);
        save(p);
        // The percentage setting is read on the next lock, so the test unlocks and then locks
        // again.
        KeyguardService.sendUnlockBroadcast(app);
        lockScreen();
        assertEquals(View.GONE, find(R.id.ios11_statusBar_battery_percentage_textView).getVisibility());
    }
}
