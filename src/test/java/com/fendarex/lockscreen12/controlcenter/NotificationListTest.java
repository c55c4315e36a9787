/*
 * Checks how the theme-0 lock page groups, expands, clears and opens notifications, reusing
 * IosLockPageTest's helpers. Setup posts two mails while locked, unlocks once so they count as
 * seen, then posts a chat and locks again. Every test therefore starts with one new group and one
 * earlier group. Rows are found by scanning the list's shown children by app name, and
 * cancellations are read back from the app's sent broadcasts rather than from the listener.
 */
package com.fendarex.lockscreen12.controlcenter;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.fendarex.lockscreen12.controlcenter.IosLockPageTest.launched;
import static com.fendarex.lockscreen12.controlcenter.IosLockPageTest.settings;
import static com.fendarex.lockscreen12.controlcenter.IosLockPageTest.swipeUp;
import static com.fendarex.lockscreen12.controlcenter.IosLockPageTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification list of the "iOS 12 X" lock screen (HomeFragment, NotificationListAdapter, StackLayout). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationListTest {

    /**
     * Installed in setup and used as the poster of every notification; the tests expect their
     * groups to be labelled "Mail" and "Chat".
     */
    private static final String MAIL = "com.example.mail";
    private static final String CHAT = "com.example.chat";

    private NotificationService listener;
    private View lock;
    /**
     * Base for every post time. Cancel broadcasts carry those times back, so the checks rebuild
     * them as now minus the same offsets.
     */
    private long now;

    /** Two mails are seen (the phone is unlocked once), then a chat message comes in. */
    @Before
    public void lockWithNotifications() {
        Device.install(MAIL);
        Device.install(CHAT);
        lock = IosLockPageTest.lock();
        listener = Device.startNotificationListener();
        now = System.currentTimeMillis();
        Device.post(listener, MAIL, 1, "Lunch?", "At noon", now - 60000);
        Device.post(listener, MAIL, 2, "Report", "Attached", now - 50000);
        // This unlock between posts is what splits the mails, as seen, from the chat, as new.
        swipeUp(lock);
        Device.post(listener, CHAT, 3, "Bob", "Hi there", now - 10000);
        Device.screenOff();
        // 300 ms of frames let the list settle before any test reads rows.
        Device.frames(lock, 300);
    }

    private ExpandableListView list() {
        return lock.findViewById(R.id.ios12_home_lock_expand_list);
    }

    /** The shown view with this id in the list row of GROUP (any row when null). */
    private View inGroup(String group, int id) {
        ExpandableListView list = list();
        // Only rows currently attached to the list are searched, so a card scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.parent_app_name);
            View view = row.findViewById(id);
            // When a group is given, a row without an app-name view never matches. The view must
            // also be shown, so hidden copies of the id are ignored.
            if (view != null && view.isShown() && (group == null || name != null && group.equals(name.getText().toString()))) {
                return view;
            }
        }
        // The message carries the numeric resource id, not its name.
        throw new AssertionError(group + " has no " + id);
    }

    private String text(String group, int id) {
        return ((TextView) inGroup(group, id)).getText().toString();
    }

    private void swipeOpen(View card) {
        int[] at = new int[2];
        card.getLocationInWindow(at);
        // y is the card's vertical centre in window coordinates.
        float y = at[1] + card.getHeight() / 2f;
        // Drags from 10 px inside the right edge 220 px to the left to reveal the card's actions.
        // For a card at x 0 that is 1000 px wide, that is 990 to 770.
        Device.drag(lock, at[0] + card.getWidth() - 10, y, at[0] + card.getWidth() - 230, y);
    }

    private List<String> cancelled() {
        List<String> cancelled = new ArrayList<>();
        for (Intent intent : shadowOf(Device.app()).getBroadcastIntents()) {
            // Every matching broadcast counts, repeats included, as "package@postTime". For
            // example, the chat gives "com.example.chat@" plus now - 10000; a missing time reads
            // as 0.
            if (intent.getAction().endsWith(".notification.cancel")) {
                cancelled.add(intent.getStringExtra("pack_name") + "@" + intent.getLongExtra("post_time", 0));
            }
        }
        return cancelled;
    }

    @Test
    public void newGroupsComeFirstThenTheEarlierOnesAndAStackExpands() throws Exception {
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        // Three groups: the new Chat group, an empty group at index 1 whose row shows blank_item,
        // and the earlier Mail group with both mails.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Chat", adapter.getGroup(0));
        assertEquals(0, adapter.getChildrenCount(1));
        assertEquals(View.VISIBLE, inGroup(null, R.id.blank_item).getVisibility());
        assertEquals("Mail", adapter.getGroup(2));
        assertEquals(2, adapter.getChildrenCount(2));
        View stack = inGroup("Mail", R.id.stacks);
        // The collapsed Mail stack shows one card and counts the other as one more.
        assertEquals(Device.app().getString(R.string.more_notification, 1),
                ((TextView) stack.findViewById(R.id.stack_more_count)).getText().toString());
        Device.screenshot(lock, "ios12x-locked");

        Device.tap(lock, stack);
        Device.frames(lock, 300);
        // Tapping the stack expands group 2, with the newest mail "Report" in the parent row and
        // "Lunch?" as a child.
        assertTrue(list().isGroupExpanded(2));
        assertEquals(View.VISIBLE, inGroup("Mail", R.id.top_collapse_item).getVisibility());
        assertEquals("Report", text("Mail", R.id.parent_notification_title));
        assertEquals("Lunch?", text(null, R.id.sub_notification_title));
    }

    @Test
    public void swipeActionsViewAndDeleteAndACardTapOpensWhenClicksAreOn() throws Exception {
        // Saved after the overlay was built, yet the tap below honours it, so the click setting is
        // read at tap time.
        settings(p -> p.setNotificationClickEnabled(false));
        Device.tap(lock, inGroup("Chat", R.id.linear));
        assertEquals(View.VISIBLE, lock.getVisibility());

        swipeOpen(inGroup("Chat", R.id.linear));
        Device.tap(lock, inGroup("Chat", R.id.parent_delete_action));
        // Delete sends the chat's cancel broadcast with its original post time.
        assertTrue(cancelled().contains(CHAT + "@" + (now - 10000)));
        Device.frames(lock, 300);
        // Removing the only chat drops its group, leaving two.
        assertEquals(2, list().getExpandableListAdapter().getGroupCount());

        Device.post(listener, CHAT, 4, "Ann", "Call me", now);
        swipeOpen(inGroup("Chat", R.id.linear));
        // Clears earlier starts, so the launch check sees only the View action's start.
        launched();
        Device.tap(lock, inGroup("Chat", R.id.parent_view_action));
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertEquals(CHAT, launched().getPackage());

        Device.post(listener, CHAT, 5, "Ann", "Again", now);
        Device.screenOff();
        // Turned back on after the screen-off, and honoured again on the tap that follows.
        settings(p -> p.setNotificationClickEnabled(true));
        Device.tap(lock, inGroup("Chat", R.id.linear));
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertEquals(CHAT, launched().getPackage());
    }

    @Test
    public void clearingAGroupAndTheEarlierOnesSendsCancelBroadcasts() throws Exception {
        // The stack is expanded first, because the clear control is looked up in the expanded Mail
        // row.
        Device.tap(lock, inGroup("Mail", R.id.stacks));
        Device.frames(lock, 300);
        Device.tap(lock, inGroup("Mail", R.id.top_group_clear));
        assertTrue(cancelled().contains(MAIL + "@" + (now - 50000)));
        assertTrue(cancelled().contains(MAIL + "@" + (now - 60000)));

        Device.post(listener, MAIL, 6, "Lunch?", "At one", now - 40000);
        swipeUp(lock);
        Device.screenOff();
        // Clears earlier broadcasts, so the count covers only the tap on clear_outmoded.
        shadowOf(Device.app()).clearBroadcastIntents();
        Device.tap(lock, inGroup(null, R.id.clear_outmoded));
        assertEquals(2, cancelled().size());
    }

    @Test
    public void privateModeHidesTheContentAndOpensOnlyAfterUnlock() throws Exception {
        settings(p -> {
            p.setPrivateNotification(true);
            p.setNotificationClickEnabled(true);
            p.setPassCodeValues("1234");
            p.setPassCodeEnabled(true);
        });
        swipeUp(lock);
        // Unlocking with the code and locking again lets the private and click settings apply to
        // the rebuilt list.
        typeCode(lock, "1234");
        Device.screenOff();
        Device.frames(lock, 300);
        assertEquals(Device.app().getString(R.string.private_notification_content),
                text("Chat", R.id.parent_notification_title));
        // In private mode the title is replaced by the placeholder string and the body is hidden.
        assertEquals(View.GONE, inGroup("Chat", R.id.linear).findViewById(R.id.parent_notification_content).getVisibility());

        launched();
        Device.tap(lock, inGroup("Chat", R.id.linear));
        Device.frames(lock, 600);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ios12x_lock_pass_code).getVisibility());
        // Nothing starts while the keypad is up; the chat opens only after the right code.
        assertEquals(null, launched());
        typeCode(lock, "1234");
        Device.frames(lock, 400);
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertEquals(CHAT, launched().getPackage());
    }
}
