/*
 * Checks the wallpaper grid, the preview menu and the keyguard's use of the chosen lock wallpaper.
 * The menu either stores a lock wallpaper in the app's files and settings, sets the system home
 * wallpaper, or does both. choose drives the preview: a tap on the image opens a dialog, and one
 * of its entries is clicked. lockWallpaperSaved and homeWallpaper read back the two outcomes.
 * lockView and corner find the overlay's wallpaper view and sample its drawn pixels, which native
 * graphics mode makes real.
 */
package com.fendarex.lockscreen12.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.service.KeyguardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperActivityTest {

    @Test
    public void gridShowsTheBundledWallpapersAndATapOpensThePreview() {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.wallpaper_recyclerView);
        // Three columns, and one cell for each of the three bundled wallpapers.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        LaunchActivityTest.row(grid, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Asset names are numbered from 1, so position 1 opens wallpaper_2.png.
        assertEquals("file:///android_asset/wps/wallpaper_2.png", intent.getStringExtra("image_url"));
    }

    /** Opens the preview of a bundled wallpaper, taps it and picks a menu entry. */
    private static PreviewActivity choose(String wallpaper, int entry) {
        Intent intent = new Intent(Device.app(), PreviewActivity.class).putExtra("image_url", "file:///android_asset/wps/" + wallpaper);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        activity.findViewById(R.id.preview_imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        Device.idle();
        return activity;
    }

    private static boolean lockWallpaperSaved() {
        // Requires a non-empty "wallpaper" file in the files directory and a stored wallpaper
        // whose url is "wallpaper"; the null check runs before the url is read.
        return new File(Device.app().getFilesDir(), "wallpaper").length() > 0
                && SettingDao.loadWallpaper(Device.app()) != null && "wallpaper".equals(SettingDao.loadWallpaper(Device.app()).getUrl());
    }

    private static Object homeWallpaper() {
        // Returns null while no home wallpaper has been set.
        return shadowOf(WallpaperManager.getInstance(Device.app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void menuSetsTheLockScreenWallpaper() {
        assertTrue(choose("wallpaper_1.png", R.id.preview_menu_set_lockscreen).isFinishing());
        assertTrue(lockWallpaperSaved());
        assertNull(homeWallpaper());
    }

    @Test
    public void menuSetsTheHomeScreenWallpaper() {
        assertTrue(choose("wallpaper_1.png", R.id.preview_menu_set_homescreen).isFinishing());
        assertNotNull(homeWallpaper());
        assertFalse(lockWallpaperSaved());
    }

    @Test
    public void menuSetsBoth() {
        assertTrue(choose("wallpaper_1.png", R.id.preview_menu_set_both).isFinishing());
        assertNotNull(homeWallpaper());
        assertTrue(lockWallpaperSaved());
    }

    /** The lock overlay's view with this id (the activities' windows are on the list too). */
    private static View lockView(int id) {
        for (View window : Device.overlays()) {
            // The first window holding the id wins. It is laid out so the view has a size before
            // it is drawn.
            if (window.findViewById(id) != null) {
                Device.layout(window);
                return window.findViewById(id);
            }
        }
        return null;
    }

    private static int corner(View view) {
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, 2);
    }

    /** Each theme's lock screen shows the lock wallpaper chosen last, also when one is chosen again. */
    @Test
    public void aLockWallpaperChosenAgainShowsOnTheNextLock() throws Exception {
        Device.grantAll();
        Device.startKeyguard();
        // Themes 0 and 2 use the same ios12x wallpaper view, and theme 1 uses the ios11 one.
        int[] views = {R.id.ios12x_lock_wallpaperImageView, R.id.ios11_lock_wallpaperImageView, R.id.ios12x_lock_wallpaperImageView};
        for (int theme = 0; theme < views.length; theme++) {
            SettingPreferences p = SettingDao.loadPreferences(Device.app());
            p.setUsingThemeIndex(theme);
            SettingDao.savePreferences(Device.app(), p);
            // Two different wallpapers in a row check that a second choice replaces the first one
            // already shown for that theme.
            for (String wallpaper : new String[]{"wallpaper_2.png", "wallpaper_3.png"}) {
                choose(wallpaper, R.id.preview_menu_set_lockscreen);
                Device.screenOff();
                View view = lockView(views[theme]);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The expected pixel is decoded at 16-bit colour, so the pixel drawn at (2, 2)
                // must match the stored file at that precision.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                int chosen = BitmapFactory.decodeFile(new File(Device.app().getFilesDir(), "wallpaper").getPath(), options).getPixel(2, 2);
                // Polls until the drawn corner matches, since the image appears later; the
                // assertion then gives a clear failure.
                Device.await(() -> corner(view) == chosen);
                assertEquals(chosen, corner(view));
                // Unlocking lets the next screen-off show the lock screen again.
                KeyguardService.sendUnlockBroadcast(Device.app());
                Device.idle();
            }
        }
    }

    /** The preview turned while its menu is open: the new screen's tap opens its own menu. */
    @Test
    public void aMenuOpenWhileThePreviewTurnsLeavesTheNextMenuWorking() {
        Intent intent = new Intent(Device.app(), PreviewActivity.class).putExtra("image_url", "file:///android_asset/wps/wallpaper_1.png");
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        preview.get().findViewById(R.id.preview_imageView).performClick();
        // Recreating the activity while its menu is open replaces the activity; a tap on the new
        // instance must still open a working menu.
        preview.recreate();
        preview.get().findViewById(R.id.preview_imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.preview_menu_set_homescreen).performClick();
        Device.idle();
        assertTrue(preview.get().isFinishing());
        assertNotNull(homeWallpaper());
    }

    @Test
    public void cancelSetsNothing() {
        // Cancel keeps the preview open, and neither wallpaper is set.
        assertFalse(choose("wallpaper_1.png", R.id.preview_menu_cancel).isFinishing());
        assertNull(homeWallpaper());
        assertFalse(lockWallpaperSaved());
    }
}
