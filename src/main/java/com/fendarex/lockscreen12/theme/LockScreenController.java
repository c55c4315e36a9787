/*
 * Drives a full-screen lock overlay that a KeyguardService adds to the WindowManager. The
 * constructor measures the screen and system bars, builds window parameters for the running
 * Android version and creates the theme saved in settings. lock() checks permissions and the
 * enabled setting, swaps the theme if the saved index changed, attaches or reveals its root view
 * and starts side work. unlock() hides the view, plays feedback and stops the tick timer. The
 * locked flag makes repeated lock or unlock calls no-ops, and viewAttached keeps the view from
 * being added twice.
 */
package com.fendarex.lockscreen12.theme;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.SettingThemeRepository;
import com.fendarex.lockscreen12.activity.DimActivity;
import com.fendarex.lockscreen12.dao.AppLaunchHelper;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.NotificationPermission;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemeItem;
import com.fendarex.lockscreen12.service.KeyguardService;
import com.fendarex.lockscreen12.service.MusicControlService;
import com.fendarex.lockscreen12.service.NotificationService;
import com.fendarex.lockscreen12.controlcenter.IosLockPage;
import com.fendarex.lockscreen12.controlcenter2.Ios12LockPage;
import com.fendarex.lockscreen12.b.controlcenter.LockScreenView;
import com.fendarex.lockscreen12.util.AnalyticsHelper;
import com.fendarex.lockscreen12.util.LockStateTracker;
import com.fendarex.lockscreen12.util.ServicePermissions;
import com.fendarex.lockscreen12.util.StatusBarUtils;
import com.fendarex.lockscreen12.util.TickTimer;

import java.util.List;

public class LockScreenController {

    private WindowManager.LayoutParams layoutParams;
    private WindowManager    windowManager;
    private KeyguardService  service;
    private SoundPool        soundPool;
    private BaseTheme currentTheme;
    /**
     * True between a successful lock() and the next unlock(); both check it, so repeated calls do
     * nothing.
     */
    private boolean   locked            = false;
    /**
     * Once true it is never rechecked, so lock() does not notice a permission revoked later.
     */
    private boolean   permissionsGranted = false;
    /**
     * Whether the current theme's root view is in the WindowManager. It is cleared when initTheme
     * builds a new theme whose view has not yet been added.
     */
    private boolean   viewAttached;
    private TickTimer lockTimer;

    /**
     * A Handler built without a Looper binds to the Looper of the thread that first initializes
     * this class.
     */
    private static Handler mainHandler = new Handler();

