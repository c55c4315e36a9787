/*
 * Drives the lock screen's home page, which shows a clock and date, a shimmering slide-to-unlock
 * prompt, a music controller and a list of grouped notifications. While attached, it listens for
 * time-tick, time, time zone and locale broadcasts and for changes under system settings, and each
 * of these re-renders the clock through refreshClock. Clock updates and notification loads are
 * posted to a static handler, so they run after the calling method returns. onAttach registers the
 * listeners and starts the shimmer, and onDetach undoes both, so the two calls must come in pairs.
 * Lifecycle calls and lock events are also passed on to the music controller.
 */
package com.fendarex.lockscreen12.b.controlcenter;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.adapter.IOS11NotificationAdapter;
import com.fendarex.lockscreen12.dao.NotificationDao;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.model.GraceItem;
import com.fendarex.lockscreen12.model.Notification;
import com.fendarex.lockscreen12.model.SettingThemePreferences;
import com.fendarex.lockscreen12.theme.BaseTheme;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.util.DateText;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.util.NotificationHelper;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.List;

class HomePageView extends BaseViewHolder2 {
    /**
     * Shared by every instance and created when the class loads, so it is bound to the looper of
     * the thread that first loads this class.
     */
    private static Handler handler = new Handler();
    private TextView timeText;
    private TextView dateText;
    private ShimmerTextView slideText;
    private com.romainpiel.shimmer.Shimmer shimmer;
    private MusicControllerView musicController;
    private IOS11NotificationAdapter notificationAdapter;
    private RecyclerView notificationList;
    /**
     * Its callbacks run on the looper of the thread that constructs this view, because the handler
     * is created in the field initializer.
     */
    private ContentObserver timeObserver = new TimeSettingsObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshClock();
        }
    };
    /**
     * Each thread that calls get() receives its own receiver, so onAttach and onDetach must run on
     * the same thread for unregisterReceiver to remove the instance that was registered.
     */
    private final ThreadLocal<BroadcastReceiver> timeReceiver =
            new ThreadLocal<BroadcastReceiver>() {
                protected BroadcastReceiver createReceiver() {
                    return new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            refreshClock();
                        }
                    };
                }

                @Override
                protected BroadcastReceiver initialValue() {
                    return createReceiver();
                }
            };

    /**
     * The fonts, adapter and layout manager all use the context inherited from the base holder,
     * and the final refreshClock call fills in the clock text before the first attach.
     */
    public HomePageView(View view, BaseTheme theme) {
        super(view);
        timeText = (TextView) view.findViewById(R.id.ios11_lock_home_time_textView);
        dateText = (TextView) view.findViewById(R.id.ios11_lock_home_date_textView);
        slideText = (ShimmerTextView) view.findViewById(R.id.ios11_lock_home_shimmerTextView);

        Typeface timeTypeface = FontProvider.getInstance().getThinTypeface(context);
        Typeface regularTypeface = FontProvider.getInstance().getRegularTypeface(context);
        timeText.setTypeface(timeTypeface);
        dateText.setTypeface(regularTypeface);
        slideText.setTypeface(regularTypeface);

        shimmer = new com.romainpiel.shimmer.Shimmer();
        shimmer.setDuration(2800).setStartDelay(500);

        musicController = new MusicControllerView(view.findViewById(R.id.ios11_music_controller));

        notificationAdapter = new IOS11NotificationAdapter(context, theme);
        notificationList = (RecyclerView) view.findViewById(R.id.ios11_lock_home_recyclerView);
        notificationList.setLayoutManager(new LinearLayoutManager(context));

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.ios11_lock_home_scrollView);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        notificationList.setAdapter(notificationAdapter);
        // With nested scrolling disabled, the list scrolls together with the outer over-scroll
        // ScrollView instead of scrolling on its own.
        notificationList.setNestedScrollingEnabled(false);
        refreshClock();
    }

    /**
     * Each run reads a fresh DateText. The 12-hour time is the default and is replaced by the
     * 24-hour time when the preference is set, so 3:05 PM becomes 15:05.
     */
    final void refreshClock() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                DateText now = new DateText(context);
                dateText.setText(now.getFullDate());

                String time = now.getTime12h();
                if (SettingDao.loadPreferences(context).isTwentyFourFormat()) {
                    time = now.getTime24h();
                }
                timeText.setText(time);
            }
        });
    }

    /**
     * Skipped while the page is hidden. The adapter gets the regular groups first and then the
     * priority groups inserted at items.size(); with 3 regular groups, the priority groups start
     * at position 3. If the adapter update throws, the exception is printed and not rethrown.
     */
    private void loadNotifications() {
        if (view.getVisibility() == View.VISIBLE) {
            List<Notification> notifications = NotificationDao.getInstance().getNotifications(
                    context.getApplicationContext(),
                    false);
            List<Notification> prioritiesNotifs = NotificationDao.getInstance().getNotifications(
                    context.getApplicationContext(), true);
            List<GraceItem> items = NotificationHelper.groupNotifications(
                    context.getApplicationContext(),
                    notifications,
                    false);
            List<GraceItem> priorityItems = NotificationHelper.groupNotifications(
                    context.getApplicationContext(),
                    prioritiesNotifs,
                    true);
            try {
                notificationAdapter.updateItems(items);
                notificationAdapter.updateItemsAt(priorityItems, items.size());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onAttach() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(timeReceiver.get(), filter);
        // With notifyForDescendants set to true, a change to any system setting under this URI
        // triggers refreshClock, not only the time settings.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                timeObserver);

        // Use the slide text of the active theme, falling back to the default string
        String slide = "";
        List<SettingThemePreferences> themes = SettingDao.loadSlideTexts(context);
        int themeIndex = SettingDao.loadPreferences(context.getApplicationContext()).getUsingThemeIndex();
        // The first theme whose id matches the active index wins. If there is no match, or the
        // matched text is empty, slide stays "" and the default swipe-to-unlock string is shown.
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).getThemeId() == themeIndex) {
                slide = themes.get(i).getSlideText();
                break;
            }
        }
        String unlockSlideText = slide.length() == 0 ? context.getResources()
                .getString(R.string.ios11_lock_swipe_unlock) : slide;

        slideText.setText(unlockSlideText);
        shimmer.start(slideText);

        refreshClock();
        musicController.onAttach();
        // Notifications are loaded in a posted runnable, so the load happens after this attach has
        // finished.
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadNotifications();
            }
        });
    }

    @Override
    public void handleEvent(LockEvent event) {
        super.handleEvent(event);
        musicController.handleEvent(event);
    }

    @Override
    public void onDetach() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so onDetach must follow an onAttach.
        context.unregisterReceiver(timeReceiver.get());
        context.getContentResolver().unregisterContentObserver(timeObserver);
        if (shimmer != null) {
            shimmer.cancel();
        }
        musicController.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the page reloads the notification list; loadNotifications still does nothing
        // while the view is hidden.
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadNotifications();
            }
        });
    }

    @Override
    public void onReset() {
        super.onReset();
        musicController.onReset();
    }

    @Override
    public void clearPageInfo() {
        super.clearPageInfo();
        // The adapter is redrawn on the handler after the base class clears the page info.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (notificationAdapter != null) {
                    notificationAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Adds no behaviour of its own; the clock refresh comes from the anonymous override on the
     * timeObserver field.
     */
    class TimeSettingsObserver extends ContentObserver {
        public TimeSettingsObserver(Handler handler) {
            super(handler);
        }
    }
}
