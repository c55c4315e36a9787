/*
 * Builds and drives a lock screen page. The constructor wires a home panel, status bar, passcode
 * keypad, control center panel, alert window and two gesture views found under rootView, and later
 * callbacks run through a shared static main-thread handler. Swiping up on the unlock view does
 * one of two things: without a passcode it slides the home content and wallpaper up with the
 * finger; with a passcode it fades a shade in and ends by showing the keypad. Swiping down fades
 * the shade in and widens the status bar margins, and the control center opens at full travel.
 * onAttach reloads passcode settings, slide text and wallpaper, then resets the layout, and
 * onResume and onPause start and stop a repeating hint animation.
 */
package com.fendarex.lockscreen12.controlcenter2;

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
import com.fendarex.lockscreen12.dao.AppLaunchHelper;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemePreferences;
import com.fendarex.lockscreen12.model.WallpaperItem;
import com.fendarex.lockscreen12.service.NotificationService;
import com.fendarex.lockscreen12.theme.AlertWindowHolder;
import com.fendarex.lockscreen12.theme.BaseTheme;
import com.fendarex.lockscreen12.theme.LockEventListener;
import com.fendarex.lockscreen12.theme.LockScreenController;
import com.fendarex.lockscreen12.util.ExtendedViewAnimations;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.util.TickTimer;
import com.fendarex.lockscreen12.util.WallpaperUriResolver;

import java.util.List;

public class Ios12LockPage extends BaseTheme {

	/**
	 * Static, so one handler is shared by every page instance; Handler() binds to the Looper of
	 * the thread that loads the class, so that thread must have one.
	 */
	private static Handler uiHandler = new Handler();

	/**
	 * swiping stops the hint from replaying once a gesture has started, and only onPause sets it
	 * back to false; resumed gates both the hint and its delayed fade-out.
	 */
	private boolean swiping = false;
	private boolean resumed = false;

	private ImageView wallpaperView;
	private SwipeToUnlockView swipeToUnlockView;
	SwipeDownView swipeDownView;

	/**
	 * Reacts to the upward unlock gesture; protective mirrors the flag that onAttach sets from the
	 * passcode settings.
	 */
	private SwipeToUnlockView.SwipeListener swipeToUnlockListener = new SwipeToUnlockView.SwipeListener() {

		@Override
		public void onSwipeChanged(int y, int h, boolean protective) {
			// Marks a gesture in progress so animateSwipeHint returns early from now on.
			swiping = true;

			if (swipeHintText.getVisibility() != ViewGroup.INVISIBLE) {
				swipeHintText.setVisibility(ViewGroup.INVISIBLE);
			}
			swipeHintText.clearAnimation();
			swipeHintIcon.clearAnimation();

			if (protective) {
				// The fade fraction is the distance from the view's bottom to y, divided by h and
				// capped at 1. With a 1000 px view, y = 700 and h = 600 gives |1000-700|/600 =
				// 0.5, so home and shade are both half opaque; y = 300 gives 700/600, which is
				// capped to 1.
				float alpha = Math.min(
						Math.abs((float) (swipeToUnlockView.getHeight() - y))
								/ h, 1f);
				homeView.getView().setAlpha(1 - alpha);
				shadeView.setAlpha(alpha);
			} else {
				// Without a passcode the status bar is hidden and the home content is placed so
				// its bottom edge sits at y, with the wallpaper following; layout() sets the
				// bounds directly without touching layout params.
				statusBarView.getView().setVisibility(ViewGroup.INVISIBLE);
				View homeContentView = homeView.getView();

				homeView.getView().layout(homeContentView.getLeft(), y - homeContentView.getHeight(),
						homeContentView.getRight(), y);

				wallpaperView.layout(homeContentView.getLeft(), y - wallpaperView.getHeight(),
						wallpaperView.getRight(), y);
			}
		}

		@Override
		public void onSwipeComplete(boolean protective) {
			// With a passcode the swipe ends on the keypad and the pull-down gesture is disabled
			// so the control center can't open over it; resetLockState enables it again. Without
			// one the page unlocks at once.
			if (protective) {
				passCodeView.show();
				swipeDownView.setSwipeAble(false);
			} else {
				controller.unlock();
			}
		}

		@Override
		public void onSwipeCancel(boolean protective) {
			// A swipe that stops short puts every view back to its resting state, but swiping
			// stays true.
			resetLockState();
		}
	};

