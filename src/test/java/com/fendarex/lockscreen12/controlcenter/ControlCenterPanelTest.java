/*
 * Tests the control centre panel of another lock theme. Before each test the overlay from
 * IosLockPageTest is pulled down from its top edge; the test then taps tiles, drags sliders and
 * checks system settings, icons and launches. The class is its own ServiceConnection and bus
 * subscriber, so the music test can reach MusicControlService through its local binder and record
 * the LockEvent types the buttons post. Radio icons are checked only after the test sends the
 * matching state broadcast.
 */
package com.fendarex.lockscreen12.controlcenter;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.service.MusicControlService;
import com.fendarex.lockscreen12.util.SystemControls;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fendarex.lockscreen12.controlcenter.IosLockPageTest.shown;
import static com.fendarex.lockscreen12.controlcenter.IosLockPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The control centre of the "iOS 12 X" lock screen (ControlCenterPanel), pulled down from the top, and
 * the music it shares with the now-playing header (music.MusicControllerView).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlCenterPanelTest implements ServiceConnection {

    private View lock;
    private MusicControlService music;
    /**
     * Copy-on-write, so the bus may add entries from any thread while the test compares the list.
     */
    private final List<Integer> commands = new CopyOnWriteArrayList<>();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Keeps the service instance from its local binder; the music test calls the service's
        // RemoteController callbacks on it directly.
        music = ((MusicControlService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /** What reaches MusicControlService over the bus. */
    @Subscribe
    public void on(LockEvent event) {
        commands.add(event.getType());
    }

    @Before
    public void pullDown() {
        lock = IosLockPageTest.lock();
        // A drag from 5 px below the top edge down to y 250, along the centre line, opens the
        // panel.
        Device.drag(lock, lock.getWidth() / 2f, 5, lock.getWidth() / 2f, 250);
        assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_control_center));
    }

    private void outside() {
        // Start and end are the same point 20 px above the bottom, so this acts as a tap below the
        // panel.
        Device.drag(lock, lock.getWidth() / 2f, lock.getHeight() - 20, lock.getWidth() / 2f, lock.getHeight() - 20);
    }

    private void tap(int id) {
        Device.tap(lock, lock.findViewById(id));
        // Runs 100 ms of frames after each tap, so icon and alert changes are in place before the
        // next check.
        Device.frames(lock, 100);
    }

    /** Drags a slider from its lower quarter up to its top. */
    private void slideUp(int id) {
        View bar = lock.findViewById(id);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getWidth() / 2f;
        // Drags from three quarters of the way down the bar to 2 px below its top, along its
        // centre line.
        Device.drag(lock, x, at[1] + bar.getHeight() * 3 / 4f, x, at[1] + 2);
    }

    private int icon(int id) {
        // Gives the resource id of the drawable an image view shows, which is used to tell on
        // icons from off icons.
        return shadowOf(((ImageView) lock.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void appTile(int position) {
        ViewGroup apps = lock.findViewById(R.id.ios12x_control_center_apps_gridView);
        // Taps a grid item's panel button by position: 0 toggles the torch and 1 leads to the
        // timer launch.
        Device.tap(lock, apps.getChildAt(position).findViewById(R.id.ios12_control_center_apps_item_panelButton));
    }

    @Test
    public void togglesSlidersAndRadiosAndATapOutsideCloses() throws Exception {
        Context app = Device.app();
        Device.screenshot(lock, "ios12x-control-centre");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        tap(R.id.ios12x_control_center_dndView);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        tap(R.id.ios12x_control_center_autoRotateView);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        int brightness = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        slideUp(R.id.ios12x_control_center_brightnessSeekBar);
        // Only an increase is checked, because the starting brightness depends on earlier state.
        assertTrue(Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > brightness);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        slideUp(R.id.ios12x_control_center_volumeSeekBar);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        boolean wifi = SystemControls.isWifiEnabled(app);
        tap(R.id.ios12x_control_center_wireless_wifiButton);
        assertNotEquals(wifi, SystemControls.isWifiEnabled(app));
        // The broadcast reports the new state, worked out from the old one: if wifi was on, it
        // reports DISABLED. The icon is checked only after this broadcast.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                wifi ? WifiManager.WIFI_STATE_DISABLED : WifiManager.WIFI_STATE_ENABLED));
        Device.idle();
        assertEquals(wifi ? R.drawable.ios12_control_center_wifi_off : R.drawable.ios12_control_center_wifi_on,
                icon(R.id.ios12x_control_center_wireless_wifiImageView));
        boolean bluetooth = SystemControls.isBluetoothEnabled();
        tap(R.id.ios12x_control_center_wireless_bluetoothButton);
        assertNotEquals(bluetooth, SystemControls.isBluetoothEnabled());
        // Sent without a state extra; the icon is then checked against the flipped adapter state.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        Device.idle();
        assertEquals(bluetooth ? R.drawable.ios12_control_center_bluetooth_off : R.drawable.ios12_control_center_bluetooth_on,
                icon(R.id.ios12x_control_center_wireless_bluetoothImageView));

        outside();
        // Closing leaves the panel INVISIBLE while the lock itself stays VISIBLE.
        assertEquals(View.INVISIBLE, shown(lock, R.id.ios12x_control_center));
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void wirelessTilesAndAppsGoThroughTheAlertWindowAndFlashlightTogglesTheTorch() {
        // a drag across the mirroring tile is no tap: it opens nothing
        View mirror = lock.findViewById(R.id.ios12x_control_center_mirrorView);
        int[] at = new int[2];
        mirror.getLocationInWindow(at);
        float y = at[1] + mirror.getHeight() / 2f;
        // Drags horizontally across the tile from 5 px inside one edge to 5 px inside the other.
        Device.drag(lock, at[0] + 5, y, at[0] + mirror.getWidth() - 5, y);
        assertEquals(View.GONE, shown(lock, R.id.ios12x_lock_alter_window));
        // nor is a touch cancelled right after it went down
        long down = SystemClock.uptimeMillis();
        Device.touch(mirror, MotionEvent.ACTION_DOWN, 10, 10, down);
        // Uses the same down time, so CANCEL ends the gesture that began with the DOWN above.
        Device.touch(mirror, MotionEvent.ACTION_CANCEL, 10, 10, down);
        Device.frames(lock, 100);
        assertEquals(View.GONE, shown(lock, R.id.ios12x_lock_alter_window));
        // Each of the three tiles shows the alert, and the negative button hides it again to GONE.
        for (int id : new int[]{R.id.ios12x_control_center_wireless_airplaneButton, R.id.ios12x_control_center_wireless_cellularButton,
                R.id.ios12x_control_center_mirrorView}) {
            tap(id);
            assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_lock_alter_window));
            tap(R.id.ios_lock_alter_window_negative_button);
            assertEquals(View.GONE, shown(lock, R.id.ios12x_lock_alter_window));
        }
        // Checks for a flip rather than a fixed state, so the starting state of the torch does not
        // matter.
        boolean torch = SystemControls.isTorchOn();
        appTile(0);
        assertEquals(!torch, SystemControls.isTorchOn());

        // Called before the tile tap as well as after it; only the second result is checked.
        IosLockPageTest.launched();
        appTile(1);
        assertEquals(View.VISIBLE, shown(lock, R.id.ios12x_lock_alter_window));
        tap(R.id.ios_lock_alter_window_positive_remind_next_time_button);
        // The positive button unlocks, hiding the overlay, and the timer action is launched.
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertEquals(AlarmClock.ACTION_SET_TIMER, IosLockPageTest.launched().getAction());
    }

    @Test
    public void musicShowsWhatTheMusicServiceReportsAndSendsItTheCommands() throws Exception {
        // Music control is switched on, then the service is bound with auto-create and idle lets
        // onServiceConnected set music before it is used.
        IosLockPageTest.settings(p -> p.setMusicControlEnabled(true));
        Device.app().bindService(new Intent(Device.app(), MusicControlService.class), this, Context.BIND_AUTO_CREATE);
        Device.idle();
        View header = lock.findViewById(R.id.ios12_header_music_part);
        assertEquals(View.GONE, header.getVisibility());

        // A player starts: the service hears its state and metadata through its RemoteController.
        music.onClientPlaybackStateUpdate(RemoteControlClient.PLAYSTATE_PLAYING, 0, 0, 1f);
        RemoteController.MetadataEditor metadata = new RemoteController(Device.app(), music).editMetadata();
        metadata.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        metadata.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
        music.onClientMetadataUpdate(metadata);
        // Updates reach the views asynchronously, so the test waits for the title before checking
        // the rest.
        Device.await(() -> "Song".equals(text(lock, R.id.ios12_music_controller_title_textView)));
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Singer", text(lock, R.id.ios12_music_controller_artist_textView));
        assertEquals("Song", text(lock, R.id.ios12x_control_center_musicView_titleTextView));
        assertEquals("Singer", text(lock, R.id.ios12x_control_center_musicView_artistTextView));
        // While playing, both play/pause buttons show the pause icon.
        assertEquals(R.drawable.ios12_music_controller_pause, icon(R.id.ios12_music_controller_play_pause_imageView));
        assertEquals(R.drawable.ios12_control_center_music_pause, icon(R.id.ios12x_control_center_musicView_play_pause_ImageView));

        EventBus.getDefault().register(this);
        try {
            // Three panel buttons, then 0 as a marker that closes the panel, then the header's
            // three buttons. From either place, prev, play/pause and next post 3, 1 and 2.
            for (int id : new int[]{R.id.ios12x_control_center_musicView_prevImageView, R.id.ios12x_control_center_musicView_play_pause_ImageView,
                    R.id.ios12x_control_center_musicView_nextImageView, 0, R.id.ios12_music_controller_prev_imageView,
                    R.id.ios12_music_controller_play_pause_imageView, R.id.ios12_music_controller_next_imageView}) {
                if (id == 0) {
                    outside();
                    Device.screenshot(lock, "ios12x-now-playing");
                } else {
                    Device.tap(lock, lock.findViewById(id));
                }
            }
            assertEquals(Arrays.asList(3, 1, 2, 3, 1, 2), commands);
        } finally {
            // Unregistered in finally, so a failed check does not leave this test subscribed to
            // the default bus.
            EventBus.getDefault().unregister(this);
        }

        AudioManager audio = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0, so any rise shows that the header's bar changed it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        View volume = lock.findViewById(R.id.ios12_music_controller_volume_seekBar);
        int[] at = new int[2];
        volume.getLocationInWindow(at);
        // Drags along the middle of the bar, from 10 px inside its left end to 10 px inside its
        // right end.
        Device.drag(lock, at[0] + 10, at[1] + volume.getHeight() / 2f, at[0] + volume.getWidth() - 10, at[1] + volume.getHeight() / 2f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        // The player goes away.
        music.onClientChange(true);
        Device.await(() -> header.getVisibility() == View.GONE);
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(Device.app().getString(R.string.music_default_title), text(lock, R.id.ios12x_control_center_musicView_titleTextView));
    }
}
