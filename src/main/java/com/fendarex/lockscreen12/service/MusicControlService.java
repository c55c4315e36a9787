/*
 * Follows the active media player and forwards controls to it. A RemoteController registered with
 * AudioManager delivers metadata and playback-state callbacks, which are cached and posted on
 * EventBus as LockEvent 6 (title and artist), 7 (playback state) and 10 (client change). Incoming
 * LockEvents arrive on a background thread: key presses and volume steps are posted to
 * mainHandler, while types 8 and 9 re-post the cached metadata or state at once. KeyguardService
 * binds through LocalBinder to read position, duration and artwork and to seek, and onCreate
 * starts KeyguardService so that this binding happens.
 */
package com.fendarex.lockscreen12.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.view.KeyEvent;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.event.LockEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MusicControlService extends NotificationListenerService implements RemoteUpdateListener {
    /**
     * Static and shared; onDestroy removes every pending callback on it, not only those this
     * service posted.
     */
    public static Handler mainHandler = new Handler();
    private RemoteController remoteController;

    /**
     * These are not literal playing and paused states: a PLAYING callback sets both true, a PAUSED
     * callback sets both false, and onEvent type 1 toggles paused to mark that a key was just
     * sent.
     */
    private boolean playing, paused;

    private boolean registered;

    private AudioManager audioManager;

    private String title = "";
    private String artist = "";

    private long duration = -1;

    private Bitmap artwork;

    private int playbackState;

    public class LocalBinder extends Binder {
        public MusicControlService getService() {
            return MusicControlService.this;
        }
    }

    private void dispatchKeyEvent(KeyEvent keyEvent) {
        if (audioManager != null) {
            try {
                audioManager.dispatchMediaKeyEvent(keyEvent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * With a RemoteController, the down and up events go through it and the result is true only if
     * both were accepted. Otherwise they are dispatched via AudioManager with the same uptime
     * timestamp and the method returns false.
     */
    private boolean sendMediaKey(int keyCode) {
        if (remoteController != null) {
            KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            boolean downResult = remoteController.sendMediaKeyEvent(keyDown);
            KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            boolean upResult = remoteController.sendMediaKeyEvent(keyUp);
            return downResult && upResult;
        } else {
            long eventtime = SystemClock.uptimeMillis();
            KeyEvent keyEvent = new KeyEvent(eventtime, eventtime,
                    KeyEvent.ACTION_DOWN, keyCode, 0);
            dispatchKeyEvent(keyEvent);
            dispatchKeyEvent(KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP));
        }
        return false;
    }

    /**
     * Registers at most once, and an exception leaves registered false. registered then gates
     * getPosition, seekTo, the artwork and sync setup below, and the unregister in onDestroy.
     */
    private void registerClient() {
        try {
            if (!registered) {
                registered = audioManager.registerRemoteController(remoteController);
            }
        } catch (Exception e) {
            registered = false;
        }

        if (registered) {
            try {
                remoteController.setArtworkConfiguration(100, 100);
                remoteController.setSynchronizationMode(RemoteController.POSITION_SYNCHRONIZATION_CHECK);
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LockEvent event) {
        Runnable runnable = null;
        switch (event.getType()) {
            case 1:
                // Trace: after a PLAYING callback (both true) it sends PLAY_PAUSE and clears
                // paused; after a PAUSED callback (both false) it sends PLAY and sets paused. The
                // mixed state in between matches neither branch, so a second tap before the
                // player's next callback is ignored.
                runnable = () -> {
                    if (playing && paused) {
                        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                        paused = false;
                    } else if (!playing && !paused) {
                        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
                        paused = true;
                    }
                };
                break;
            case 2:
                // The flags are written on the main thread only, as the playback callbacks do.
                runnable = () -> {
                    paused = true;
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                };
                break;
            case 3:
                runnable = () -> {
                    paused = true;
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                };
                break;
            case 4:
                // Volume steps go to the music stream and show the system volume UI.
                runnable = () -> audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case 5:
                runnable = () -> audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            // Types 8 and 9 are requests that answer at once with the cached values as types 6 and
            // 7, on the calling thread, without going through mainHandler.
            case 8:
                String[] metaData = {title, artist};
                EventBus.getDefault().post(new LockEvent(6, metaData));
                break;
            case 9:
                EventBus.getDefault().post(new LockEvent(7, playbackState));
                break;
        }
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    public long getPosition() {
        if (remoteController != null && registered) {
            return remoteController.getEstimatedMediaPosition();
        }
        return 0;
    }

    public void seekTo(int percent) {
        try {
            if (remoteController != null && registered) {
                // The long duration widens the product, so 50 percent of a 240000 ms track seeks
                // to 120000; with duration -1, every percent below 100 gives 0.
                long pos = (percent * duration) / 100;
                remoteController.seekTo(pos);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public long getDuration() {
        return duration;
    }

    public Bitmap getArtwork() {
        return artwork;
    }

    private IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onClientChange(boolean clearing) {
        // Clearing drops the cached metadata and sets playbackState to -100, which a later type 9
        // request reports; the type 10 event is posted whether or not it cleared.
        if (clearing) {
            title = "";
            artist = "";
            artwork = null;
            playbackState = -100;
        }
        EventBus.getDefault().post(new LockEvent(10,
                Boolean.valueOf(clearing)));
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        // Title and artist fall back to their previous values when the key is missing, but
        // duration resets to -1 and artwork to null on every update.
        title = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                title);
        artist = metadataEditor.getString(
                MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        duration = metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, -1L);
        artwork = metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);

        String[] metaData = {title, artist};

        EventBus.getDefault().post(new LockEvent(6, metaData));
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {

    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        // Other states, such as buffering or stopped, leave both flags alone but are still stored
        // and posted as type 7.
        playbackState = state;
        switch (playbackState) {
            case RemoteControlClient.PLAYSTATE_PLAYING:
                playing = true;
                paused = true;
                break;
            case RemoteControlClient.PLAYSTATE_PAUSED:
                playing = paused = false;
                break;
        }
        EventBus.getDefault().post(new LockEvent(7,
                playbackState));
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        EventBus.getDefault().register(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        remoteController = new RemoteController(this, this);
        registerClient();
        // Seeds the paused flag from whether music is already active, before any playback callback
        // has arrived.
        paused = audioManager.isMusicActive();

        // Title and artist start from their default strings.
        title = getString(R.string.music_default_title);
        artist = getString(R.string.music_default_artist);

        // KeyguardService does not read this action, but its onStartCommand runs the listener
        // check that binds back to this service.
        Intent intent = new Intent(this, KeyguardService.class);
        intent.setAction("________action.bind.music.control");
        startService(intent);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Unregisters only what registerClient succeeded in registering.
        if (registered) {
            audioManager.unregisterRemoteController(remoteController);
            registered = false;
        }

        remoteController = null;
        audioManager = null;
        // Keys and volume changes still queued would meet the cleared fields.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