	/**
	 * Handles the pull-down gesture with y and h as reported by SwipeDownView. Example: y = 150
	 * and h = 300 give alpha 0.5, so shade and home are half faded, each status bar spacer gets
	 * half the control center's left offset, and the bar's top margin becomes 150.
	 */
	private SwipeDownView.SwipeListener swipeDownListener = (y, h, atTop) ->  {
		float alpha = Math.min(1.0f, (float) y / h);
		this.shadeView.setAlpha(alpha);
		this.homeView.getView().setAlpha(1 - alpha);
		int leftOffset = (int) (alpha * this.controlCenterView.getLeftOffset());
		this.statusBarView.setMarginWidth(leftOffset);
		View statusBarContentView = this.statusBarView.getView();
		// The top-margin shift applies only when the status bar's layout params carry margins.
		if (statusBarContentView != null
				&& statusBarContentView.getLayoutParams() != null
				&& statusBarContentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statusBarContentView
					.getLayoutParams();
			layoutParams.topMargin = y;
			statusBarContentView.setLayoutParams(layoutParams);
		}
		// The unlock view fades opposite to the shade, and only once its indicator view exists.
		if (swipeToUnlockView.getIndicatorView() != null) {
			swipeToUnlockView.setAlpha(1 - alpha);
		}
		// The control center opens only when y reaches h; any shorter position hides it again.
		if (y >= h) {
			this.controlCenterView.show();
		} else {
			this.controlCenterView.hide();
		}
	};

	/**
	 * Given to the passcode view, which calls onLockShown from its delete button when nothing is
	 * typed, onLockHidden from its emergency button and onLockChanged on a matching code;
	 * setPageInfo also calls onLockChanged directly when the lock isn't protective.
	 */
	private LockEventListener passCodeListener = new LockEventListener() {
		@Override
		public void onLockShown() {
			clearPageInfo();
			resetLockState();
		}

		@Override
		public void onLockHidden() {
			clearPageInfo();
			if (alertWindow != null) {
				alertWindow.showAlert("_____android.dial");
			}
		}

		@Override
		public void onLockChanged() {

			// If setPageInfo stored a non-empty tag and a positive time, they are broadcast
			// through NotificationService and cleared; otherwise the app-launched flag is reset.
			// Either way the page unlocks.
			if (!TextUtils.isEmpty(pageTag) && pageTime > 0) {
				NotificationService.sendViewBroadcast(
						context.getApplicationContext(), pageTag, pageTime);
				clearPageInfo();
			} else {
				AppLaunchHelper.setAppLaunched(context.getApplicationContext(), false);
			}
			controller.unlock();
		}
	};

	/**
	 * Ticks are reposted onto the main-thread handler before any view is animated.
	 */
	private TickTimer.TickListener hintTimerListener = () -> uiHandler.post(() -> animateSwipeHint());

	private TickTimer hintTimer = new TickTimer();

	/**
	 * These initializers read rootView, so it must already be set when they run, which is right
	 * after BaseTheme's constructor returns and before the body below.
	 */
	private LockHomeHolder homeView = new LockHomeHolder(rootView.findViewById(R.id.ios12x_lock_home),
			this);
	private StatusBarView statusBarView = new StatusBarView(
			rootView.findViewById(R.id.ios12x_lock_status_bar));
	private PassCodeView2 passCodeView = new PassCodeView2(
			rootView.findViewById(R.id.ios12x_lock_pass_code));
	private ControlCenterPanel controlCenterView;

	private View shadeView;
	private TextView swipeHintText;
	private ImageView swipeHintIcon;

	private long idleStartTime = -1;

	AlertWindowHolder alertWindow;

