/*
 * Has two entry paths, chosen in onCreate. With a "source" extra it hands the target to launch and
 * finishes before any layout is set; without one it shows a list of missing grants. Each onResume
 * rebuilds that list from the system settings, and a row click opens the matching system screen or
 * the camera request; returning here runs the next check. Once the list comes back empty it opens
 * SettingsActivity and finishes. launch and start are static so a service or a view can call them
 * with any Context.
 */
package com.fendarex.lockscreen12.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.adapter.PermissionAdapter;
import com.fendarex.lockscreen12.dao.AppLaunchHelper;
import com.fendarex.lockscreen12.model.NotificationPermission;
import com.fendarex.lockscreen12.model.PermissionItem;
import com.fendarex.lockscreen12.service.KeyguardService;
import com.fendarex.lockscreen12.util.ServicePermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen and the trampoline the lock screen opens things through. From the launcher
 * it lists what the lock screen still needs and opens the settings once nothing is missing. Started
 * with a "source" extra it launches that target and finishes without showing anything.
 */
public class LaunchActivity extends AppCompatActivity {

    /**
     * Set only on the launcher path. Calling finish in onCreate makes Android skip onResume, so
     * the source path never touches it.
     */
    private PermissionAdapter adapter;

    /**
     * Marks the app as launched from the lock screen, so pressing home or recents relocks.
     */
    public static void setLaunchSource(Context context, String source) {
        AppLaunchHelper.setAppLaunched(context, true);
    }

    /**
     * Opens a "_____android.*" target, or else the app with that package name. A target that
     * resolves to nothing opens nothing.
     */
    public static void launch(Context context, String target) {
        setLaunchSource(context, target);
        Intent intent;
        switch (target) {
            case "_____android.dial":
                intent = new Intent(Intent.ACTION_DIAL);
                break;
            case "_____android.camera":
                intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                break;
            case "_____android.airplane":
                intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                break;
            case "_____android.cellular":
                intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                break;
            case "_____android.settings":
                intent = new Intent(Settings.ACTION_SETTINGS);
                break;
            case "_____android.timer":
                intent = new Intent(AlarmClock.ACTION_SET_TIMER);
                break;
            case "_____android.calculator":
                // The calculator has no action of its own, so a selector intent asks for any main
                // activity in the app-calculator category.
                intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
                break;
            default:
                // Returns null when the package is not installed or has no launcher activity; the
                // check below then returns without starting anything.
                intent = context.getPackageManager().getLaunchIntentForPackage(target);
                break;
        }
        // resolveActivity rules out actions with no handler on this device, such as no timer app,
        // which would otherwise make startActivity throw ActivityNotFoundException.
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        // Callers may pass a non-activity Context such as a service, and Android lets that start
        // an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Routes a target through this activity instead of calling launch directly; onCreate sees the
     * "source" extra and does the launch itself.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra("source");
        // A null extra means a plain start, such as from the launcher, which shows the list
        // instead.
        if (source != null) {
            launch(this, source);
            // Finishing here, before setContentView, keeps this path from ever drawing a screen.
            finish();
            return;
        }
        setContentView(R.layout.activity_launch);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.launch_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; onResume, which always follows onCreate on this path, supplies the first
        // rows.
        adapter = new PermissionAdapter(new ArrayList<>());
        adapter.setListener((view, item) -> openPermission(item));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs again after every system screen or request, so granted rows drop out of the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<PermissionItem> items = getMissingPermissions();
        // With nothing missing the user moves on to settings, and finish keeps the back button
        // from returning to an empty list.
        if (items.isEmpty()) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        } else {
            adapter.setNewData(items);
        }
    }

    /**
     * The checks of LockScreenController.hasRequiredPermissions, plus the accessibility service.
     */
    private List<PermissionItem> getMissingPermissions() {
        List<PermissionItem> items = new ArrayList<>();
        // The setting is one string of enabled listener components. A null value means none is
        // enabled, so every service row is added.
        String listeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        for (NotificationPermission np : ServicePermissions.getServicePermissions(this)) {
            // A plain substring test that adds one row for each ServicePermissions service that is
            // absent, titled with that service's name.
            if (listeners == null || !listeners.contains(np.getCanonicalName())) {
                items.add(new PermissionItem(PermissionItem.TYPE_NOTIFICATION_LISTENER, np.getName(), getString(R.string.permission_notification_listener_content)));
            }
        }
        String services = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The same substring test, run against the enabled accessibility services for
        // KeyguardService.
        if (services == null || !services.contains(KeyguardService.class.getCanonicalName())) {
            items.add(new PermissionItem(PermissionItem.TYPE_ACCESSIBILITY, getString(R.string.permission_accessibility_title), getString(R.string.permission_accessibility_content)));
        }
        // Overlay, camera and write-settings are granted at run time only from Android M; earlier
        // versions grant them at install, so no rows appear there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                items.add(new PermissionItem(PermissionItem.TYPE_OVERLAY, getString(R.string.permission_overlay_title), getString(R.string.permission_overlay_content)));
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                items.add(new PermissionItem(PermissionItem.TYPE_CAMERA, getString(R.string.permission_camera_title), getString(R.string.permission_camera_content)));
            }
            if (!Settings.System.canWrite(this)) {
                items.add(new PermissionItem(PermissionItem.TYPE_WRITE_SETTINGS, getString(R.string.permission_write_settings_title), getString(R.string.permission_write_settings_content)));
            }
        }
        // Do-not-disturb policy access is checked only from Android N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && !manager.isNotificationPolicyAccessGranted()) {
                items.add(new PermissionItem(PermissionItem.TYPE_NOTIFICATION_POLICY, getString(R.string.permission_notification_policy_title), getString(R.string.permission_notification_policy_content)));
            }
        }
        return items;
    }

    private void openPermission(PermissionItem item) {
        // The package URI opens this app's own page on the overlay and write-settings screens.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        switch (item.getType()) {
            case PermissionItem.TYPE_NOTIFICATION_LISTENER:
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                break;
            case PermissionItem.TYPE_ACCESSIBILITY:
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                break;
            case PermissionItem.TYPE_OVERLAY:
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri));
                break;
            case PermissionItem.TYPE_WRITE_SETTINGS:
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri));
                break;
            case PermissionItem.TYPE_CAMERA:
                // The camera is the one permission asked for in place. Request code 0 has no
                // handler here; onResume rechecks after the dialog closes.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                break;
            case PermissionItem.TYPE_NOTIFICATION_POLICY:
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                break;
        }
    }
}
