/*
 * Hosts the lock screen as an accessibility service whose lifecycle drives everything else.
 * onCreate starts ProtectionService, registers six broadcast receivers, builds the
 * LockScreenController, subscribes to EventBus and to call-state changes, and builds the
 * foreground notification; only then does it publish the static instance and running flag, and
 * onDestroy undoes these steps. Lock and unlock requests come as broadcasts stamped with a
 * per-process random token. Home or recents presses after an app launch and the end of a call also
 * lead to a lock, while a ringing or active call holds locking back. onStartCommand binds
 * MusicControlService when it is an enabled notification listener, and the music getters delegate
 * to it while bound.
 */
package com.fendarex.lockscreen12.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.activity.SettingsActivity;
import com.fendarex.lockscreen12.dao.AppLaunchHelper;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.event.ScreenEvent;
import com.fendarex.lockscreen12.theme.LockScreenController;
import com.fendarex.lockscreen12.util.torch.TorchManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.UUID;

public class KeyguardService extends AccessibilityService {
    private static final String EXTRA_LOCK_TOKEN = "lock_token";
    /**
     * Generated once when the class loads, so it changes with every process start, and a broadcast
     * only passes lockReceiver if newLockIntent in this same process stamped it.
     */
    private static final String LOCK_TOKEN = UUID.randomUUID().toString();

    private static KeyguardService instance;
    private static boolean running;

