/*
 * A singleton that decodes a wallpaper image from a stream on a Handler the caller supplies. It
 * writes the image as a JPEG to the app's private file named wallpaper and records that name
 * through SettingDao. The map of soft bitmap references is cleared only after a save reaches that
 * step.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.WallpaperItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class WallpaperCache {

    private Map<String, SoftReference<Bitmap>> bitmapCache;

    private final static WallpaperCache INSTANCE = new WallpaperCache();

    private WallpaperCache() {
        bitmapCache = new HashMap<>();
    }

    public static WallpaperCache getInstance() {
        return INSTANCE;
    }

    /**
     * The work runs on the thread of the handler's looper, and this method returns before it
     * happens, so a main-thread handler decodes and writes on the UI thread. The stream belongs to
     * this task and is closed after decoding, whether or not decoding succeeded.
     */
    public void saveWallpaper(Context context, Handler handler, InputStream inputStream) {
        handler.post(() -> {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 takes 2 bytes per pixel instead of 4. For example, a 1080x1920 image needs
            // about 4 MB instead of about 8 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            FileOutputStream os = null;
            try {
                // Each save writes the same file name and replaces the previous image. The
                // recorded WallpaperItem carries that name and the current time, and the name is
                // the one WallpaperUriResolver maps to the files directory.
                os = context.openFileOutput("wallpaper", Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                SettingDao.saveWallpaper(context, new WallpaperItem("wallpaper", System.currentTimeMillis()));
                bitmapCache.clear();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
