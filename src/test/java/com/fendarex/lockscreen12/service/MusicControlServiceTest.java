/*
 * Checks MusicControlService as KeyguardService runs it, using EventBus LockEvents in both
 * directions. The test registers itself as a subscriber and queues every event that is not one of
 * its own questions, and answer takes those events in order with a timeout. player builds a
 * MediaController whose binder is a proxy, so the keys and seeks the service sends are recorded as
 * strings. press posts button events and then waits until the service's output arrives.
 */
package com.fendarex.lockscreen12.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.RemoteControlClient;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ISessionController;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.event.LockEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MusicControlService as a notification listener that KeyguardService binds: the LockEvent
 * questions and answers, the player's updates, and the keys it sends to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicControlServiceTest {

    /**
     * Filled by the subscriber method and drained in order by answer.
     */
    private final BlockingQueue<LockEvent> answers = new LinkedBlockingQueue<>();

    /** Services of earlier tests in this JVM stay subscribed to the default bus: start a new one. */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** What the music service posts (6, 7, 10), as the lock screen receives it. */
    @Subscribe
    public void on(LockEvent event) {
        // A subscriber also receives the events it posts itself, so the questions 8 and 9 are
        // dropped here.
        if (event.getType() != 8 && event.getType() != 9) {
            answers.add(event);
        }
    }

    private Object answer(int type) throws InterruptedException {
        // poll returns null after 5 seconds, and the getType call then throws, so a missing answer
        // fails the test.
        LockEvent event = answers.poll(5, TimeUnit.SECONDS);
        assertEquals(type, event.getType());
        return event.getData();
    }

    /**
     * A player's session as the system hands it to listeners: its controller answers with the
     * transport-controls flag and records the media buttons (down only) and seeks it receives.
     */
    private static MediaController player(List<String> received) {
        MediaController controller = new MediaSession(Device.app(), "player").getController();
        // Every call the controller makes on its session goes to this proxy: a media button is
        // recorded as its key code on ACTION_DOWN only, and a seek as "seek" plus its position.
        Object binder = Proxy.newProxyInstance(ISessionController.class.getClassLoader(), new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendMediaButton") && ((KeyEvent) args[1]).getAction() == KeyEvent.ACTION_DOWN) {
                received.add(String.valueOf(((KeyEvent) args[1]).getKeyCode()));
            } else if (method.getName().equals("seekTo")) {
                received.add("seek " + args[1]);
            }
            // getFlags reports transport-control handling, every other boolean method returns
            // true, and all remaining methods return null.
            return method.getName().equals("getFlags") ? (Object) (long) MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS
                    : method.getReturnType() == boolean.class ? (Object) true : null;
        });
        // Replaces the session binder, so the controller talks to the proxy instead of the real
        // session.
        ReflectionHelpers.setField(controller, "mSessionBinder", binder);
        Bitmap art = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putLong(MediaMetadata.METADATA_KEY_DURATION, 200000)
                .putBitmap(MediaMetadata.METADATA_KEY_ART, art).build());
        // A paused state at position 1000 and speed 1 is the position that getMusicPosition reads
        // later.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 1000, 1).build());
        return controller;
    }

    /** Posts the events as the lock screen's buttons do and lets the service's keys arrive. */
    private static void press(List<String> received, int... types) throws InterruptedException {
        // The waiting loop below counts only entries added after this point.
        int before = received.size();
        for (int type : types) {
            EventBus.getDefault().post(new LockEvent(type));
        }
        // It waits at least 10 rounds (500 ms) and keeps going, up to 50 rounds (2.5 s), while
        // nothing new has been received.
        for (int i = 0; i < 10 || (i < 50 && received.size() == before); i++) {
            Thread.sleep(50);
            Device.idle();
        }
    }

    @Test
    public void answersQuestionsFollowsThePlayerAndSendsItsKeys() throws Exception {
        Device.grantAll();
        KeyguardService keyguard = Device.startKeyguard();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new LockEvent(8));
        // Before any player exists, question 8 is answered with the default title and artist
        // strings.
        assertArrayEquals(new String[]{Device.app().getString(R.string.music_default_title), Device.app().getString(R.string.music_default_artist)},
                (String[]) answer(6));
        EventBus.getDefault().post(new LockEvent(9));
        answer(7);

        List<String> received = new ArrayList<>();
        MediaSessionManager sessions = (MediaSessionManager) Device.app().getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Once the controller is added, the service reports answers 10, 7 and 6 in that order,
        // filled from the player's state and metadata.
        shadowOf(sessions).addController(player(received));
        Device.idle();
        assertEquals(Boolean.FALSE, answer(10));
        assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, answer(7));
        assertArrayEquals(new String[]{"Song", "Band"}, (String[]) answer(6));
        assertEquals(200000, keyguard.getMusicDuration());
        assertEquals(50, keyguard.getAlbumArt().getWidth());
        // At least 1000, the position at which the paused state was set.
        assertTrue(keyguard.getMusicPosition() >= 1000);
        // 50 of a 200000 duration gives the recorded "seek 100000".
        keyguard.seekMusic(50);

        AudioManager audio = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
        // Sets a known volume of 5 so the rise caused by the presses can be measured.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        press(received, 1);
        press(received, 2, 3, 4, 4, 5);
        // All the presses together must produce exactly these keys, in this order, after the seek
        // and raise the music stream by one step, from 5 to 6.
        assertEquals("[seek 100000, 126, 87, 88]", received.toString());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
