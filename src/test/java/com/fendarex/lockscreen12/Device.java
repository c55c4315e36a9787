/*
 * Offers static steps a test strings together: grant permissions, start the services, post
 * notifications, then drive the lock overlay with taps, drags and frames. Nearly every step ends
 * with idle, so work the app posted to the main looper has run before the test checks anything.
 * The touch helpers dispatch MotionEvents straight into a window's root view under one shared down
 * time, and frames advances the looper clock in 16 ms steps while drawing. The rest read shadow
 * state back: overlay views, registered receivers and observers, and files built for assets or
 * screenshots.
 */
package com.fendarex.lockscreen12;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.service.KeyguardService;
import com.fendarex.lockscreen12.service.MusicControlService;
import com.fendarex.lockscreen12.service.NotificationService;
import com.fendarex.lockscreen12.util.torch.TorchManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of Android around the app under Robolectric: grants what the user grants, starts
 * KeyguardService as an enabled accessibility service, turns the screen off and on, and finds the
 * lock overlay among the WindowManager's views.
 */
public final class Device {

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Everything the launcher's permission list asks for. */
    public static void grantAll() {
        Application app = app();
        String pkg = app.getPackageName();
        // Both listener services go in one entry, as package/class component names joined by a
        // colon, the format the system keeps for this setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                pkg + "/" + NotificationService.class.getCanonicalName() + ":" + pkg + "/" + MusicControlService.class.getCanonicalName());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                pkg + "/" + KeyguardService.class.getCanonicalName());
        ShadowSettings.setCanDrawOverlays(true);
        // Runtime grants recorded on the application's shadow, so permission checks for camera and
        // write settings come back granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS);
        // Auto-rotation on (1) and a brightness of 128 give the app stored values to read rather
        // than missing settings.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    /**
     * As on a fresh install: modifying system settings waits for the user (its app-op in the
     * default mode, so Settings.System.canWrite asks for the WRITE_SETTINGS grant).
     */
    public static void freshInstall() {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Changes only this app-op, for the app's own uid and package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    /**
     * Creates and starts KeyguardService the way the system binds an enabled accessibility service;
     * its bind to MusicControlService reaches that listener's own binder.
     */
    public static KeyguardService startKeyguard() {
        // The phone's back camera has a flash unit (the torch the flashlight buttons switch).
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // The camera is listed under id "0" for every CameraManager lookup made afterwards in the
        // test.
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // Each test is a new process: its torch is not chosen yet.
        ReflectionHelpers.setStaticField(TorchManager.class, "INSTANCE", null);
        Intent music = new Intent(app(), MusicControlService.class);
        // MusicControlService is built first and its binder registered for that intent, so a
        // bindService made while KeyguardService is created or started already finds it.
        IBinder binder = Robolectric.buildService(MusicControlService.class, music).create().get().onBind(music);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(music, music.getComponent(), binder);
        // create, then startCommand with flags 0 and start id 1.
        KeyguardService service = Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1).get();
        // Runs what create and startCommand posted to the main looper before the service is handed
        // back.
        idle();
        return service;
    }

    /** Creates NotificationService as the system does for an enabled notification listener. */
    public static NotificationService startNotificationListener() {
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        idle();
        return listener;
    }

    /** Installs another app, labelled as its package's last word capitalised (com.example.mail: Mail). */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // A package with no dot keeps its whole name as the word; an empty last word, as in a name
        // ending with a dot, makes charAt throw.
        String word = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.nonLocalizedLabel = Character.toUpperCase(word.charAt(0)) + word.substring(1);
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Another app with an activity for the action, as a phone has its dialer, camera, settings. */
    public static void installActivity(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Every action resolves to this same package, with the action string as the activity name;
        // it is registered for an Intent carrying just that action.
        info.activityInfo.packageName = "com.example.app";
        info.activityInfo.name = action;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /** Posts a notification of another (installed) app to the listener, as the system does. */
    public static StatusBarNotification post(NotificationService listener, String pkg, int id, CharSequence title, CharSequence text, long postTime) {
        // The posting app is installed first so the package manager knows it.
        install(pkg);
        // The id doubles as the request code, so each notification gets its own PendingIntent.
        PendingIntent content = PendingIntent.getActivity(app(), id, new Intent(Intent.ACTION_VIEW).setPackage(pkg), 0);
        Notification notification = new Notification.Builder(app(), "default").setSmallIcon(R.drawable.icon)
                .setContentTitle(title).setContentText(text).setContentIntent(content).build();
        // Tag null, uid and pid 0, the current user, no override group key, and postTime as given.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification,
                Process.myUserHandle(), null, postTime);
        // The notification joins the active list before the callback, so a listener that queries
        // its active notifications inside onNotificationPosted already sees it.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        idle();
        return sbn;
    }

    public static void screenOff() {
        // Receivers registered for screen off get the broadcast through the main looper; idle
        // delivers it and runs what they post.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    public static void screenOn() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
    }

    public static void idle() {
        // Runs the main looper's queued tasks that are due.
        shadowOf(getMainLooper()).idle();
    }

    /** The views the app has added to the WindowManager, last added last. */
    public static List<View> overlays() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The lock overlay: the last view added to the WindowManager, laid out at screen size. */
    public static View overlay() {
        List<View> views = overlays();
        // With no views added, index -1 throws IndexOutOfBoundsException.
        View view = views.get(views.size() - 1);
        layout(view);
        return view;
    }

    /** Lays the view out at its window's size (as the WindowManager does), else at screen size. */
    public static void layout(View view) {
        DisplayMetrics metrics = app().getResources().getDisplayMetrics();
        boolean window = view.getLayoutParams() instanceof WindowManager.LayoutParams;
        // Only positive sizes count: MATCH_PARENT (-1) and WRAP_CONTENT (-2) fall back to the
        // screen, so on a 1080 px wide screen width MATCH_PARENT measures 1080, while width 300
        // measures 300.
        int width = window && view.getLayoutParams().width > 0 ? view.getLayoutParams().width : metrics.widthPixels;
        int height = window && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : metrics.heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Lets MILLIS pass while the display draws the view every 16 ms, as the window's renderer does:
     * view animations advance (their clock is the drawing time) and ViewDragHelper settles.
     */
    public static void frames(View view, long millis) {
        // At least 1x1, because createBitmap rejects a zero size for a view not laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // One frame per 16 ms started: 600 ms gives 38 frames and moves the clock 608 ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            // mAttachInfo is null for a view not attached to a window; then only the looper
            // advances and the drawing time stays as it was.
            Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
            if (attachInfo != null) {
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            }
            view.draw(new Canvas(bitmap));
        }
    }

    /** A finger taps TARGET (in its upper middle) on the WINDOW holding it. */
    public static void tap(View window, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        // At most 30 px below the top edge: a 200 px tall target is hit 30 px down, a 40 px one at
        // 20.
        float y = at[1] + Math.min(30, target.getHeight() / 2f);
        long down = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, x, y, down);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(window, MotionEvent.ACTION_UP, x, y, down);
        // The view posts its click on release, so idle runs it before tap returns.
        idle();
    }

