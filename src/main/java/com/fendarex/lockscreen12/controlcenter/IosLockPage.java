/*
 * Assembles the lock screen from a home panel, status bar, passcode pad and control center found
 * in the inflated layout, and routes two gestures through them. An upward swipe either slides the
 * home panel and wallpaper up to unlock or, when a passcode is set, crossfades to the passcode
 * pad. A downward pull fades the home panel, shifts the status bar and opens the control center
 * past a threshold. Passcode outcomes come back through lockActionListener, which returns to the
 * lock view, opens the emergency alert or unlocks through the controller. Lifecycle calls fan out
 * to the panels, and showLockScreen, resetLockView and hideLockScreen put the views back into a
 * known state.
 */
package com.fendarex.lockscreen12.controlcenter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zalvabex.uielements.ios12x.SwipeDownView;
import com.zalvabex.uielements.ios12x.SwipeToUnlockView;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.theme.AlertWindowHolder;
import com.fendarex.lockscreen12.theme.BaseTheme;
import com.fendarex.lockscreen12.theme.LockEventListener;
import com.fendarex.lockscreen12.theme.LockScreenController;
import com.fendarex.lockscreen12.util.ExtendedViewAnimations;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.util.TickTimer;
import com.fendarex.lockscreen12.util.WallpaperUriResolver;
import com.fendarex.lockscreen12.dao.AppLaunchHelper;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemePreferences;
import com.fendarex.lockscreen12.model.WallpaperItem;
import com.fendarex.lockscreen12.service.NotificationService;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Top level layout container for iOS lock theme.
 */
public class IosLockPage extends BaseTheme {
    /**
     * Created during class initialization, so it posts to the Looper of the thread that first
     * loads this class; deferred view work and the swipe hint animation run there.
     */
    private static Handler uiHandler = new Handler();

    // Touch up/down listener for unlock swipe view.
    private SwipeToUnlockView.SwipeListener unlockSwipeListener = new SwipeToUnlockView.SwipeListener() {
        // Any movement marks the swipe as started, which stops new hint animations until onPause
        // resets the flag. In protective mode nothing moves and the views only crossfade: the
        // distance from the bottom divided by min gives the shade alpha. For example, height 1000,
        // pos 700 and min 600 give 300 / 600 = 0.5 for the shade and 0.5 for the home panel,
        // clamped at 1 once the finger has travelled min.
        @Override
        public void onSwipeChanged(int pos, int min, boolean protective) {
            swipeStarted = true;
            if (swipeHintText.getVisibility() != View.INVISIBLE) {
                swipeHintText.setVisibility(View.INVISIBLE);
            }
            swipeHintText.clearAnimation();
            swipeHintIcon.clearAnimation();
            if (protective) {
                float heightD = swipeToUnlockView.getHeight() - pos;
                float alphaV = Math.min(Math.abs(heightD) / min, 1.0f);
                homePanel.getView().setAlpha(1 - alphaV);
                shadeView.setAlpha(alphaV);
            } else {
                // Hide status bar and move home panel and wallpaper with the swipe.
                statusBarPanel.getView().setVisibility(View.INVISIBLE);
                // The panel's bottom edge follows pos, so with pos 600 and a panel height of 1000
                // it is laid out from -400 to 600; the wallpaper is moved by the same rule using
                // its own height.
                View v = homePanel.getView();
                homePanel.getView().layout(v.getLeft(), pos - v.getHeight(), v.getRight(), pos);
                wallpaperView.layout(v.getLeft(), pos - wallpaperView.getHeight(), wallpaperView.getRight(), pos);
            }
        }

        // A protective lock opens the passcode pad and disables the pull-down, so the control
        // center cannot be pulled over the keypad. Otherwise the controller hides the lock.
        @Override
        public void onSwipeComplete(boolean protective) {
            if (protective) {
                passCodePanel.show();
                swipeDownView.setSwipeAble(false);
            } else {
                controller.unlock();
            }
        }

        // Restores every view moved or faded above, including the status bar hidden in the
        // unprotected branch.
        @Override
        public void onSwipeCancel(boolean protective) {
            showLockScreen();
        }
    };

