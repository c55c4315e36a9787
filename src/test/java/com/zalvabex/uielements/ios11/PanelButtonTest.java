/*
 * Checks that PanelButton paints its normal background and icon until setChecked(true), and the
 * checked ones after, by rendering it and reading single pixels. solid builds a one-colour icon
 * bitmap. draw renders the button into a fresh 100x100 bitmap and returns two pixels, so every
 * assertion is an exact colour match. Native graphics mode is needed so the canvas writes real
 * pixels that getPixel can read back.
 */
package com.zalvabex.uielements.ios11;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelButtonTest {

    private static Bitmap solid(int color) {
        // ARGB_8888 and eraseColor fill every pixel with the same colour, so each icon is one
        // exact colour.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Pixels at the tile's edge (background) and centre (icon). */
    private static int[] draw(PanelButton button) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return new int[]{bitmap.getPixel(5, 50), bitmap.getPixel(50, 50)};
    }

    @Test
    public void checkedStateSwapsColourAndIcon() {
        PanelButton button = new PanelButton(RuntimeEnvironment.getApplication());
        // Without layout the view has zero width and height; this gives it the 100x100 bounds that
        // match the bitmap in draw.
        button.layout(0, 0, 100, 100);
        button.setRadius(20);
        button.setNormalBackColor(Color.DKGRAY);
        button.setCheckedBackColor(Color.WHITE);
        button.setNormalIconBitmap(solid(Color.RED));
        button.setCheckedIconBitmap(solid(Color.BLUE));

        int[] normal = draw(button);
        assertEquals(Color.DKGRAY, normal[0]);
        assertEquals(Color.RED, normal[1]);

        button.setChecked(true);
        int[] checked = draw(button);
        assertEquals(Color.WHITE, checked[0]);
        assertEquals(Color.BLUE, checked[1]);
    }
}
