/*
 * Draws a BatteryView at 60×30 into a bitmap under Robolectric's native graphics, so real pixels
 * are produced, and reads one pixel at the start of the fill to see which colour setBatteryState
 * picks for a status, level and scale.
 */
package com.zalvabex.uielements.ios11;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryViewTest {

    /** Colour at the start of the fill track of a 60x30 battery. */
    private static int fillColor(int status, int level, int scale) {
        BatteryView view = new BatteryView(RuntimeEnvironment.getApplication());
        // Measuring and laying out at 60×30 before setting the state and drawing gives the view
        // the size that its fill geometry depends on.
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 30);
        view.setBatteryState(status, level, scale);
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(7, 15);
    }

    @Test
    public void fillIsChargingLowOrNormalByStatusAndLevel() {
        int charging = 0xff76d571, low = 0xffec4e3e, normal = 0xffffffff;
        // Charging and full both use the charging colour, even at 10 %.
        assertEquals(charging, fillColor(BatteryManager.BATTERY_STATUS_CHARGING, 10, 100));
        assertEquals(charging, fillColor(BatteryManager.BATTERY_STATUS_FULL, 100, 100));
        // 15 of 100 is 15 %, which counts as low when discharging.
        assertEquals(low, fillColor(BatteryManager.BATTERY_STATUS_DISCHARGING, 15, 100));
        // 15 of 50 is 30 %: not low
        assertEquals(normal, fillColor(BatteryManager.BATTERY_STATUS_DISCHARGING, 15, 50));
    }
}