    /** A finger drags on the WINDOW from (x0, y0) to (x1, y1) in 200 ms and lifts; 600 ms of frames follow. */
    public static void drag(View window, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, x0, y0, down);
        // Ten moves 20 ms apart along a straight line: from x 900 to 300, the first move lands at
        // 840 and the last at 300.
        for (int i = 1; i <= 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(window, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, down);
        }
        touch(window, MotionEvent.ACTION_UP, x1, y1, down);
        // The frames let settle animations started on release, such as ViewDragHelper's, reach
        // their end.
        frames(window, 600);
    }

    /** One touch event of the gesture that went down at DOWN, delivered to the WINDOW. */
    public static void touch(View window, int action, float x, float y, long down) {
        // Every event of one gesture carries the same down time; meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The receivers registered for ACTION and the observers of system settings, "receivers+observers". */
    public static String listeners(String action) {
        // Counts receivers whose filter has ACTION and observers registered on
        // Settings.System.CONTENT_URI itself, so two receivers and one observer read "2+1".
        return shadowOf(app()).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction(action)).count()
                + "+" + shadowOf(app().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
    }

    /** Lets the app's background threads (EventBus, Glide) work until CONDITION holds, at most 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds: a 20 ms sleep lets other threads run in real time, then idle
        // delivers what they posted. If CONDITION never holds it simply returns, so the caller has
        // to check it again.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * The app as built with other assets: ENTRIES are pairs of asset path and content, and only
     * these are in it.
     */
    public static Context builtWithAssets(String... entries) throws IOException {
        // The same cache file is overwritten on each call.
        File apk = new File(app().getCacheDir(), "assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // ENTRIES must have even length; an odd count throws ArrayIndexOutOfBoundsException on
            // the missing content. Content is written with the platform default charset.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry("assets/" + entries[i]));
                zip.write(entries[i + 1].getBytes());
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The new Resources keep the app's display metrics and configuration; only the assets
        // differ.
        Resources resources = new Resources(assets, app().getResources().getDisplayMetrics(), app().getResources().getConfiguration());
        return new ContextWrapper(app()) {
            @Override
            public Resources getResources() {
                return resources;
            }

            @Override
            public Context getApplicationContext() {
                // Returns itself, so code that switches to the application context keeps reading
                // these resources instead of the app's.
                return this;
            }
        };
    }

    /** Draws the view (real pixels under NATIVE graphics) into target/screenshots/NAME.png. */
    public static File screenshot(View view, String name) throws IOException {
        // Laid out first so width and height are set, since createBitmap rejects zero.
        layout(view);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and an earlier file of that name is
        // overwritten.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
