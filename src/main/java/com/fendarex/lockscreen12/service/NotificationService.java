/*
 * Mirrors the device's active notifications into two lists: kept ones, which are valid
 * notifications posted since the last unlock and still showing, and hidden ones, which are every
 * other valid active notification. It persists both lists through NotificationDao and then sends a
 * data update broadcast. Listener callbacks and an in-process broadcast receiver are the two entry
 * points, and both change the lists only while holding the shared static lock. The static send
 * helpers let other components ask it, by broadcast, to cancel, open, lock or unlock, with
 * notifications identified by package name and post time. Unlock empties the kept list, so
 * notifications that were showing before it move to hidden on the next refresh.
 */
package com.fendarex.lockscreen12.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.activity.LaunchActivity;
import com.fendarex.lockscreen12.util.AppIconCache;
import com.fendarex.lockscreen12.util.NotificationHelper;
import com.fendarex.lockscreen12.dao.NotificationDao;
import com.fendarex.lockscreen12.dao.SettingDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {

	/**
	 * Static, so every instance shares it, and it guards both lists.
	 */
	private static final Object lock = new Object();
	/**
	 * Valid notifications posted since the last unlock broadcast; refreshNotifications drops those
	 * no longer active and saves the rest with the hidden flag false.
	 */
	private List<StatusBarNotification> keptNotifications = new ArrayList<StatusBarNotification>();

	/**
	 * Every valid active notification not in the kept list; it is rebuilt from scratch on each
	 * refresh and saved with the hidden flag true.
	 */
	private List<StatusBarNotification> hiddenNotifications = new ArrayList<StatusBarNotification>();

	/**
	 * Matching uses equality, so postTime must be the exact value from
	 * StatusBarNotification.getPostTime of the target notification.
	 */
	public static void sendCancelBroadcast(Context context, String pack,
			long postTime) {

		Intent intent = new Intent();
		intent.setAction(context.getPackageName() + ".notification.cancel");
		intent.putExtra("pack_name", pack);
		intent.putExtra("post_time", postTime);

		context.sendBroadcast(intent);
	}

	/**
	 * Each post time cancels every clearable notification with that time, whatever its package,
	 * and this path does not run a refresh afterwards.
	 */
	public static void sendCancelGroupBroadcast(Context context,
			long[] postTimes) {

		Intent intent = new Intent();
		intent.setAction(context.getPackageName() + ".notification.cancel.group");

		intent.putExtra("post_times", postTimes);

		context.sendBroadcast(intent);
	}

	/**
	 * Sent only after saved notification data has been written or deleted.
	 */
	private static void sendDataUpdateBroadcast(Context context) {
		context.sendBroadcast(new Intent(context.getPackageName() + ".notification.data.update"));
	}

	/**
	 * Makes the service re-read the active notifications and save them again, without changing
	 * which ones count as kept.
	 */
	public static void sendLockBroadcast(Context context) {
		context.sendBroadcast(new Intent(context.getPackageName() + ".notification.lock"));
	}

	/**
	 * Empties the kept list before refreshing, so every active notification then lands in hidden.
	 */
	public static void sendUnlockBroadcast(Context context) {
		context.sendBroadcast(new Intent(context.getPackageName() + ".notification.unlock"));
	}

	public static void sendViewBroadcast(Context context, String pack,
			long postTime) {

		Intent intent = new Intent();
		intent.setAction(context.getPackageName() + ".notification.view");
		intent.putExtra("pack_name", pack);
		intent.putExtra("post_time", postTime);

		context.sendBroadcast(intent);
	}
	/**
	 * Each action is built from getPackageName() the same way the send helpers build it; actions
	 * the filter lets in but no branch matches fall through with no effect.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			// Both lists are searched because the target may sit in either, and the refresh
			// afterwards rebuilds hidden and persists the result.
			if (TextUtils.equals(getPackageName() + ".notification.cancel",
					intent.getAction())) {
				synchronized (lock) {
					try {
						String pack = intent.getStringExtra("pack_name");
						// A missing post_time reads as 0, which matches only a notification whose
						// post time is 0.
						long postTime = intent.getLongExtra("post_time", 0);
                        cancelByPackageAndTime(keptNotifications, pack, postTime);
                        cancelByPackageAndTime(hiddenNotifications, pack, postTime);
                        refreshNotifications();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			} else if (TextUtils.equals(getPackageName()
					+ ".notification.view", intent.getAction())) {
				synchronized (lock) {
					try {
						String pack = intent.getStringExtra("pack_name");
						long postTime = intent.getLongExtra("post_time", 0);
                        openNotification(keptNotifications, pack, postTime);
                        openNotification(hiddenNotifications, pack, postTime);
                        refreshNotifications();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			} else if (TextUtils.equals(getPackageName()
					+ ".notification.cancel.group", intent.getAction())) {
				synchronized (lock) {
					try {
						long[] postTimes = intent.getLongArrayExtra("post_times");
						// A null or empty array leaves both lists untouched.
						if (postTimes != null && postTimes.length > 0) {
							for (long postTime : postTimes) {
                                cancelByPostTime(keptNotifications, postTime);
                                cancelByPostTime(hiddenNotifications, postTime);
							}
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			} else if (TextUtils.equals(getPackageName()
					+ ".notification.cancel.all", intent.getAction())) {
				synchronized (lock) {
					try {
                        keptNotifications.clear();
                        hiddenNotifications.clear();
						// Cancelling asks the system to clear the clearable notifications of every
						// app, not only those in the lists.
						cancelAllNotifications();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			} else if (TextUtils.equals(getPackageName()
					+ ".notification.lock", intent.getAction())) {
				synchronized (lock) {
					refreshNotifications();
				}
			} else if (TextUtils.equals(getPackageName()
					+ ".notification.unlock", intent.getAction())) {
				synchronized (lock) {
                    // Clearing before the refresh is what moves every remaining notification into
                    // hidden.
                    keptNotifications.clear();
					refreshNotifications();
				}
			}
		}
	};

	/**
	 * Created when the class loads, so it is bound to the looper of the thread that loads it.
	 */
	private static Handler handler = new Handler();

	/**
	 * Removes from the list, and from the status bar, every clearable entry whose post time equals
	 * postTime; non-clearable entries stay.
	 */
	private void cancelByPostTime(List<StatusBarNotification> notifications,
			long postTime) {
		Iterator<StatusBarNotification> iterator = notifications.iterator();
		while (iterator.hasNext()) {
			StatusBarNotification sbn = iterator.next();
			if (sbn.getPostTime() == postTime && sbn.isClearable()) {
				// From API 21 on, cancellation uses the notification key; older releases use the
				// package, tag and id overload.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
					cancelNotification(sbn.getKey());
				} else {
					cancelNotification(sbn.getPackageName(), sbn.getTag(),
							sbn.getId());
				}
				iterator.remove();
			}
		}
	}

	/**
	 * Drops every entry that NotificationHelper treats as the same notification; an exception on
	 * one entry is logged and the loop moves on.
	 */
	private static void removeMatching(List<StatusBarNotification> notifications, StatusBarNotification notification) {
		Iterator<StatusBarNotification> iterator = notifications.iterator();
		while (iterator.hasNext()) {
			try {
				StatusBarNotification sbn = iterator.next();
				if (NotificationHelper.isSameNotification(notification, sbn))
					iterator.remove();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Every clearable entry matching both package and post time is cancelled, not just the first
	 * one.
	 */
	private void cancelByPackageAndTime(List<StatusBarNotification> notifications,
			String pack, long postTime) {
		Iterator<StatusBarNotification> iterator = notifications.iterator();
		while (iterator.hasNext()) {
			StatusBarNotification sbn = iterator.next();
			if (TextUtils.equals(sbn.getPackageName(), pack)
					&& sbn.getPostTime() == postTime) {
				if (sbn.isClearable()) {

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
						cancelNotification(sbn.getKey());
					} else {
						cancelNotification(sbn.getPackageName(), sbn.getTag(),
								sbn.getId());
					}

					iterator.remove();
				}
			}
		}
	}

	/**
	 * Rejects this app's own notifications. On API 18 it requires ticker text; on later releases
	 * it requires a non-empty title or text in the extras, so a title of "" with a null text gives
	 * false. Any exception also gives false.
	 */
	private boolean isValidNotification(StatusBarNotification sbn) {
		try {
			if (TextUtils.equals(sbn.getPackageName(), getPackageName())) {
				return false;
			}
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (sbn.getNotification() == null
						|| sbn.getNotification().tickerText == null) {
					return false;
				} else {
					return true;
				}
			} else {
				if (sbn.getNotification() == null
						|| sbn.getNotification().extras == null) {
					return false;
				} else {
					CharSequence title = sbn.getNotification().extras
							.getCharSequence(Notification.EXTRA_TITLE);
					CharSequence text = sbn.getNotification().extras
							.getCharSequence(Notification.EXTRA_TEXT);
					if ((title == null || title.length() <= 0)
							&& (text == null || text.length() <= 0)) {
						return false;
					} else {
						return true;
					}
				}

			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return false;
	}

	/**
	 * The kept list is pruned first so that the hidden pass compares against the pruned list; with
	 * active A, B, C and kept A, D, kept becomes A and hidden becomes B, C.
	 */
	private void refreshNotifications() {
		try {
			List<StatusBarNotification> allNotifications = new ArrayList<StatusBarNotification>();
			for (StatusBarNotification sbn : getActiveNotifications()) {
				if (sbn != null && isValidNotification(sbn)) allNotifications.add(sbn);
			}

			List<StatusBarNotification> stillKept = new ArrayList<StatusBarNotification>();
			for (StatusBarNotification notification : keptNotifications) {
				if (NotificationHelper.containsNotification(allNotifications, notification)) stillKept.add(notification);
			}
			keptNotifications.clear();
			keptNotifications.addAll(stillKept);

			List<StatusBarNotification> notKept = new ArrayList<StatusBarNotification>();
			for (StatusBarNotification notification : allNotifications) {
				if (!NotificationHelper.containsNotification(keptNotifications, notification)) notKept.add(notification);
			}
			hiddenNotifications.clear();
			hiddenNotifications.addAll(notKept);

			// The false and true flags separate kept from hidden in storage, matching the two
			// deleteNotification calls in onNotificationRemoved.
			NotificationDao.getInstance().saveNotifications(getApplicationContext(), NotificationHelper.toNotifications(getApplicationContext(), keptNotifications), false);
			NotificationDao.getInstance().saveNotifications(getApplicationContext(), NotificationHelper.toNotifications(getApplicationContext(), hiddenNotifications), true);
			sendDataUpdateBroadcast(getApplicationContext());
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Handles only the first entry that matches package and post time: a clearable match is
	 * removed and its content intent sent, while a non-clearable match ends the search with
	 * nothing done.
	 */
	private void openNotification(List<StatusBarNotification> notifications,
			String pack, long postTime) {
		Iterator<StatusBarNotification> iterator = notifications.iterator();
		while (iterator.hasNext()) {
			StatusBarNotification sbn = iterator.next();
			if (TextUtils.equals(sbn.getPackageName(), pack)
					&& sbn.getPostTime() == postTime) {

				if (sbn.isClearable()) {

					// With private notifications on, the content intent is sent alone; otherwise
					// the KeyguardService unlock broadcast follows it.
					if (SettingDao.loadPreferences(getApplicationContext()).isPrivateNotification()) {
						iterator.remove();
						try {
							LaunchActivity.setLaunchSource(getApplicationContext(), "_____android.notification");
							sbn.getNotification().contentIntent.send();
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					} else {
						iterator.remove();
						try {
							LaunchActivity.setLaunchSource(getApplicationContext(), "_____android.notification");
							sbn.getNotification().contentIntent.send();
							KeyguardService.sendUnlockBroadcast(getApplicationContext());
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
					
				}
				// Stops after the first match in this list; the caller searches the other list
				// separately.
				break;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Starts KeyguardService every time this listener is created.
		startService(new Intent(NotificationService.this, KeyguardService.class));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getPackageName() + ".notification.cancel");
		intentFilter
				.addAction(getPackageName() + ".notification.cancel.group");
		intentFilter.addAction(getPackageName() + ".notification.cancel.all");
		intentFilter.addAction(getPackageName() + ".notification.view");
		intentFilter.addAction(getPackageName() + ".notification.lock");
		intentFilter.addAction(getPackageName() + ".notification.unlock");
		// Only senders holding this app's signature permission reach the receiver.
		registerReceiver(receiver, intentFilter, getPackageName() + ".permission.NOTIFICATION", null);

		// Icon caching is handed the static handler.
		AppIconCache.cacheAllIcons(handler, getApplicationContext());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);

		// Starts KeyguardService again after the receiver is unregistered.
		startService(new Intent(NotificationService.this, KeyguardService.class));
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// On API 18 these callbacks are abstract in the base class, so super is called only from
		// KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			super.onNotificationPosted(sbn);
		}
		synchronized (lock) {
			// A valid posting is added to kept before the refresh. The refresh runs even for an
			// invalid posting, so hidden is still rebuilt.
			if (isValidNotification(sbn)) {
                keptNotifications.add(sbn);
			}
			refreshNotifications();
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			super.onNotificationRemoved(sbn);
		}
		synchronized (lock) {
			try {
                // Removes matching entries from both lists and both stored sets, keyed by package
                // and post time, without a full refresh.
                removeMatching(keptNotifications, sbn);
                removeMatching(hiddenNotifications, sbn);
				NotificationDao.getInstance().deleteNotification(getApplicationContext(), sbn.getPackageName(), sbn.getPostTime(), false);
				NotificationDao.getInstance().deleteNotification(getApplicationContext(), sbn.getPackageName(), sbn.getPostTime(), true);
				sendDataUpdateBroadcast(getApplicationContext());
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
