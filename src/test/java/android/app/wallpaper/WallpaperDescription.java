/*
 * Lives in the test sources, so only the test classpath gets it; getCropHints returns null and the
 * class holds no state.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * The Android 16 class Robolectric's own ShadowWallpaperManager refers to; the SDK 35 jar the tests
 * run on lacks it, so without it WallpaperManager cannot load. Only its name and the one method
 * the shadow calls.
 */
public final class WallpaperDescription {

    public SparseArray<Rect> getCropHints() {
        return null;
    }
}