    private TickTimer.TickListener screenListener = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            mainHandler.post(() -> {

            });
        }
    };

    //屏幕宽度
    private int screenWidth;
    //屏幕高度
    private int screenHeight;
    //底部导航栏高度
    private int navigationBarHeight;
    //顶部状态栏高度
    private int statusBarHeight;

    public LockScreenController(KeyguardService service) {
        lockTimer = new TickTimer();
        this.service = service;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Resources resources = service.getResources();
        int naviId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int statusId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, which leaves that height at 0.
        if (naviId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(naviId);
        }
        if (statusId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusId);
        }
        // From Android O, only TYPE_APPLICATION_OVERLAY is allowed for app overlays. The height
        // adds the navigation bar so the window covers it, e.g. 1920 + 126 = 2046 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSPARENT);
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight + navigationBarHeight;
        } else {
            // Older versions use TYPE_SYSTEM_ERROR with keyguard-dismissing flags and keep the
            // MATCH_PARENT sizes.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSPARENT);
        }
        // Top-left gravity anchors the explicit width and height at the screen origin.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        initTheme();
    }

    /**
     * Builds the theme whose list position equals the saved index, falling back to IosLockPage for
     * unknown ids. If no position matches, currentTheme keeps its previous value, which is null on
     * the first call.
     */
    private void initTheme(){
        List<SettingThemeItem> themes = SettingThemeRepository.getThemeItems();
        SettingPreferences preferences = SettingDao.loadPreferences(service.getApplicationContext());
        for (int i = 0; i < themes.size(); i++) {
            SettingThemeItem item = themes.get(i);
            if(i==preferences.getUsingThemeIndex()){
                switch (item.getId()) {
                    case R.string.settings_theme_ios12_x:
                        currentTheme = new IosLockPage(this);
                        break;
                    case R.string.settings_theme_phone8:
                        currentTheme = new LockScreenView(this);
                        break;
                    case R.string.settings_theme_phonex:
                        currentTheme = new Ios12LockPage(this);
                        break;
                    default:
                        currentTheme = new IosLockPage(this);
                        break;
                }
                currentTheme.setThemeIndex(i);
            }
        }
    }

    /**
     * Every required listener's canonical name must appear in the secure setting, and a null or
     * empty setting means false. For example, two required names with one absent gives
     * noPermission 1 and a result of false.
     */
    private boolean hasNotificationPermission() {
        List<NotificationPermission> nps = ServicePermissions.getServicePermissions(service.getApplicationContext());
        String notificationListeners = Settings.Secure.getString(service.getContentResolver(), "enabled_notification_listeners");
        if (notificationListeners == null) {
            return false;
        } else if (!TextUtils.isEmpty(notificationListeners)) {
            int noPermission = 0;
            for (NotificationPermission np : nps) {
                if (!notificationListeners.contains(np.getCanonicalName())) {
                    noPermission++;
                }
            }
            return noPermission == 0;
        }
        return false;
    }

    /**
     * Checks in order and stops at the first missing grant: the notification listener, then on M
     * and later overlay, camera and write-settings, then on N and later do-not-disturb access. A
     * null NotificationManager skips that last check.
     */
    private boolean hasRequiredPermissions() {
        if (!hasNotificationPermission()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(service.getApplicationContext())) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(service.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (!Settings.System.canWrite(service.getApplicationContext())) {
                return false;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && !manager.isNotificationPolicyAccessGranted()) {
                return false;
            }
        }
        return true;
    }

    private void playUnlockSound() {
        if (SettingDao.loadPreferences(service.getApplicationContext()).isUnlockSound()) {
            // Created lazily, with room for one stream.
            if (soundPool == null) {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            // The clip is loaded again on every call and played from the load-complete listener,
            // because SoundPool can't play a sample before its load finishes. Playback is at half
            // volume on both channels, with no loop, at normal rate.
            final int soundId = soundPool.load(service, R.raw.unlock_sound, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int id, int status) {
                    soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 1);
                }
            });
        }
    }

    /**
     * No null check here: currentTheme must already exist.
     */
    public void onResume(){
        currentTheme.onResume();
    }

    public void handleEvent(com.fendarex.lockscreen12.event.LockEvent e) {
        if (currentTheme != null) {
            currentTheme.handleEvent(e);
        }
    }

    public void relock() {
        // If the screen is still locked, lock() returns without change, so only the pause takes
        // effect.
        currentTheme.onPause();
        lock();
    }

    public void lock() {
        System.out.println("=============lock call");
        if (!permissionsGranted) {
            permissionsGranted = hasRequiredPermissions();
        }
        // Without the permissions, lock() returns silently and locked stays false.
        if (!permissionsGranted) {
            return;
        }
        boolean lockEnabled = SettingDao.loadPreferences(service.getApplicationContext()).isLockEnabled();
        System.out.println("=============lock call 2 lockEnabled:"+lockEnabled+" locked:"+locked);
        if (!locked && lockEnabled) {
            System.out.println("=============lock call 3");
            int themeIndex = SettingDao.loadPreferences(service.getApplicationContext()).getUsingThemeIndex();
            // A changed saved index replaces the theme. removeView throws if the old view was
            // never added, and the catch absorbs that.
            if (currentTheme == null || themeIndex != currentTheme.getThemeIndex()) {
                if (currentTheme != null) {
                    try {
                        windowManager.removeView(currentTheme.getRootView());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                initTheme();
                viewAttached = false;
            }
            // Immersive mode is applied on every lock, not only when the view is first added.
            StatusBarUtils.setImmersiveMode(currentTheme.getRootView());
            // After unlock the view stays attached and is only made visible again below.
            if (!viewAttached) {
                windowManager.addView(currentTheme.getRootView(), layoutParams);
                viewAttached = true;
            }
            currentTheme.onAttach();
            currentTheme.getRootView().setVisibility(View.VISIBLE);
            locked = true;
            System.out.println("=============lock call 4");
            // Analytics, the lock broadcast and the music service start are posted, so they run
            // later on mainHandler's thread rather than inside this call.
            mainHandler.post(() -> {
                AnalyticsHelper.startAnalytics(service.getApplicationContext());
                NotificationService.sendLockBroadcast(service.getApplicationContext());
                // The pkg/class form matches entries in the enabled_notification_listeners
                // setting, so the music service starts only when its listener is enabled.
                String fullName = service.getPackageName() + "/" + MusicControlService.class.getCanonicalName();
                String notificationListeners = Settings.Secure.getString(service.getContentResolver(), "enabled_notification_listeners");
                if (!TextUtils.isEmpty(notificationListeners) && notificationListeners.contains(fullName)) {
                    try {
                        service.getApplicationContext().startService(new Intent(service.getApplicationContext(), MusicControlService.class));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                AppLaunchHelper.setAppLaunched(service.getApplicationContext(), false);
            });
            lockTimer.addListener(screenListener);
            lockTimer.startTimer(0, 100);
            // NEW_TASK is required because the activity is started from a Service context.
            Intent intent = new Intent(service, DimActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    public void unlock() {
        if (locked && currentTheme != null) {
            // INVISIBLE keeps the view attached to the WindowManager, which is why lock() only
            // re-adds it when viewAttached is false.
            currentTheme.getRootView().setVisibility(View.INVISIBLE);
            currentTheme.onDetach();
            locked = false;
            // Sound, vibration and the unlock broadcast are posted, so unlock() returns before
            // they run.
            mainHandler.post(() -> {
                playUnlockSound();
                if (SettingDao.loadPreferences(service.getApplicationContext()).isVibration()) {
                    Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(20);
                    }
                }
                NotificationService.sendUnlockBroadcast(service.getApplicationContext());
                AnalyticsHelper.stopAnalytics(service.getApplicationContext());
            });
            // Clearing the listeners lets the next lock() add screenListener once instead of
            // stacking it.
            lockTimer.clearListeners();
            lockTimer.stopTimer();
            LockStateTracker.onUnlock();
        }
    }

    /**
     * These delegators ignore calls made before any theme exists.
     */
    public void hideTheme() {
        if (currentTheme != null) {
            currentTheme.hide();
        }
    }

    public void destroyTheme() {
        if (currentTheme != null) {
            currentTheme.onDestroy();
        }
    }

    public void resetTheme(){
        if(currentTheme!=null) {
            currentTheme.onReset();
        }
    }

    /**
     * Returns the service; BaseTheme takes its context and inflater from this.
     */
    public Context getContext() {
        return service;
    }
}