    /**
     * Builds a broadcast limited to this app's package and carrying the token. Both
     * sendLockBroadcast and sendUnlockBroadcast go through it, so hand-built intents with the same
     * actions are dropped by lockReceiver.
     */
    private static Intent newLockIntent(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LOCK_TOKEN, LOCK_TOKEN);
        return intent;
    }

    /**
     * Null until onCreate has finished all its setup and again after onDestroy, so callers must
     * check before using it.
     */
    public static KeyguardService getInstance() {
        return instance;
    }

    public static void sendLockBroadcast(Context context) {
        Intent intent = newLockIntent(context, getLockAction(context));
        context.sendBroadcast(intent);
    }

    /**
     * The action is the package name plus a suffix; for example, a package a.b gives a.b.lock.
     * onCreate registers lockReceiver for exactly this string and for the unlock one.
     */
    public static String getLockAction(Context context) {
        return context.getPackageName() + ".lock";
    }

    public static boolean isRunning() {
        return running;
    }

    public static String getUnlockAction(Context context) {
        return context.getPackageName() + ".unlock";
    }

    public static void sendUnlockBroadcast(Context context) {
        Intent intent = newLockIntent(context, getUnlockAction(context));
        context.sendBroadcast(intent);
    }

    private LockScreenController screenController;

    /**
     * Set only while the binding made in onStartCommand is connected; the music getters below fall
     * back to defaults whenever it is null.
     */
    private MusicControlService musicService;

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            musicService = ((MusicControlService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    /**
     * This is registered in onCreate before screenController is assigned, so an early screen
     * broadcast can meet a null controller. The catch absorbs that as well as any failure in the
     * controller. Screen off during a ringing or active call does not lock, as in lockIfNotInCall.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (TextUtils.equals(Intent.ACTION_SCREEN_ON, intent.getAction())) {
                    screenController.onResume();
                } else if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction()) && callState == TelephonyManager.CALL_STATE_IDLE) {
                    screenController.relock();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Any volume change broadcast tears the current theme down, and the null check covers
     * broadcasts that arrive before onCreate assigns the controller.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (screenController != null) {
                screenController.destroyTheme();
            }
        }
    };

    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra yields null when the extra is absent, and TextUtils.equals of the
            // token with null is false, so intents not built by newLockIntent stop here.
            if (!TextUtils.equals(LOCK_TOKEN, intent.getStringExtra(EXTRA_LOCK_TOKEN))) {
                return;
            }
            if (TextUtils.equals(getLockAction(getApplicationContext()), intent.getAction())) {
                lockIfNotInCall();
            } else if (TextUtils.equals(getUnlockAction(getApplicationContext()), intent.getAction())) {
                if (screenController != null) {
                    screenController.unlock();
                }
            }
        }
    };

    /**
     * Reads the call state live from TelephonyManager rather than the cached callState and locks
     * only when it is idle; a ringing or off-hook call does nothing. Without a TelephonyManager it
     * locks unconditionally.
     */
    private void lockIfNotInCall() {
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            try {
                screenController.lock();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (tm == null) {
            screenController.lock();
        }
    }

    private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    // The close-system-dialogs broadcast names its cause in the reason extra; only
                    // the home key and recent apps causes are acted on.
                    String reason = intent.getStringExtra("reason");
                    if (TextUtils.equals("recentapps", reason) || TextUtils.equals("homekey", reason)) {
                        // The launch flag is cleared before locking, so one app launch yields at
                        // most one relock even if home is pressed repeatedly.
                        if (AppLaunchHelper.isAppLaunched(getApplicationContext())) {
                            AppLaunchHelper.setAppLaunched(getApplicationContext(), false);
                            lockIfNotInCall();
                        }
                    }
                }
            }
        }
    };

    /**
     * Hides the theme when the app's own notification data update action arrives.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (screenController != null) {
                screenController.hideTheme();
            }
        }
    };
    /**
     * Starts ProtectionService again whenever the app broadcasts its .ProtectionService action.
     */
    private BroadcastReceiver protectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent service = new Intent(KeyguardService.this, ProtectionService.class);
            startService(service);
        }
    };

    /**
     * Runs on an EventBus background thread, so controller calls from here happen off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LockEvent event) {
        if (screenController != null) {
            screenController.handleEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ScreenEvent event) {
        if (screenController != null) {
            screenController.resetTheme();
        }
    }

    /**
     * Last state seen by PhoneCallListener, starting idle; screenReceiver reads it to skip
     * relocking during calls.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    private PhoneCallListener phoneListener = new PhoneCallListener();

    // Unlocks while a call rings and locks again once the call has ended.
    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Trace: RINGING unlocks once and stores RINGING, and repeated RINGING callbacks are
            // ignored. OFFHOOK only records the state. A later IDLE finds RINGING or OFFHOOK
            // stored and locks, so both a missed and a finished call relock, while IDLE after IDLE
            // does nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callState = state;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (callState != state) {
                        if ((callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING)) {
                            if (screenController != null) {
                                screenController.lock();
                            }
                        }
                    }
                    callState = state;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (callState != state) {
                        callState = TelephonyManager.CALL_STATE_RINGING;
                        if (screenController != null) {
                            screenController.unlock();
                        }
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    public void seekMusic(int percent) {
        if (musicService != null) {
            musicService.seekTo(percent);
        }
    }

    public long getMusicPosition() {
        if (musicService != null) {
            return musicService.getPosition();
        }
        return 0;
    }

    /**
     * Returns -1 when unbound, the same value MusicControlService keeps when a player gives no
     * duration.
     */
    public long getMusicDuration() {
        if (musicService != null) {
            return musicService.getDuration();
        }
        return -1;
    }

    public Bitmap getAlbumArt() {
        if (musicService != null) {
            return musicService.getArtwork();
        }
        return null;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ProtectionService is started before any receiver exists, and onStartCommand starts it
        // again on every command.
        Intent service = new Intent(getApplicationContext(), ProtectionService.class);
        startService(service);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);

        registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));

        IntentFilter filter = new IntentFilter();
        filter.addAction(getLockAction(getBaseContext()));
        filter.addAction(getUnlockAction(getBaseContext()));
        registerReceiver(lockReceiver, filter);

        IntentFilter diaFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(dialogReceiver, diaFilter);

        registerReceiver(updateReceiver, new IntentFilter(getPackageName() + ".notification.data.update"));

        IntentFilter protectionFilter = new IntentFilter();
        protectionFilter.addAction(getPackageName() + ".ProtectionService");
        registerReceiver(protectionReceiver, protectionFilter);

        // The controller is assigned only after all receivers are registered, which is why each
        // receiver null-checks it or catches the failure.
        screenController = new LockScreenController(this);
        // The flashlight tiles and buttons of every theme go through TorchManager.
        TorchManager.getInstance().init(getApplicationContext());
        EventBus.getDefault().register(this);
        try {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Must run before the first onStartCommand, which reads foregroundNotification and
        // notificationManager.
        buildForegroundNotification();


        // Published last so that getInstance and isRunning never report a half-initialised
        // service.
        instance = this;
        running = true;
    }

    // Takes the foreground id 1001 and gives it up again at once.
    public static class GrayInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1001, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // These must stay paired with the six registrations in onCreate, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(protectionReceiver);
        unregisterReceiver(dialogReceiver);
        unregisterReceiver(updateReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(volumeReceiver);

        // Announces the shutdown with the package's .KeyguardService action to any receiver
        // listening for it.
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".KeyguardService");
        sendBroadcast(intent);

        try {
            if (musicService != null) {
                // Unbinding happens only while connected. musicService is cleared by hand because
                // onServiceDisconnected is not called for an explicit unbind.
                unbindService(musicConnection);
                musicService = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // LISTEN_NONE stops the call-state callbacks, so phoneListener no longer touches
                // this destroyed service.
                tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


        running = false;
        instance = null;
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The secure setting lists enabled notification listener components as flattened names. A
        // substring match on the canonical class name therefore tells whether the user enabled
        // MusicControlService, and only then is it bound, and only on Lollipop or later, matching
        // its TargetApi.
        String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (enabledNotificationListeners != null && enabledNotificationListeners.contains(MusicControlService.class.getCanonicalName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent musicIntent = new Intent(this, MusicControlService.class);
                bindService(musicIntent, musicConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Goes foreground with id 999 only when the notification was built and the saved
        // preference asks for it; otherwise any earlier 999 notification is cancelled and
        // foreground state is dropped.
        if (foregroundNotification != null && SettingDao.loadPreferences(getApplicationContext()).isForeground()) {
            startForeground(999, foregroundNotification);
        } else {
            notificationManager.cancel(999);
            stopForeground(true);
        }

        // On API 19 through 24 this starts GrayInnerService and takes foreground id 1001 with an
        // empty Notification. Because it runs after the 999 branch above, the service ends up in
        // the foreground on those versions even when the preference is off.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            startService(new Intent(this, GrayInnerService.class));
            startForeground(1001, new Notification());
        }

        Intent service = new Intent(getApplicationContext(), ProtectionService.class);
        startService(service);

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    private Notification foregroundNotification;

    private NotificationManager notificationManager;

    /**
     * notificationManager is fetched before the early return below, so onStartCommand can always
     * use it to cancel notification 999.
     */
    private void buildForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(getApplicationContext(), SettingsActivity.class);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_channel_01";
            // For one device brand on Oreo and later this returns without a channel or
            // notification, leaving foregroundNotification null.
            if (Build.BRAND.equals("OnePlus")) {
                return;
            }
            // Oreo needs the channel created before posting on it; minimum importance keeps the
            // notification out of the status bar.
            NotificationChannel channel = new NotificationChannel(channelId, "channel", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("channel_description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(this, channelId)
                    .setTimeoutAfter(System.currentTimeMillis())
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.foreground_notification_content))
                    .setChannelId(channelId)
                    .setOngoing(true).setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(intent).build();
        } else {
            // Before Oreo NotificationCompat ignores the channel id, and the ongoing flag keeps
            // the notification from being swiped away.
            notification = new NotificationCompat.Builder(this, "my_channel_01").setContentTitle(getResources()
                    .getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.foreground_notification_content))
                    .setSmallIcon(R.drawable.icon)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent)
                    .build();
        }
        foregroundNotification = notification;
    }
}
