package com.fendarex.lockscreen12;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fendarex.lockscreen12.service.KeyguardService;
import com.fendarex.lockscreen12.service.MusicControlService;
import com.fendarex.lockscreen12.service.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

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
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                pkg + "/" + NotificationService.class.getCanonicalName() + ":" + pkg + "/" + MusicControlService.class.getCanonicalName());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                pkg + "/" + KeyguardService.class.getCanonicalName());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    /**
     * Creates and starts KeyguardService the way the system binds an enabled accessibility service;
     * its bind to MusicControlService reaches that listener's own binder.
     */
    public static KeyguardService startKeyguard() {
        Intent music = new Intent(app(), MusicControlService.class);
        IBinder binder = Robolectric.buildService(MusicControlService.class, music).create().get().onBind(music);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(music, music.getComponent(), binder);
        KeyguardService service = Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1).get();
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
        String word = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.nonLocalizedLabel = Character.toUpperCase(word.charAt(0)) + word.substring(1);
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Posts a notification of another (installed) app to the listener, as the system does. */
    public static StatusBarNotification post(NotificationService listener, String pkg, int id, String title, String text, long postTime) {
        install(pkg);
        PendingIntent content = PendingIntent.getActivity(app(), id, new Intent(Intent.ACTION_VIEW).setPackage(pkg), 0);
        Notification notification = new Notification.Builder(app(), "default").setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(title).setContentText(text).setContentIntent(content).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification,
                Process.myUserHandle(), null, postTime);
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        idle();
        return sbn;
    }

    public static void screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    public static void screenOn() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
    }

    public static void idle() {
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
        View view = views.get(views.size() - 1);
        layout(view);
        return view;
    }

    public static void layout(View view) {
        DisplayMetrics metrics = app().getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /** Draws the view (real pixels under NATIVE graphics) into target/screenshots/NAME.png. */
    public static File screenshot(View view, String name) throws IOException {
        layout(view);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
