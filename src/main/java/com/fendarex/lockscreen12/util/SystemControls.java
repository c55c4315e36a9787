/*
 * Reads and changes device settings behind quick toggles: Bluetooth, Wi-Fi, torch, auto-rotation,
 * ringer silence, brightness and music volume. Each toggle method reads the current state through
 * its is- method and writes the opposite through the matching set- method, so a toggle is only as
 * accurate as that read. Brightness and volume convert between 0–100 percentages and platform
 * scales. Settings writes go through Settings.System and are followed by notifyChange on the
 * setting's URI. A missing system service reads as off, and writes to it do nothing.
 */
package com.fendarex.lockscreen12.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.util.torch.TorchManager;

public class SystemControls {

    public static void toggleBluetooth() {
        boolean currentValue = isBluetoothEnabled();
        setBluetoothEnabled(!currentValue);
    }

    public static void toggleWifi(Context context) {
        boolean currentValue = isWifiEnabled(context);
        setWifiEnabled(context, !currentValue);
    }

    /**
     * Scales 0–100 onto the 0–255 setting with integer division, so 50 becomes 127. notifyChange
     * then alerts observers of the brightness URI. Writing Settings.System needs the
     * write-settings permission.
     */
    public static void setBrightnessPercent(Context context, int percent) {
        int value = (percent * 255) / 100;
        Uri uri = android.provider.Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);

        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, value);

        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Fetches WifiManager through the application context, so the manager holds no activity
     * context.
     */
    public static void setWifiEnabled(Context context, boolean value) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(value);
        }
    }

    /**
     * Returns quietly on devices without a Bluetooth adapter. enable and disable only start the
     * change, which completes later.
     */
    public static void setBluetoothEnabled(boolean value) {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null) {
            return;
        }

        if (value) {
            bluetooth.enable();
        } else {
            bluetooth.disable();
        }

    }

    /**
     * The new volume is the maximum times the fraction, truncated: with a maximum of 15, 50% gives
     * 7.5 and so 7. Flag 0 changes the level without showing the volume panel or playing a sound.
     */
    public static void setVolumePercent(Context context, int percent) {
        try {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                float fraction = percent / 100f;
                int newVolume = (int) (maxVolume * fraction);

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        newVolume, 0);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Writes 1 for on and 0 for off, the values isAutoRotationOn reads back.
     */
    public static void setAutoRotation(Context context, boolean value) {
        Uri uri = android.provider.Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);

        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, value ? 1 : 0);

        context.getContentResolver().notifyChange(uri, null);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null) {
            return false;
        }

        return bluetooth.isEnabled();
    }

    /**
     * Only WIFI_STATE_ENABLED counts as on; the enabling, disabling and unknown states read as
     * off.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return false;
        }

        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ? true : false;
    }

    /**
     * Flips the torch from its current state and calls release whenever the torch reads off
     * afterwards.
     */
    public static void toggleTorch() {
        TorchManager torchManager = TorchManager.getInstance();
        torchManager.setTorch(!torchManager.isTorchOn());

        if (!torchManager.isTorchOn()) {
            torchManager.release();
        }
    }

    public static void toggleAutoRotation(Context context) {
        boolean currentState = isAutoRotationOn(context);
        setAutoRotation(context, !currentState);
    }

    public static void setRingerSilent(Context context, boolean value) {

        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setRingerMode(value ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
        }
    }

    public static boolean isTorchOn() {
        TorchManager torchManager = TorchManager.getInstance();

        if (torchManager == null) {
            return false;
        }

        return torchManager.isTorchOn();
    }

    /**
     * A missing setting is logged and treated as off.
     */
    public static boolean isAutoRotationOn(Context context) {
        int autoRotate = 0;
        try {
            autoRotate = android.provider.Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return autoRotate == 1;
    }

    /**
     * Vibrate mode is not silent, so toggleSilentMode moves from vibrate to silent, and from
     * silent back to normal ringing.
     */
    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        return audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public static void toggleSilentMode(Context context) {
        boolean currentState = isSilentMode(context);
        setRingerSilent(context, !currentState);
    }

    /**
     * Truncates 0–255 back to 0–100, so 127 reads as 49 (12700 / 255 is 49.8).
     */
    public static int getBrightnessPercent(Context context) {
        try {
            int brightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);

            return (brightness * 100) / 255;
        } catch (Settings.SettingNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    /**
     * Uses float division, then truncation: 7 of 15 gives 46.67, returned as 46. Any exception is
     * swallowed and yields 0, as does a missing AudioManager.
     */
    public static int getVolumePercent(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                float percent = (currentVolume / (float) maxVolume) * 100f;

                return (int) percent;
            }
        } catch (Exception e) {
        }

        return 0;
    }
}
