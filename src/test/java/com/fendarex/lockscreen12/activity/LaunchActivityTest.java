/*
 * Checks that the launcher activity lists every permission the app still lacks, that each row
 * leads to the right system screen or runtime request, and that the activity hands off to settings
 * once nothing is missing. Its static helpers are shared with the other activity tests. launch
 * starts from a fresh install through the manifest's launch intent. row scrolls to a position and
 * lays out the list so its view holder exists. rowTitles reads titles through row, and tap sends a
 * real down/up pair instead of calling performClick.
 */
package com.fendarex.lockscreen12.activity;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** The launcher's intent for this app, resolved from the manifest as the home screen does. */
    static ActivityController<LaunchActivity> launch() {
        // A fresh install makes the first launch see nothing granted, so every row is listed.
        Device.freshInstall();
        // Resolving through the package manager checks that the manifest names LaunchActivity as
        // the launch entry.
        Intent intent = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup();
    }

    /** The row at a position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position not yet laid out, so
        // scrolling and laying out come first; this also works for rows below the screen.
        list.scrollToPosition(position);
        Device.layout(list.getRootView());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.permission_item_title_textView)).getText().toString());
        }
        return titles;
    }

    static void tap(View view) {
        // Down and up hit the same point (10, 10) 50 ms apart, well under the long-press timeout,
        // so the view treats the pair as a click.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void listsWhatIsMissingAndEachRowOpensItsScreen() {
        ActivityController<LaunchActivity> controller = launch();
        LaunchActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.launch_recyclerView);
        assertEquals(Arrays.asList("Notification access", "Music control access", "Lock screen service",
                "Draw over other apps", "Camera", "Modify system settings", "Do Not Disturb access"), rowTitles(list));

        // Index-aligned with the titles above: the first two rows both open the notification
        // listener screen, and null marks the camera row, which asks for a runtime permission
        // instead of opening a screen.
        String[] actions = {Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                Settings.ACTION_ACCESSIBILITY_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, null,
                Settings.ACTION_MANAGE_WRITE_SETTINGS, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS};
        for (int i = 0; i < actions.length; i++) {
            tap(row(list, i));
            if (actions[i] == null) {
                assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            } else {
                assertEquals(actions[i], shadowOf(activity).getNextStartedActivity().getAction());
            }
        }

        // the user grants all but the overlay and comes back: only that row is left
        Device.grantAll();
        // Everything except the overlay is granted, so after the resume only that row should
        // remain.
        ShadowSettings.setCanDrawOverlays(false);
        // Pausing and resuming mimics the user returning from the settings screen, when the
        // activity checks again.
        controller.pause().resume();
        assertEquals(Arrays.asList("Draw over other apps"), rowTitles(list));
        assertFalse(activity.isFinishing());

        // With the overlay granted too, nothing is missing, so the resume starts SettingsActivity
        // and finishes the launcher.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
