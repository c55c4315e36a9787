/*
 * Starts the real KeyguardService through the Device test helper and drives it with broadcasts,
 * screen on and off, and call-state changes. Lock state is judged by the overlay view that the
 * service adds to the WindowManager. The static helpers settings, locked and unlock are
 * package-visible, so other tests in the package can reuse them. Most steps follow an action with
 * Device.idle so that main-looper work finishes before the asserts run.
 */
package com.fendarex.lockscreen12.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.SoundPool;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.activity.LaunchActivity;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.util.SystemControls;
import com.fendarex.lockscreen12.util.torch.TorchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * KeyguardService as Android runs it: screen off locks, the lock/unlock broadcasts, the home key
 * after a launch, calls, unlock feedback, the foreground notification, the restart pair and the
 * flashlight (TorchManager set up at start, toggled by SystemControls).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardServiceTest {

    /**
     * The same application object that Device.startKeyguard runs the service in.
     */
    private final Application app = Device.app();

    /**
     * Loads the stored preferences, applies one change and saves them back, so a test alters a
     * single setting and keeps the rest.
     */
    static void settings(Consumer<SettingPreferences> change) {
        SettingPreferences preferences = SettingDao.loadPreferences(Device.app());
        change.accept(preferences);
        SettingDao.savePreferences(Device.app(), preferences);
    }

    /** The lock overlay is in the WindowManager and visible. */
    static boolean locked() {
        // After an unlock the overlay stays attached but becomes INVISIBLE, so an attached overlay
        // alone does not count as locked.
        return !Device.overlays().isEmpty() && Device.overlay().getVisibility() == View.VISIBLE;
    }

    static void unlock() {
        KeyguardService.sendUnlockBroadcast(Device.app());
        Device.idle();
    }

    /**
     * Idling after the broadcast lets the service's receiver run before the test asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        Device.idle();
    }

    @Test
    public void screenOffLocksWithTheSavedTheme() throws Exception {
        Device.startKeyguard();
        // No permissions have been granted yet, so screen off must not lock; after grantAll, a
        // disabled lock must not lock either.
        Device.screenOff();
        assertTrue(Device.overlays().isEmpty());
        Device.grantAll();
        settings(p -> p.setLockEnabled(false));
        Device.screenOff();
        assertTrue(Device.overlays().isEmpty());

        settings(p -> p.setLockEnabled(true));
        Device.screenOff();
        View first = Device.overlay();
        assertTrue(locked());
        // Theme 0 has no ios11 wallpaper view, and that view's presence is how the test tells the
        // themes apart.
        assertNull(first.findViewById(R.id.ios11_lock_wallpaperImageView));
        unlock();
        assertEquals(View.INVISIBLE, first.getVisibility());

        settings(p -> p.setUsingThemeIndex(1));
        Device.screenOff();
        // Switching to theme 1 still leaves a single overlay, so the new theme's view takes the
        // old one's place rather than stacking on top of it.
        assertEquals(1, Device.overlays().size());
        assertNotNull(Device.overlay().findViewById(R.id.ios11_lock_wallpaperImageView));
        assertTrue(locked());

        unlock();
        settings(p -> p.setUsingThemeIndex(0));
        Device.screenOff();
        View hint = Device.overlay().findViewById(R.id.ios12x_lock_indicator_swipe_to_unlock_textView);
        Device.screenOn();
        // Real time must pass before idling; after screen on, the test expects the swipe hint to
        // be visible and animating.
        Thread.sleep(3300);
        Device.idle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNotNull(hint.getAnimation());
    }

    @Test
    public void lockBroadcastsNeedTheTokenAndHomeRelocksOnceAfterALaunch() {
        Device.grantAll();
        Device.startKeyguard();
        // A lock action without the service's token is ignored, while sendLockBroadcast adds the
        // token and locks.
        send(new Intent(KeyguardService.getLockAction(app)).setPackage(app.getPackageName()));
        assertTrue(Device.overlays().isEmpty());
        KeyguardService.sendLockBroadcast(app);
        Device.idle();
        assertTrue(locked());
        // An unlock carrying a wrong lock_token leaves the screen locked.
        send(new Intent(KeyguardService.getUnlockAction(app)).putExtra("lock_token", "forged"));
        assertTrue(locked());
        unlock();
        assertFalse(locked());

        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // A home key press right after an ordinary unlock does not relock.
        send(home);
        assertFalse(locked());
        // Launching through LaunchActivity arms a relock, which the next close-system-dialogs
        // broadcast triggers even when its reason is recentapps.
        LaunchActivity.launch(app, "_____android.settings");
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertTrue(locked());
        unlock();
        // The relock happens only once: after unlocking again, the home key leaves the screen
        // unlocked.
        send(home);
        assertFalse(locked());
    }

    @Test
    public void callsUnlockAndLockAgainWhenHungUp() {
        Device.grantAll();
        Device.startKeyguard();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // setCallState notifies all listeners in a loop that breaks when one of them unregisters
        // another (the theme's signal listener on unlock), so ringing goes to KeyguardService's alone.
        PhoneStateListener calls = shadowOf(telephony).getListener();
        Device.screenOff();
        assertTrue(locked());
        // A ringing call removes the lock screen.
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        Device.idle();
        assertFalse(locked());
        // While the call is off hook, neither the lock broadcast nor screen off locks; returning
        // to idle brings the lock back.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        KeyguardService.sendLockBroadcast(app);
        Device.screenOff();
        assertFalse(locked());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Device.idle();
        assertTrue(locked());

        unlock();
        // Ringing that ends without the call being answered also relocks once the call state
        // returns to idle.
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Device.idle();
        assertTrue(locked());
    }

    @Test
    public void unlockSoundAndVibrationFollowTheSettings() {
        Device.grantAll();
        KeyguardService service = Device.startKeyguard();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        Device.screenOff();
        unlock();
        // With both settings off, the test expects no vibration and no SoundPool to be created.
        assertFalse(shadowOf(vibrator).isVibrating());
        Object controller = ReflectionHelpers.getField(service, "screenController");
        assertNull(ReflectionHelpers.getField(controller, "soundPool"));

        settings(p -> {
            p.setUnlockSound(true);
            p.setVibration(true);
        });
        Device.screenOff();
        unlock();
        assertTrue(shadowOf(vibrator).isVibrating());
        // Once vibration is enabled, an unlock vibrates for 20 ms.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        SoundPool pool = ReflectionHelpers.getField(controller, "soundPool");
        // The shadow SoundPool plays a sound only after its load is reported, so the load is
        // completed here before the play is checked.
        shadowOf(pool).notifyResourceLoaded(R.raw.unlock_sound, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.unlock_sound));
    }

    @Test
    public void foregroundNotificationFollowsTheSetting() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        settings(p -> p.setForeground(true));
        KeyguardService service = Device.startKeyguard();
        // With foreground enabled, starting the service posts notification 999.
        assertNotNull(shadowOf(manager).getNotification(999));
        settings(p -> p.setForeground(false));
        // A later start command rereads the setting and removes the notification; the start id of
        // 2 marks it as a second start.
        service.onStartCommand(new Intent(app, KeyguardService.class), 0, 2);
        assertNull(shadowOf(manager).getNotification(999));
    }

    /** Whether the app has started that service since the last call; forgets what it saw. */
    private boolean started(Class<?> service) {
        boolean found = false;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            found |= service.getName().equals(intent.getComponent().getClassName());
        }
        // Clearing the list makes each call see only the services started after the previous call.
        shadowOf(app).clearStartedServices();
        return found;
    }

    @Test
    public void protectionAndKeyguardServicesRestartEachOther() {
        // Creating KeyguardService starts ProtectionService, and destroying KeyguardService starts
        // it again.
        KeyguardService keyguard = Device.startKeyguard();
        assertTrue(started(ProtectionService.class));
        ProtectionService protection = Robolectric.buildService(ProtectionService.class).create().get();
        keyguard.onDestroy();
        Device.idle();
        assertTrue(started(KeyguardService.class));

        Robolectric.buildService(KeyguardService.class).create();
        // This call only drains the start made by the new KeyguardService, so the assert below
        // sees just the restart triggered by ProtectionService's onDestroy.
        started(ProtectionService.class);
        protection.onDestroy();
        Device.idle();
        assertTrue(started(ProtectionService.class));
    }

    private static void toggle() throws InterruptedException {
        SystemControls.toggleTorch();
        // The torch switch finishes off the main thread, so the test sleeps before idling the
        // looper.
        Thread.sleep(300);
        Device.idle();
    }

    @Test
    public void flashlightToggleTurnsTheTorchOnAndOff() throws Exception {
        // Clearing the singleton makes startKeyguard build a new TorchManager on this test's
        // camera service.
        ReflectionHelpers.setStaticField(TorchManager.class, "INSTANCE", null);
        Device.startKeyguard();
        CameraManager cameras = (CameraManager) Device.app().getSystemService(Context.CAMERA_SERVICE);
        toggle();
        // The shadow reports torch mode per camera id, and the test reads camera "0".
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(SystemControls.isTorchOn());
        toggle();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertFalse(SystemControls.isTorchOn());

        // setTorchMode fails once (the camera is gone for a moment): the capture-session torch,
        // which needs a preview size, takes over.
        CameraCharacteristics back = cameras.getCameraCharacteristics("0");
        shadowOf(cameras).removeCamera("0");
        toggle();
        // With the camera removed, the toggle cannot switch the torch on and the state stays off.
        assertFalse(SystemControls.isTorchOn());
        // One PRIVATE stream of 320x240 gives the capture-session path the preview size it needs
        // once camera "0" is back.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                new StreamConfiguration[]{new StreamConfiguration(ImageFormat.PRIVATE, 320, 240, false)},
                new StreamConfigurationDuration[0], new StreamConfigurationDuration[0], null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, false));
        shadowOf(cameras).addCamera("0", back);
        toggle();
        assertTrue(SystemControls.isTorchOn());
        toggle();
        assertFalse(SystemControls.isTorchOn());
    }
}
