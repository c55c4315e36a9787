/*
 * Checks Battery.getBatteryPercentage, where level 45 on scale 50 gives 90, and a scale of 0
 * returns the level of 45 unchanged.
 */
package com.fendarex.lockscreen12.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BatteryTest {

    @Test
    public void percentageIsLevelOverScaleOrTheLevelWhenScaleIsMissing() {
        Battery battery = new Battery();
        battery.setLevel(45);
        battery.setScale(50);
        assertEquals(90, battery.getBatteryPercentage());

        battery.setScale(0);
        assertEquals(45, battery.getBatteryPercentage());
    }
}
