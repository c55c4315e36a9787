/*
 * A plain holder filled through setters, with two derived readings: whether the battery is
 * charging, and its percentage.
 */
package com.fendarex.lockscreen12.model;

import android.os.BatteryManager;

/**
 * Battery state from the ACTION_BATTERY_CHANGED extras: level, scale and status.
 */
public class Battery {

    private int level;
    private int scale;
    private int status;

    public int getLevel() {
        return level;
    }

    public int getScale() {
        return scale;
    }

    public int getStatus() {
        return status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A full battery counts as charging, as the battery view draws it.
     */
    public boolean isCharging() {
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * level * 100 / scale. The monitor reads a missing scale as 0; then the level itself is
     * returned.
     */
    public int getBatteryPercentage() {
        // A level of 80 with a scale of 0 returns 80, which also avoids dividing by zero.
        if (scale == 0) {
            return level;
        }
        // Integer division truncates: level 45 with scale 50 gives 90, and level 1 with scale 3
        // gives 33.
        return level * 100 / scale;
    }
}