    // Listener for the swipe down view that pulls the control center.
    private SwipeDownView.SwipeListener swipeDownListener = (int pos, int min, boolean atTop) -> {
        // pos is the pull distance and min is the distance at which the control center opens.
        // Example: min 400, pos 100 gives shade 0.25, home 0.75, and status bar side margins of a
        // quarter of getOffset().
        float alphaV = Math.min(1, (float) pos / min);
        this.shadeView.setAlpha(alphaV);
        View v = this.homePanel.getView();
        float homeAlphaV = 1 - alphaV;
        v.setAlpha(homeAlphaV);
        int offset = (int) (alphaV * this.controlCenterPanel.getOffset());
        this.statusBarPanel.setMarginWidth(offset);
        View statusBarView = this.statusBarPanel.getView();
        // Setting the top margin to pos moves the status bar down with the finger; collapse() in
        // showLockScreen puts it back to 0.
        if (statusBarView != null) {
            if (statusBarView.getLayoutParams() != null) {
                if (statusBarView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) statusBarView.getLayoutParams();
                    lp.topMargin = pos;
                    statusBarView.setLayoutParams(lp);
                }
            }
        }
        // The unlock swipe view fades together with the home panel.
        if (this.swipeToUnlockView.getIndicatorView() != null) {
            this.swipeToUnlockView.setAlpha(homeAlphaV);
        }
        // Dragging back above min hides the panel again, so it stays shown only while the pull is
        // at or past the threshold.
        if (pos >= min) {
            this.controlCenterPanel.show();
        } else {
            this.controlCenterPanel.hide();
        }
    };

    /**
     * Receives the outcomes of the passcode pad, which is given this listener in the constructor.
     */
    private LockEventListener lockActionListener = new LockEventListener() {
        // Called when cancel is pressed with no digits entered: discards any pending page info and
        // returns to the plain lock view.
        @Override
        public void onLockShown() {
            clearPageInfo();
            showLockScreen();
        }

        // Called by the emergency button; pending page info is discarded before the alert opens,
        // and nothing happens when there is no alert window.
        @Override
        public void onLockHidden() {
            clearPageInfo();
            // Launch emergency dialer.
            if (alertWindow != null) {
                alertWindow.showAlert("_____android.dial");
            }
        }

        // Called after a correct passcode, or directly from setPageInfo when no passcode protects
        // the lock. When a page tag and a positive launch time are held, they are broadcast and
        // then cleared; otherwise the app-launched flag is reset. Either way the controller
        // unlocks.
        @Override
        public void onLockChanged() {
            if (!TextUtils.isEmpty(pageTag) && pageTime > 0) {
                NotificationService.sendViewBroadcast(context.getApplicationContext(), pageTag, pageTime);
                clearPageInfo();
            } else {
                AppLaunchHelper.setAppLaunched(context.getApplicationContext(), false);
            }
            controller.unlock();
        }
    };
    private HomeFragment homePanel;
    private StatusBarPanel statusBarPanel;
    private PassCodePanel passCodePanel;
    private ControlCenterPanel controlCenterPanel;

    private ImageView wallpaperView;
    private SwipeToUnlockView swipeToUnlockView;
    SwipeDownView swipeDownView;
    private View shadeView;
    private TextView swipeHintText;
    private ImageView swipeHintIcon;
    /**
     * resumed gates the hint animation and its delayed fade; swipeStarted stops new hints once the
     * user touches the unlock swipe, until the next onPause.
     */
    private boolean resumed = false;
    private boolean swipeStarted = false;

    // Fade in and out effect for swipe hint view.
    private TickTimer.TickListener timerListener = () -> {
        // Posting moves the animation onto uiHandler's thread, whichever thread the ticker calls
        // back on.
        uiHandler.post(this::animateSwipeHint);
    };
    private TickTimer ticker;
    private long startTime = -1;

    // Window to show emergency dial.
    AlertWindowHolder alertWindow;

    /**
     * The lookups below need rootView to hold the inflated layout once super(controller) returns;
     * show() is where this class assigns it. The unlock view starts unprotected until onAttach
     * reads the passcode settings, and the control center and shade start hidden.
     */
    public IosLockPage(LockScreenController controller) {
        super(controller);

        homePanel = new HomeFragment(rootView.findViewById(R.id.ios12x_lock_home), this);
        statusBarPanel = new StatusBarPanel(rootView.findViewById(R.id.ios12x_lock_status_bar));
        passCodePanel = new PassCodePanel(rootView.findViewById(R.id.ios12x_lock_pass_code));
        passCodePanel.setActionListener(lockActionListener);
        controlCenterPanel = new ControlCenterPanel(rootView.findViewById(R.id.ios12x_control_center), this);
        controlCenterPanel.hide();

        wallpaperView = (ImageView) rootView.findViewById(R.id.ios12x_lock_wallpaperImageView);
        swipeToUnlockView = (SwipeToUnlockView) rootView.findViewById(R.id.ios12x_lock_swipe_to_unlock_view);
        swipeToUnlockView.setProtective(false);
        swipeToUnlockView.setSwipeListener(unlockSwipeListener);

        swipeDownView = (SwipeDownView) rootView.findViewById(R.id.ios12x_lock_swipeDownView);
        swipeDownView.setSwipeListener(swipeDownListener);

        shadeView = rootView.findViewById(R.id.ios12x_lock_shade);
        shadeView.setAlpha(0);

        ticker = new TickTimer();
        swipeHintText = (TextView) rootView.findViewById(R.id.ios12x_lock_indicator_swipe_to_unlock_textView);
        swipeHintIcon = (ImageView) rootView.findViewById(R.id.ios12x_lock_indicator_swipe_to_unlock_imageView);
        swipeHintText.setVisibility(View.INVISIBLE);
        swipeHintText.setTypeface(FontProvider.getInstance().getRegularTypeface(context.getApplicationContext()));

        alertWindow = new AlertWindowHolder(this, rootView.findViewById(R.id.ios12x_lock_alter_window));
    }

    /**
     * Runs on each ticker tick, but only while resumed and before the user has touched the unlock
     * swipe. The hint text slides in over 1200 ms and fades out 2200 ms later, unless the page was
     * paused in between; the arrow icon starts its repeating slide.
     */
    private void animateSwipeHint() {
        if (resumed && !swipeStarted) {
            ExtendedViewAnimations.slideUpFadeIn(swipeHintText, 1200);
            uiHandler.postDelayed(() -> {
                if (resumed) {
                    ExtendedViewAnimations.fadeOutAndHide(swipeHintText, 400);
                }
            }, 2200);
            ExtendedViewAnimations.slideUpRepeat(swipeHintIcon, 600);
        }
    }

    /**
     * The signature is built from the wallpaper's timestamp, so Glide treats a changed timestamp
     * as a new cache key and reloads even when the resolved URI is the same. With no saved item,
     * the timestamp part falls back to 0.
     */
    private void loadWallpaper() {
        WallpaperItem wallpaperItem = SettingDao.loadWallpaper(context.getApplicationContext());
        String wallpaper = wallpaperItem != null ? wallpaperItem.getUrl() : "";
        com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(WallpaperUriResolver.resolveUri(context.getApplicationContext(), wallpaper))
                .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(wallpaperItem != null ? wallpaperItem.getTimestamp() : 0)))
                .into(wallpaperView);
    }

    /**
     * Posted to uiHandler, so the work runs after the current message. The unlock swipe becomes
     * protective only when a passcode is enabled and non-empty. The hint text uses the slide text
     * of the theme whose id equals the in-use theme index, falling back to the default string
     * resource when none matches or the text is empty. An exception before the text is set leaves
     * the previous text. The wallpaper loads and the lock view is restored before the two events
     * are posted on the default EventBus.
     */
    @Override
    public void onAttach() {
        uiHandler.post(() -> {
            homePanel.onAttach();
            statusBarPanel.onAttach();
            passCodePanel.onAttach();
            controlCenterPanel.onAttach();
            alertWindow.onAttach();
            SettingPreferences pref = SettingDao.loadPreferences(context.getApplicationContext());
            String passCode = pref.getPassCodeValues();
            boolean enable = pref.isPassCodeEnabled();
            if (passCode != null && passCode.length() > 0 && enable) {
                swipeToUnlockView.setProtective(true);
            } else {
                swipeToUnlockView.setProtective(false);
            }
            try {
                List<SettingThemePreferences> themes = SettingDao.loadSlideTexts(context);
                String slideText = "";
                int themeId = SettingDao.loadPreferences(context.getApplicationContext()).getUsingThemeIndex();
                for (int i = 0; i < themes.size(); i++) {
                    if (themes.get(i).getThemeId() == themeId) {
                        slideText = themes.get(i).getSlideText();
                        break;
                    }
                }
                if (slideText != null && slideText.length() != 0) {
                    swipeHintText.setText(slideText);
                } else {
                    swipeHintText.setText(R.string.ios11x_lock_swipe_unlock);
                }
            } catch (Exception e){
               ThrowableExtension.printStackTrace(e);
            }
            loadWallpaper();
            showLockScreen();
            EventBus.getDefault().post(new LockEvent(8));
            EventBus.getDefault().post(new LockEvent(9));
        });
    }

    /**
     * Each event goes to the control center first, then to the home panel.
     */
    @Override
    public void handleEvent(LockEvent event) {
        if (controlCenterPanel != null) {
            controlCenterPanel.handleEvent(event);
        }
        if (homePanel != null) {
            homePanel.handleEvent(event);
        }
    }

    /**
     * Stores the page info in the base class first, so the immediate unlock path in onLockChanged
     * can broadcast it. When protected, the swipe view instead moves to its protected position and
     * unlocking waits for the passcode.
     */
    @Override
    public void setPageInfo(String pkgName, long launchTime) {
        super.setPageInfo(pkgName, launchTime);
        if (swipeToUnlockView.isProtective()) {
            swipeToUnlockView.moveToProtectedPosition();
        } else {
            lockActionListener.onLockChanged();
        }
    }

    /**
     * Panels detach before the views are hidden and the page info is discarded.
     */
    @Override
    public void onDetach() {
        homePanel.onDetach();
        statusBarPanel.onDetach();
        passCodePanel.onDetach();
        controlCenterPanel.onDetach();
        alertWindow.onDetach();
        hideLockScreen();
        clearPageInfo();
    }

    /**
     * Only inflates the layout into rootView; the panels are wired to it in the constructor.
     */
    @Override
    public void show() {
        rootView = inflater.inflate(R.layout.ios12x_lock, null);
    }

    @Override
    public void hide() {
        if (homePanel != null) {
            homePanel.onDestroy();
        }
    }

    /**
     * Resets only these two panels; the status bar and passcode pad are left as they are.
     */
    @Override
    public void onDestroy() {
        if (homePanel != null) {
            homePanel.onReset();
        }
        if (controlCenterPanel != null) {
            controlCenterPanel.onReset();
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        homePanel.clearPageInfo();
    }

    /**
     * animateSwipeHint checks resumed, so hints play only once it is set here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ticker.addListener(timerListener);
        // Schedule the swipe hint animation.
        ticker.startTimer(3000, 8000);
        resumed = true;
    }

    /**
     * Clearing swipeStarted lets the hint animate again on the next resume, and showLockScreen
     * undoes any half-finished swipe or pull. The listener is removed before the timer stops.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        swipeStarted = false;
        showLockScreen();
        ticker.removeListener(timerListener);
        ticker.stopTimer();
    }

    /**
     * Full reset to the idle lock view: the shade is cleared, the passcode pad and control center
     * are hidden, both swipe views are reset, and the pull is re-enabled after onSwipeComplete may
     * have disabled it. Unlike resetLockView, it also makes the wallpaper and status bar visible
     * and restores the unlock view's opacity after the pull faded it.
     */
    void showLockScreen() {
        shadeView.setAlpha(0);
        homePanel.show();
        passCodePanel.hide();
        swipeToUnlockView.resetLayout();
        swipeDownView.resetHandle();
        swipeDownView.setSwipeAble(true);
        controlCenterPanel.hide();
        statusBarPanel.collapse();
        wallpaperView.setVisibility(View.VISIBLE);
        statusBarPanel.getView().setVisibility(View.VISIBLE);
        if (swipeToUnlockView.getIndicatorView() != null) {
            swipeToUnlockView.setAlpha(1.0f);
        }
    }

    /**
     * Same reset as showLockScreen, but wallpaper visibility, status bar visibility and the unlock
     * view's opacity are left as they are.
     */
    void resetLockView() {
        shadeView.setAlpha(0);
        homePanel.show();
        passCodePanel.hide();
        swipeToUnlockView.resetLayout();
        swipeDownView.resetHandle();
        swipeDownView.setSwipeAble(true);
        controlCenterPanel.hide();
        statusBarPanel.collapse();
    }

    /**
     * Inverse of showLockScreen: every panel is hidden, both swipe views are reset, the wallpaper
     * is hidden and the unlock view is made fully transparent. The pull keeps whatever enabled
     * state it had.
     */
    void hideLockScreen() {
        shadeView.setAlpha(0);
        passCodePanel.hide();
        statusBarPanel.collapse();
        homePanel.hide();
        controlCenterPanel.hide();
        swipeDownView.resetHandle();
        swipeToUnlockView.resetLayout();
        wallpaperView.setVisibility(View.INVISIBLE);
        if (swipeToUnlockView.getIndicatorView() != null) {
            swipeToUnlockView.setAlpha(0.0f);
        }
    }
}
