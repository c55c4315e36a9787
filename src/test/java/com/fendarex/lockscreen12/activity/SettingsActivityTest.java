/*
 * Exercises the settings screen. Its rows show and write the stored SettingPreferences through
 * SettingDao, its switches and dialogs change what the keyguard overlay shows, and its "More Apps"
 * section holds bundled entries plus any fetched from a server named in an asset. open builds the
 * activity and keeps its list in fields for row, checked and toggle, which find rows by the start
 * of their joined text. typeAndPress fills the latest dialog's text field and presses a button.
 * Each change is checked against saved(), the preferences reloaded from storage, rather than
 * against activity state.
 */
package com.fendarex.lockscreen12.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemePreferences;
import com.fendarex.lockscreen12.service.KeyguardService;
import com.fendarex.lockscreen12.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by open(); the row helpers need open() to have run first.
     */
    private SettingsActivity activity;
    private RecyclerView list;

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        list = activity.findViewById(R.id.settings_recyclerView);
    }

    /** All texts of a view, joined with "|". */
    static String text(View view) {
        // A TextView's text is returned whole, even when empty. A plain View without children
        // yields "", because the loop condition fails at once.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            // Empty child texts are skipped so the result has no "||". For example, a more-apps
            // row gives "Alarm Clock|A simple alarm clock with a big bedside display.".
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("|", texts);
    }

    private View row(String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = LaunchActivityTest.row(list, i);
            // startsWith lets a row with a description match on its title alone. The first match
            // in adapter order wins, and the search throws if no row matches.
            if (text(row).startsWith(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private boolean checked(String title) {
        return ((CompoundButton) row(title).findViewById(R.id.settings_item_switchButton)).isChecked();
    }

    /** Clicks a row's switch; the switch state afterwards. */
    private boolean toggle(String title) {
        // The result is read after idling, so a listener that refuses the change or opens a dialog
        // first shows up as an unchanged switch.
        row(title).findViewById(R.id.settings_item_switchButton).performClick();
        Device.idle();
        return checked(title);
    }

    private static Dialog typeAndPress(String text, int button) {
        // Assumes the click just before opened this dialog, since only the most recent one is
        // taken.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.handle_win_et)).setText(text);
        dialog.findViewById(button).performClick();
        Device.idle();
        return dialog;
    }

    private static SettingPreferences saved() {
        return SettingDao.loadPreferences(Device.app());
    }

    @Test
    public void rowsShowTheSavedValues() {
        SettingPreferences preferences = saved();
        // Index 1 is the "Classic" row, the second of the three theme rows, which the check marks
        // below confirm.
        preferences.setUsingThemeIndex(1);
        preferences.setLockEnabled(false);
        SettingDao.savePreferences(Device.app(), preferences);
        open();

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(text(LaunchActivityTest.row(list, i)));
        }
        assertEquals(Arrays.asList("Theme", "Modern", "Classic", "Full Screen", "Lock Screen", "Enable lock screen",
                "Passcode", "Change passcode", "Slide to unlock text", "Wallpaper", "Unlock sound", "Vibration", "Status Bar",
                "24-hour time", "Battery percentage", "Carrier name", "Notifications", "Open notifications on tap",
                "Hide notification content", "Music control", "Keep running in the foreground", "More Apps",
                "Alarm Clock|A simple alarm clock with a big bedside display.",
                "Flashlight|Turn the camera flash into a bright torch with one tap."), rows);
        assertFalse(checked("Enable lock screen"));
        assertTrue(checked("24-hour time"));
        // The check mark is compared by the drawable resource its background was created from.
        assertEquals(R.drawable.setting_theme_on, checkMark("Classic"));
        assertEquals(R.drawable.setting_theme_off, checkMark("Modern"));
    }

    private int checkMark(String theme) {
        return shadowOf(row(theme).findViewById(R.id.settings_theme_item_checkView).getBackground()).getCreatedFromResId();
    }

    @Test
    public void themeRowSavesItsIndexAndMovesTheCheckMark() {
        open();
        // The third theme row saves index 2, and the check mark moves off the default "Modern"
        // row.
        row("Full Screen").performClick();
        assertEquals(2, saved().getUsingThemeIndex());
        assertEquals(R.drawable.setting_theme_on, checkMark("Full Screen"));
        assertEquals(R.drawable.setting_theme_off, checkMark("Modern"));
    }

    @Test
    public void switchesAndCarrierReachTheLockScreen() {
        // a clock at 15:xx, so 24-hour and 12-hour times differ
        TimeZone zone = TimeZone.getDefault();
        // The offset makes local time 15:xx. If the UTC hour is 9, the zone is "GMT+06:00"; if it
        // is 20, the zone is "GMT-05:00". %+03d always prints the sign and two digits.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - utcHour)));
        try {
            Device.grantAll();
            Device.startKeyguard();
            open();
            // Each of these switches starts on and turns off with one click.
            assertFalse(toggle("Enable lock screen"));
            assertFalse(toggle("Battery percentage"));
            assertFalse(toggle("24-hour time"));
            row("Carrier name").performClick();
            // The leading space is kept and must come back unchanged, both from storage and on the
            // lock screen.
            typeAndPress(" My Carrier", R.id.handle_win_btn_positive);
            assertEquals(" My Carrier", saved().getCarrier());

            // The overlay list also holds activity windows, so only its growth is counted.
            int windows = Device.overlays().size();
            Device.screenOff();
            // With the lock disabled, a screen-off adds no window.
            assertEquals(windows, Device.overlays().size());

            assertTrue(toggle("Enable lock screen"));
            Device.screenOff();
            assertEquals(windows + 1, Device.overlays().size());
            View lock = Device.overlay();
            assertEquals(View.GONE, lock.findViewById(R.id.ios12x_statusBar_battery_percentage_textView).getVisibility());
            assertEquals(" My Carrier", ((TextView) lock.findViewById(R.id.ios12x_statusBar_carrier_textView)).getText().toString());
            // At 15:xx a 12-hour clock shows "3:", which proves that the 24-hour switch took
            // effect.
            assertTrue(((TextView) lock.findViewById(R.id.ios12x_lock_home_time_textView)).getText().toString().startsWith("3:"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The title of the first notification row on the lock screen, as drawn now. */
    private static String firstTitle(View lock, RecyclerView rows) {
        // Laying out first makes view holders exist for the visible rows.
        Device.layout(lock);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.ios11_notification_item_title_textView);
            // Positions without a holder, or rows of another kind without this title view, are
            // skipped; null means no notification row is drawn.
            if (title != null) {
                return title.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void hidingNotificationContentRedrawsTheRowsOfAnAlreadyBuiltLockScreen() throws Exception {
        Device.grantAll();
        Device.startKeyguard();
        NotificationService listener = Device.startNotificationListener();
        Device.post(listener, "com.example.mail", 1, "Lunch?", "At noon", System.currentTimeMillis());
        String hidden = Device.app().getString(R.string.private_notification_content);
        // Index 0 is a placeholder, so only themes 1 and 2 are checked, each with its own list id.
        int[] lists = {0, R.id.ios11_lock_home_recyclerView, R.id.ios11x_lock_home_recyclerView};
        for (int theme = 1; theme < lists.length; theme++) {
            SettingPreferences preferences = saved();
            preferences.setUsingThemeIndex(theme);
            // Content is shown at the start of each round because the previous round ended with it
            // hidden.
            preferences.setPrivateNotification(false);
            SettingDao.savePreferences(Device.app(), preferences);
            Device.screenOff();
            View lock = Device.overlay();
            // The lock and rows found here are read again after the toggle, so the test only
            // passes if the overlay already built redraws its rows.
            RecyclerView rows = lock.findViewById(lists[theme]);
            assertEquals("Lunch?", firstTitle(lock, rows));
            KeyguardService.sendUnlockBroadcast(Device.app());
            Device.idle();

            open();
            assertTrue(toggle("Hide notification content"));
            Device.screenOff();
            // Polls until the redraw lands; the assertion after it turns a timeout into a clear
            // failure.
            Device.await(() -> hidden.equals(firstTitle(lock, rows)));
            assertEquals(hidden, firstTitle(lock, rows));
            KeyguardService.sendUnlockBroadcast(Device.app());
            Device.idle();
        }
    }

    @Test
    public void passcodeSwitchAsksForACodeAndConfirmsTurningOff() {
        open();
        // Turning the passcode on first asks for a code, so the switch stays off until a code is
        // confirmed.
        assertFalse(toggle("Passcode"));
        // The negative button discards the typed code and leaves the passcode off.
        typeAndPress("1234", R.id.handle_win_btn_negative);
        assertFalse(saved().isPassCodeEnabled());
        assertFalse(checked("Passcode"));

        toggle("Passcode");
        typeAndPress("1234", R.id.handle_win_btn_positive);
        assertTrue(saved().isPassCodeEnabled());
        assertEquals("1234", saved().getPassCodeValues());
        assertTrue(checked("Passcode"));

        // Turning the passcode off asks for confirmation first; cancelling keeps it on.
        toggle("Passcode");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Turn the passcode off?", ((TextView) confirm.findViewById(R.id.confirm_win_content)).getText().toString());
        confirm.findViewById(R.id.confirm_win_btn_negative).performClick();
        Device.idle();
        assertTrue(saved().isPassCodeEnabled());
        toggle("Passcode");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_win_btn_positive).performClick();
        Device.idle();
        assertFalse(saved().isPassCodeEnabled());
        assertFalse(checked("Passcode"));
    }

    @Test
    public void changePasscodeStoresOnlyFourDigits() {
        open();
        row("Change passcode").performClick();
        // Five digits are refused, so nothing is stored.
        typeAndPress("12345", R.id.handle_win_btn_positive);
        assertEquals("", saved().getPassCodeValues());
        row("Change passcode").performClick();
        typeAndPress("4321", R.id.handle_win_btn_positive);
        assertEquals("4321", saved().getPassCodeValues());
        // Changing the code does not turn the passcode on.
        assertFalse(saved().isPassCodeEnabled());
    }

    @Test
    public void slideTextDialogSavesTheEditedTextPerTheme() {
        open();
        row("Slide to unlock text").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.slide_to_unlock_window_recyclerView);
        // One row per theme; row 1 belongs to theme id 1, as the check below shows.
        assertEquals(3, rows.getAdapter().getItemCount());
        EditText classic = LaunchActivityTest.row(rows, 1).findViewById(R.id.slide_to_unlock_window_item_content_editText);
        classic.setText("Swipe me");
        dialog.findViewById(R.id.slide_to_unlock_window_positive_button).performClick();
        Device.idle();

        List<String> texts = new ArrayList<>();
        for (SettingThemePreferences p : SettingDao.loadSlideTexts(Device.app())) {
            // Entries are written as "themeId:text", so a stored text can be compared together
            // with its theme.
            texts.add(p.getThemeId() + ":" + p.getSlideText());
        }
        assertEquals("1:Swipe me", texts.get(1));
        assertEquals(3, texts.size());
    }

    @Test
    public void foregroundSwitchRestartsKeyguardServiceWhichAppliesIt() {
        Device.grantAll();
        KeyguardService service = Device.startKeyguard();
        // A started KeyguardService runs in the foreground with notification id 999.
        assertEquals(999, shadowOf(service).getLastForegroundNotificationId());
        open();
        // Drains the services started so far, so that the next one recorded comes from the toggle.
        while (shadowOf(activity).getNextStartedService() != null) {
            // services started so far
        }
        assertFalse(toggle("Keep running in the foreground"));
        assertFalse(saved().isForeground());

        Intent restart = shadowOf(activity).getNextStartedService();
        assertEquals(KeyguardService.class.getName(), restart.getComponent().getClassName());
        // Robolectric only records the restart intent, so it is delivered to the running service
        // by hand.
        service.onStartCommand(restart, 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void moreAppsComeFromTheServerTheConfigAssetNames() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("[{\"title\":\"Notes\",\"pkn\":\"com.example.notes\",\"content\":\"Quick notes\","
                + "\"icon\":\"file:///android_asset/ainads/clock.png\"}]"));
        // Port 0 lets the system pick a free port, which is then written into the asset.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // an asset overlay whose ainads_config.zz names the server, as a build pointing at one ships it
        File apk = new File(Device.app().getCacheDir(), "config.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/ainads_config.zz"));
            zip.write(("[{\"url\":\"http://127.0.0.1:" + server.getPort() + "/ads\"}]").getBytes("UTF-8"));
        }
        AssetManager assets = Device.app().getAssets();
        // The shipped assets are kept so the finally block can restore them for other tests.
        ApkAssets[] shipped = assets.getApkAssets();
        assets.addAssetPath(apk.getPath());
        try {
            open();
            // Polls for up to about 5 s (100 × 50 ms) while only the 22 bundled rows are listed.
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 22; i++) {
                Thread.sleep(50);
                Device.idle();
            }
            assertEquals("/ads", server.takeRequest().getPath());
            // 22 bundled rows plus the one fetched make 23, and the new row is at position 22.
            assertEquals(23, list.getAdapter().getItemCount());
            assertEquals("Notes|Quick notes", text(LaunchActivityTest.row(list, 22)));
        } finally {
            assets.setApkAssets(shipped, true);
            server.shutdown();
        }
    }

    @Test
    public void moreAppsRowOpensTheStore() {
        open();
        // "Flashlight" is a bundled row, and its click opens the store page for its package.
        row("Flashlight").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.flashlight", intent.getDataString());
    }
}
