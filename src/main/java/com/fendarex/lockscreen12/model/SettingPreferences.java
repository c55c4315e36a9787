/*
 * Holds the lock-screen settings as one object: lock and foreground flags, the theme index in use,
 * passcode switch and value, notification click and privacy switches, vibration, unlock sound,
 * clock format, battery percentage, carrier text and music control. Each field has a plain getter
 * and setter, with no checks or links between fields. For example, a passcode string can stay
 * stored while passCodeEnabled is false. The full constructor sets all thirteen fields in one
 * call.
 */
package com.fendarex.lockscreen12.model;

public class SettingPreferences {

    private boolean foreground;
    private boolean lockEnabled;
    private int usingThemeIndex; //使用的主题index
    private boolean passCodeEnabled; //是否有密码锁
    private boolean notificationClickEnabled; //通知点击开关
    private String passCodeValues; // 锁屏密码

    private boolean vibration;
    private boolean unlockSound;
    private boolean twentyFourFormat;
    private boolean batteryPercentage;

    private String carrier;

    private boolean privateNotification;

    private boolean musicControlEnabled; //是否启用音乐控制

    /**
     * Leaves every boolean false, the theme index 0, and passCodeValues and carrier null until the
     * setters are called.
     */
    public SettingPreferences(){}

    /**
     * The parameters begin lockEnabled, usingThemeIndex, passCodeEnabled, foreground, which
     * differs from the field order; the other nine follow the field order. Many neighbouring
     * parameters are booleans, so swapping two of them still compiles and silently stores each
     * value in the other setting.
     */
    public SettingPreferences(boolean lockEnabled, int usingThemeIndex, boolean passCodeEnabled,
                              boolean foreground, boolean notificationClickEnabled, String passCodeValues,
                              boolean vibration,
                              boolean unlockSound,
                              boolean twentyFourFormat,
                              boolean batteryPercentage,
                              String carrier,
                              boolean privateNotification,
                              boolean musicControlEnabled
    ) {
        this.foreground = foreground;
        this.lockEnabled = lockEnabled;
        this.usingThemeIndex = usingThemeIndex;
        this.passCodeEnabled = passCodeEnabled;
        this.notificationClickEnabled = notificationClickEnabled;
        this.passCodeValues = passCodeValues;
        this.vibration = vibration;
        this.unlockSound = unlockSound;
        this.twentyFourFormat = twentyFourFormat;
        this.batteryPercentage = batteryPercentage;
        this.carrier = carrier;
        this.privateNotification = privateNotification;
        this.musicControlEnabled = musicControlEnabled;
    }


    public String getCarrier() {
        return carrier;
    }

    public String getPassCodeValues() {
        return passCodeValues;
    }

    public int getUsingThemeIndex() {
        return usingThemeIndex;
    }

    public boolean isBatteryPercentage() {
        return batteryPercentage;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public boolean isMusicControlEnabled() {
        return musicControlEnabled;
    }

    public boolean isNotificationClickEnabled() {
        return notificationClickEnabled;
    }

    public boolean isPassCodeEnabled() {
        return passCodeEnabled;
    }

    public boolean isPrivateNotification() {
        return privateNotification;
    }

    public boolean isTwentyFourFormat() {
        return twentyFourFormat;
    }

    public boolean isUnlockSound() {
        return unlockSound;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setBatteryPercentage(boolean batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void setMusicControlEnabled(boolean musicControlEnabled) {
        this.musicControlEnabled = musicControlEnabled;
    }

    public void setNotificationClickEnabled(boolean notificationClickEnabled) {
        this.notificationClickEnabled = notificationClickEnabled;
    }

    public void setPassCodeEnabled(boolean passCodeEnabled) {
        this.passCodeEnabled = passCodeEnabled;
    }

    public void setPassCodeValues(String passCodeValues) {
        this.passCodeValues = passCodeValues;
    }

    public void setPrivateNotification(boolean privateNotification) {
        this.privateNotification = privateNotification;
    }

    public void setTwentyFourFormat(boolean twentyFourFormat) {
        this.twentyFourFormat = twentyFourFormat;
    }

    public void setUnlockSound(boolean unlockSound) {
        this.unlockSound = unlockSound;
    }

    public void setUsingThemeIndex(int usingThemeIndex) {
        this.usingThemeIndex = usingThemeIndex;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }
}
