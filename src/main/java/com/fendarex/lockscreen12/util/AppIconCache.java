/*
 * Renders installed apps' icons to PNG files under files/appIcons, one per package name, and
 * records each app in NotificationDao. All work is posted to a caller-supplied Handler, so it runs
 * on that handler's thread in the order it was posted. cacheAllIcons walks every installed package
 * and then marks apps as loaded. cacheIcon handles one package, and removeIcon deletes both the
 * database row and the file. getIconPath is the naming rule that ties writers and readers of the
 * cache together.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.dao.NotificationDao;
import com.fendarex.lockscreen12.model.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AppIconCache {

    /**
     * For package com.example.app this is <filesDir>/appIcons/com.example.app, with no extension
     * even though the content is PNG.
     */
    public static String getIconPath(Context context, String packageName) {
        return context.getFilesDir() + File.separator +
                "appIcons" + File.separator + packageName;
    }

    public static void cacheAllIcons(Handler handler, final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getApplicationContext().getPackageManager();
                // GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled with their
                // data kept.
                List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // Declared outside the loop, so only the last package's bitmap is recycled after
                // it; earlier bitmaps are left to the garbage collector.
                Bitmap bitmap = null;
                String cacheFolder = context.getApplicationContext().getFilesDir() + File.separator + "appIcons";
                for (PackageInfo packageInfo : packageInfoList) {
                    // The try is per package, so one package that fails (see cacheIcon's note on
                    // intrinsic size -1) is logged and the loop moves on.
                    try {
                        String packageName = packageInfo.applicationInfo.packageName;
                        Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                        String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                        // 保存到消息數據庫去
                        App app = new App(packageName, appName, packageName);
                        // The app is recorded before its icon is drawn, so a package whose icon
                        // fails to render still gets its database row.
                        NotificationDao.getInstance().insertAppIfAbsent(context.getApplicationContext(), app);

                        // Sized at the icon's intrinsic size. A 96x96 icon takes 96*96*4 = 36864
                        // bytes in ARGB_8888.
                        bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // A drawable paints into its bounds, which start out empty, so without
                        // this call nothing would be drawn.
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        icon.draw(canvas);

                        File cacheFolderFile = new File(cacheFolder);
                        if (!cacheFolderFile.exists()) {
                            // mkdir creates only the last level, which is enough because the files
                            // directory already exists.
                            cacheFolderFile.mkdir();
                        }
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(new File(getIconPath(context.getApplicationContext(), packageName)));
                            // PNG is lossless, so the quality value of 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException ex) {
                                    ThrowableExtension.printStackTrace(ex);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                    System.gc();
                }
                // Set after the loop even when some packages failed, so it marks that the scan
                // finished, not that every icon was written.
                NotificationDao.getInstance().setAppsLoaded(context.getApplicationContext(), true);
            }
        });
    }

    public static void removeIcon(Handler handler, final Context context, final String packageName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The row is deleted first, then the file; a file that is already missing is
                // simply skipped.
                NotificationDao.getInstance().deleteApp(context.getApplicationContext(), packageName);
                File cacheFile = new File(getIconPath(context.getApplicationContext(), packageName));
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        });
    }

    /**
     * Scans all installed packages for an exact name match and handles only the first. If none
     * matches, nothing is written or recorded.
     */
    public static void cacheIcon(Handler handler, final Context context, final String packageName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // As in cacheAllIcons, a failing icon (createBitmap throws for an intrinsic size of
                // -1) is logged and does not reach the handler's thread.
                try {
                    PackageManager pm = context.getApplicationContext().getPackageManager();
                    List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                    BitmapFactory.Options options;
                    for (PackageInfo packageInfo : packageInfoList) {
                        if (TextUtils.equals(packageInfo.applicationInfo.packageName, packageName)) {
                            options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                            // 保存到消息數據庫去
                            App app = new App(packageName, appName, packageName);
                            NotificationDao.getInstance().insertAppIfAbsent(context.getApplicationContext(), app);

                            // ARGB_8888 keeps transparency at 4 bytes per pixel, as in
                            // cacheAllIcons.
                            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                            icon.draw(canvas);
                            FileOutputStream fos = null;
                            File cacheFolderFile = new File(context.getApplicationContext().getFilesDir(), "appIcons");
                            if (!cacheFolderFile.exists()) {
                                cacheFolderFile.mkdir();
                            }
                            try {
                                fos = new FileOutputStream(new File(getIconPath(context.getApplicationContext(), packageName)));
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            } catch (Exception ex) {
                                ThrowableExtension.printStackTrace(ex);
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();
                                    } catch (IOException ex) {
                                        ThrowableExtension.printStackTrace(ex);
                                    }
                                }
                            }
                            if (bitmap != null) {
                                // Recycled right after compressing, because the PNG on disk is the
                                // only copy that is kept.
                                bitmap.recycle();
                                System.gc();
                            }
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        });
    }
}