	/**
	 * Listeners and the passcode callback are attached here, the control center starts hidden, the
	 * shade starts fully transparent, and the hint text stays invisible until the timer first
	 * animates it.
	 */
	public Ios12LockPage(LockScreenController controller) {
		super(controller);
		passCodeView.setPassCodeCallback(passCodeListener);
		controlCenterView = new ControlCenterPanel(rootView.findViewById(R.id.ios12x_control_center),
				this);
		controlCenterView.hide();
		wallpaperView = (ImageView) rootView.findViewById(R.id.ios12x_lock_wallpaperImageView);
		swipeToUnlockView = (SwipeToUnlockView) rootView
				.findViewById(R.id.ios12x_lock_swipe_to_unlock_view);
		swipeToUnlockView.setProtective(false);
		swipeToUnlockView.setSwipeListener(swipeToUnlockListener);
		swipeDownView = (SwipeDownView) rootView.findViewById(R.id.ios12x_lock_swipeDownView);
		swipeDownView.setSwipeListener(swipeDownListener);
		shadeView = rootView.findViewById(R.id.ios12x_lock_shade);
		shadeView.setAlpha(0f);

		swipeHintText = (TextView) rootView
				.findViewById(R.id.ios12x_lock_indicator_swipe_to_unlock_textView);
		swipeHintIcon = (ImageView) rootView
				.findViewById(R.id.ios12x_lock_indicator_swipe_to_unlock_imageView);
		swipeHintText.setVisibility(ViewGroup.INVISIBLE);

		swipeHintText.setTypeface(FontProvider.getInstance().getRegularTypeface(
				context.getApplicationContext()));
		alertWindow = new AlertWindowHolder(this, rootView.findViewById(R.id.ios12x_lock_alter_window));
	}

	/**
	 * Plays one round of the hint: the text slides up over 1200 ms, and 2200 ms later fades out
	 * over 400 ms if the page is still resumed, while the icon repeats a slide-up. It is skipped
	 * while paused or after a swipe has started.
	 */
	private void animateSwipeHint() {
		if (!resumed || swiping) {
			return;
		}

		ExtendedViewAnimations.slideUpFadeIn(swipeHintText, 1200L);
		uiHandler.postDelayed(() -> {
			if (resumed) {
				ExtendedViewAnimations.fadeOutAndHide(swipeHintText, 400L);
			}
		}, 2200L);
		ExtendedViewAnimations.slideUpRepeat(swipeHintIcon, 600L);
	}

