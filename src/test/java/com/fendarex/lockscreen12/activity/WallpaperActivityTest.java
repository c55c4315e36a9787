package com.fendarex.lockscreen12.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.dao.SettingDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @Test
    public void gridShowsTheBundledWallpapersAndATapOpensThePreview() {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.wallpaper_recyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        LaunchActivityTest.row(grid, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/wps/wallpaper_2.png", intent.getStringExtra("image_url"));
    }

    /** Opens the preview of a bundled wallpaper, taps it and picks a menu entry. */
    private static PreviewActivity choose(int entry) {
        Intent intent = new Intent(Device.app(), PreviewActivity.class).putExtra("image_url", "file:///android_asset/wps/wallpaper_1.png");
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        activity.findViewById(R.id.preview_imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        Device.idle();
        return activity;
    }

    private static boolean lockWallpaperSaved() {
        return new File(Device.app().getFilesDir(), "wallpaper").length() > 0
                && SettingDao.loadWallpaper(Device.app()) != null && "wallpaper".equals(SettingDao.loadWallpaper(Device.app()).getUrl());
    }

    private static Object homeWallpaper() {
        return shadowOf(WallpaperManager.getInstance(Device.app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void menuSetsTheLockScreenWallpaper() {
        assertTrue(choose(R.id.preview_menu_set_lockscreen).isFinishing());
        assertTrue(lockWallpaperSaved());
        assertNull(homeWallpaper());
    }

    @Test
    public void menuSetsTheHomeScreenWallpaper() {
        assertTrue(choose(R.id.preview_menu_set_homescreen).isFinishing());
        assertNotNull(homeWallpaper());
        assertFalse(lockWallpaperSaved());
    }

    @Test
    public void menuSetsBoth() {
        assertTrue(choose(R.id.preview_menu_set_both).isFinishing());
        assertNotNull(homeWallpaper());
        assertTrue(lockWallpaperSaved());
    }

    @Test
    public void cancelSetsNothing() {
        assertFalse(choose(R.id.preview_menu_cancel).isFinishing());
        assertNull(homeWallpaper());
        assertFalse(lockWallpaperSaved());
    }
}