	/**
	 * Resolves the saved wallpaper's url, or an empty string when none is saved, and loads it into
	 * the wallpaper view with Glide.
	 */
	private void loadWallpaper() {
		WallpaperItem wallpaperItem = SettingDao.loadWallpaper(context.getApplicationContext());
		String uri;
		if (wallpaperItem != null) {
			uri = wallpaperItem.getUrl();

		} else {
			uri = "";
		}
		// The saved timestamp, or 0, is used as Glide's signature, so a changed timestamp forces a
		// fresh load instead of reusing a cached image for the same uri.
		com.bumptech.glide.Glide.with(context.getApplicationContext())
				.load(WallpaperUriResolver.resolveUri(context.getApplicationContext(), uri))
				.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(wallpaperItem != null ? wallpaperItem.getTimestamp() : 0)))
				.into(wallpaperView);
	}

	@Override
	public void onAttach() {
		// Everything is posted, so it runs after onAttach returns. Children attach first, then
		// settings decide whether the unlock gesture needs a passcode.
		uiHandler.post(() -> {
			homeView.onAttach();
			statusBarView.onAttach();
			passCodeView.onAttach();
			controlCenterView.onAttach();
			alertWindow.onAttach();
			SettingPreferences settingPreferences = SettingDao
					.loadPreferences(context.getApplicationContext());
			String passCode = settingPreferences.getPassCodeValues();
			boolean passCodeEnable = settingPreferences.isPassCodeEnabled();
			// Unlocking is protected only when the passcode is enabled and non-empty; a stored
			// code with the switch off still unlocks by swipe.
			if (passCode != null && passCode.length() > 0 && passCodeEnable) {
				swipeToUnlockView.setProtective(true);

			} else {
				swipeToUnlockView.setProtective(false);
			}

			// The slide text comes from the first entry whose theme id equals the current theme
			// index. If none matches, or its text is null or empty, the default string resource is
			// used. A failure here is only logged, so the wallpaper load and reset below still
			// run.
			try {
				String text = "";
				List<SettingThemePreferences> settingThemePreferencesList = SettingDao
						.loadSlideTexts(context);
				SettingPreferences settings = SettingDao
						.loadPreferences(context.getApplicationContext());
				int themeId = settings.getUsingThemeIndex();
				for (int i = 0; i < settingThemePreferencesList.size(); i++) {
					if (settingThemePreferencesList.get(i).getThemeId() == themeId) {
						text = settingThemePreferencesList.get(i).getSlideText();
						break;
					}
				}

				if (text != null && text.length() != 0) {
					swipeHintText.setText(text);
				} else {
					swipeHintText.setText(R.string.ios11x_lock_swipe_unlock);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			loadWallpaper();
			resetLockState();
			// Two lock events are posted on the default EventBus after the page is ready.
			org.greenrobot.eventbus.EventBus.getDefault().post(new LockEvent(8));
			org.greenrobot.eventbus.EventBus.getDefault().post(new LockEvent(9));

		});
	}

	@Override
	public void handleEvent(LockEvent event) {
		// Only the control center and home panel receive forwarded events.
		if (controlCenterView != null) {
			controlCenterView.handleEvent(event);
		}
		if (homeView != null) {
			homeView.handleEvent(event);
		}
	}

	@Override
	public void setPageInfo(String tag, long time) {
		super.setPageInfo(tag, time);

		// After the base class stores the tag and time, a protected lock moves the unlock view to
		// its protected position; otherwise onLockChanged runs now, broadcasting the stored info
		// and unlocking.
		if (swipeToUnlockView.isProtective()) {
			swipeToUnlockView.moveToProtectedPosition();
		} else {
			passCodeListener.onLockChanged();
		}
	}

	@Override
	public void onDetach() {
		// Children detach first, then hideAll leaves every view hidden and the stored page info is
		// cleared.
		homeView.onDetach();
		statusBarView.onDetach();
		passCodeView.onDetach();
		controlCenterView.onDetach();
		alertWindow.onDetach();
		hideAll();
		clearPageInfo();
	}

	@Override
	public void show() {
		rootView = inflater.inflate(R.layout.ios_xs_lock, null);
	}
	@Override
	public void hide() {
		if (homeView != null) {
			homeView.onDestroy();
		}
	}

	@Override
	public void onDestroy() {
		if (homeView != null) {
			homeView.onReset();
		}
		if (controlCenterView != null) {
			controlCenterView.onReset();
		}
	}
	@Override
	public void onReset() {
		super.onReset();
		homeView.clearPageInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is added before the timer starts with 3000 and 8000 ms, and onPause undoes
		// both steps.
		hintTimer.addListener(hintTimerListener);
		hintTimer.startTimer(3000L, 8000L);
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Clearing resumed makes a pending fade-out or tick do nothing, and the reset keeps a
		// half-done swipe from staying on screen.
		resumed = false;
		swiping = false;

		resetLockState();

		hintTimer.removeListener(hintTimerListener);
		hintTimer.stopTimer();
	}

	/**
	 * Full rest state: shade clear, home shown, keypad hidden, both gestures reset with pull-down
	 * enabled, control center closed and status bar margins zeroed. The wallpaper and status bar
	 * are made visible again after an unprotected swipe hid or moved them.
	 */
	void resetLockState() {
		shadeView.setAlpha(0f);
		homeView.show();
		passCodeView.hide();
		swipeToUnlockView.resetLayout();
		swipeDownView.resetHandle();
		swipeDownView.setSwipeAble(true);
		controlCenterView.hide();
		statusBarView.resetMargins();
		wallpaperView.setVisibility(ViewGroup.VISIBLE);
		statusBarView.getView().setVisibility(ViewGroup.VISIBLE);

		if(swipeToUnlockView.getIndicatorView() != null) {
			swipeToUnlockView.setAlpha(1f);
		}
	}

	/**
	 * Same as resetLockState except that wallpaper and status bar visibility and the unlock view's
	 * alpha are left as they are.
	 */
	void resetSwipeState() {
		shadeView.setAlpha(0f);
		homeView.show();
		passCodeView.hide();
		swipeToUnlockView.resetLayout();
		swipeDownView.resetHandle();
		swipeDownView.setSwipeAble(true);
		controlCenterView.hide();
		statusBarView.resetMargins();
	}

	/**
	 * Hides the home panel, wallpaper and unlock indicator instead of showing them; unlike
	 * resetLockState it leaves the pull-down gesture's enabled state and the status bar visibility
	 * unchanged.
	 */
	void hideAll() {
		shadeView.setAlpha(0f);
		passCodeView.hide();
		statusBarView.resetMargins();
		homeView.hide();
		controlCenterView.hide();
		swipeDownView.resetHandle();
		swipeToUnlockView.resetLayout();
		wallpaperView.setVisibility(ViewGroup.INVISIBLE);
		if(swipeToUnlockView.getIndicatorView() != null) {
			swipeToUnlockView.setAlpha(0f);
		}
	}

}
