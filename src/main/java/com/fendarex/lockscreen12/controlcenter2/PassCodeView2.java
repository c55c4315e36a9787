/*
 * Shows and checks a numeric passcode keypad. Keypad taps from Ios12PassCodeAdapter append digits
 * to inputCode and fill the matching dots. Once as many digits as dots are entered, the code is
 * compared with the saved passcode: a match is reported to the LockEventListener after 300 ms, and
 * a mismatch gets a shake and a try-again hint. The delete button removes the last digit, or calls
 * onLockShown when nothing is typed, and the emergency button calls onLockHidden. layoutPassCode
 * sizes the keypad and rebuilds the dots after the center layout is measured, while show and hide
 * start and stop the adapter's edit mode and clear the entry.
 */
package com.fendarex.lockscreen12.controlcenter2;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.adapter.Ios12PassCodeAdapter;
import com.fendarex.lockscreen12.monitor.LayoutWaiter;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.theme.LockEventListener;
import com.fendarex.lockscreen12.util.ExtendedViewAnimations;
import com.fendarex.lockscreen12.util.FontProvider;

import java.util.ArrayList;
import java.util.List;

class PassCodeView2 extends BaseViewHolder2 {

	/**
	 * Shared static handler for the delayed match callback, the error label refresh and the layout
	 * retry in onAttach.
	 */
	private static Handler handler = new Handler();

	private LockEventListener passCodeCallback;

	/**
	 * Digits typed so far; it is reset to empty after each full-length check and in hide.
	 */
	private String inputCode = "";
	private GridView keypadGrid;
	private Ios12PassCodeAdapter keypadAdapter;
	private TextView hintText;
	private ViewGroup dotsContainer;
	private List<View> dotViews = new ArrayList<View>();
	private TextView deleteButton, emergencyButton;
	private ImageView lockIcon;
	private RelativeLayout centerLayout;

	/**
	 * Number of dots layoutPassCode builds. The check fires when inputCode reaches
	 * dotViews.size(), so this also sets the code length; dotViews stays empty until
	 * layoutPassCode runs.
	 */
	private int dotCount = 4;
	/**
	 * 0 selects the default hint and 1 the try-again hint in updateLabels.
	 */
	private int hintState = 0;
	/**
	 * Set by the first layoutPassCode so the retry in onAttach doesn't lay out a second time.
	 */
	private boolean layoutDone = false;

	PassCodeView2(View contentView) {
		super(contentView);

		keypadGrid = (GridView) contentView
				.findViewById(R.id.ios12x_lock_passCode_gridView);
		hintText = (TextView) contentView
				.findViewById(R.id.ios12x_lock_passCode_hint_textView);
		dotsContainer = (ViewGroup) contentView
				.findViewById(R.id.ios12x_lock_passCode_dots_container);
		centerLayout = (RelativeLayout) contentView
				.findViewById(R.id.ios12x_lock_passCode_center);
		deleteButton = (TextView) contentView
				.findViewById(R.id.ios12x_lock_passCode_handle_textView);
		emergencyButton = (TextView) contentView
				.findViewById(R.id.ios12x_lock_passCode_emergency_textView);
		lockIcon = (ImageView) contentView.findViewById(R.id.ios12x_lock_passCode_lock_imageView);

		// With nothing typed the button acts as cancel and asks the page to return to rest;
		// otherwise the loop copies all but the last character, so "123" becomes "12".
		deleteButton.setOnClickListener(view -> {
			if (inputCode.length() == 0) {
				try {
					if (passCodeCallback != null) {
						passCodeCallback.onLockShown();
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				hintState = 0;
			} else {
				try {
					String temp = "";
					char charArray[] = inputCode.toCharArray();
					for (int i = 0; i < charArray.length - 1; i++) {
						temp = temp + charArray[i];
					}
					inputCode = temp;
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

			}
			updateLabels();

		});

		emergencyButton.setOnClickListener(view -> {
			if (passCodeCallback != null) {
				passCodeCallback.onLockHidden();
			}
		});

		// Typefaces
		Typeface typeface = FontProvider.getInstance().getRegularTypeface(
				context.getApplicationContext());
		hintText.setTypeface(typeface);
		emergencyButton.setTypeface(typeface);
		deleteButton.setTypeface(typeface);

		keypadAdapter = new Ios12PassCodeAdapter(keypadGrid.getContext());

		// Negative numbers from the adapter are ignored, so keys without a digit add nothing.
		keypadAdapter.setOnPassCodeClickListener(passCode -> {
			int number = passCode.getNumber();
			if (number < 0) {
				return;
			}
			// Appending an int to a String adds its decimal text; 7 adds "7".
			inputCode += number;
			for (int i = 0; i < dotViews.size(); i++) {
				if (i < inputCode.length()) {
					dotViews.get(i).setBackgroundResource(
							R.drawable.ios12_pass_code_dot_fill);
				} else {
					dotViews.get(i)
							.setBackgroundResource(
									R.drawable.ios12_pass_code_dot_hollow);
				}
			}
			// Runs once the entry fills every dot. A null saved code never matches. A match waits
			// 300 ms before reporting, so the last dot is drawn filled first. A mismatch fills all
			// dots and shakes icon, dots and hint; 400 ms later updateLabels shows the try-again
			// hint with hollow dots, because inputCode has already been cleared below.
			if (inputCode.length() >= dotViews.size()) {
				String savedPassCode = SettingDao.loadPreferences(context)
						.getPassCodeValues();
				if (inputCode.equals(savedPassCode)) {
					handler.postDelayed(() -> {
						if (passCodeCallback != null) {
							passCodeCallback.onLockChanged();
						}
					}, 300L);

				} else {

					hintState = 1;
					for (int i = 0; i < dotViews.size(); i++) {
						dotViews.get(i).setBackgroundResource(
								R.drawable.ios12_pass_code_dot_fill);
					}
					ExtendedViewAnimations.shake(lockIcon);
					ExtendedViewAnimations.shake(dotsContainer);
					ExtendedViewAnimations.shake(hintText);
					handler.postDelayed(() -> updateLabels(),400L);
				}
				inputCode = "";
				return;
			}

			updateLabels();

		});
		keypadGrid.setAdapter(keypadAdapter);

		// Layout needs the center layout's real size, so it waits for its first layout pass;
		// onAttach also retries after 50 ms.
		LayoutWaiter.awaitLayout(centerLayout,
				laidOutView -> layoutPassCode());
		// Consuming every touch keeps taps that miss the keypad from passing on to the parent.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent me) {
				return true;
			}
		});
	}

	/**
	 * Fits a 3x4 keypad into the center layout. Each key is the smaller of (width - 2 gaps)/3 and
	 * (free height - 3 gaps)/4, capped at 75 dp. With 1 dp mapping to 1 px, a width of 320 and a
	 * free height of 400 give min(272/3, 358/4) = min(90, 89) = 89, capped to 75. The grid is then
	 * 48+225 = 273 wide and 42+300 = 342 tall.
	 */
	private void layoutPassCode() {
		layoutDone = true;

		int hSpacing = dpToPx(24.0f);
		int vSpacing = dpToPx(14.0f);
		int maxSize = dpToPx(75.0f);
		int title_margin_top = dpToPx(22.0f);
		int title_margin_bottom = dpToPx(22.0f);
		int keypad_margin_bottom = dpToPx(30.0f);
		int emergency_margin_bottom = dpToPx(15.0f);

		int cLayoutWidth = centerLayout.getWidth();
		// Free height is the layout height minus the hint, the dots and four margins.
		int cLayoutHeight = centerLayout.getHeight()
				- hintText.getHeight() - dotsContainer.getHeight()
				- title_margin_top - keypad_margin_bottom
				- title_margin_bottom - emergency_margin_bottom;

		int gridWidth = hSpacing * 2;
		int gridHeight = vSpacing * 3;

		int childSize = Math.min((cLayoutWidth - gridWidth) / 3,(cLayoutHeight -gridHeight) / 4);

		childSize = Math.min(childSize, maxSize);

		gridWidth += childSize * 3;
		gridHeight += childSize * 4;

		RelativeLayout.LayoutParams lp;

		// Only title
		lp = (RelativeLayout.LayoutParams) hintText.getLayoutParams();
		lp.setMargins(lp.leftMargin, title_margin_bottom, lp.rightMargin,
				lp.bottomMargin);
		hintText.setLayoutParams(lp);

		// Gridview
		lp = (RelativeLayout.LayoutParams) keypadGrid.getLayoutParams();
		lp.width = gridWidth;
		lp.height = gridHeight;
		keypadGrid.setLayoutParams(lp);

		// Password dots
		lp = (RelativeLayout.LayoutParams) dotsContainer.getLayoutParams();
		lp.setMargins(0, title_margin_bottom, 0, keypad_margin_bottom);
		dotsContainer.setLayoutParams(lp);
		// The dots are rebuilt from scratch each time, so afterwards dotViews holds exactly
		// dotCount views, each starting hollow.
		dotsContainer.removeAllViews();
		dotViews.clear();
		int size = dpToPx(15.0f);
		int margin = dpToPx(15.0f);
		LinearLayout.LayoutParams dotParam;
		for (int i = 0; i < dotCount; i++) {
			View dot = new View(context);
			dotParam = new LinearLayout.LayoutParams(size, size);
			dotParam.leftMargin = margin;
			dotParam.rightMargin = margin;
			dot.setBackgroundResource(R.drawable.ios12_pass_code_dot_hollow);
			dotsContainer.addView(dot, dotParam);
			dotViews.add(dot);
		}
		keypadAdapter.setItemSize(childSize, childSize);
		keypadGrid.setHorizontalSpacing(hSpacing);
		keypadGrid.setVerticalSpacing(vSpacing);

		// The center layout is then resized to fit the grid, hint and dots plus their margins.
		int centerLayoutHeight = gridHeight + hintText.getHeight()
				+ dotsContainer.getHeight() + title_margin_bottom
				+ title_margin_top + keypad_margin_bottom;

		lp = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
		lp.width = cLayoutWidth;
		lp.height = centerLayoutHeight;
		lp.setMargins(0, 0, 0, emergency_margin_bottom);
		lp.addRule(RelativeLayout.ALIGN_BASELINE);
		centerLayout.setLayoutParams(lp);
		// The keypad ends invisible until show makes it visible.
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Refreshes the delete/cancel label, dot fill from the length of inputCode, and hint text from
	 * hintState; any hintState other than 0 or 1 leaves the hint unchanged.
	 */
	private void updateLabels() {
		if (deleteButton != null) {
			deleteButton.setText(inputCode.length() == 0 ? R.string.lock_passcode_cancel
					: R.string.lock_passcode_delete);
		}

		for (int i = 0; i < dotViews.size(); i++) {
			if (i < inputCode.length()) {
				dotViews.get(i).setBackgroundResource(
						R.drawable.ios12_pass_code_dot_fill);
			} else {
				dotViews.get(i).setBackgroundResource(
						R.drawable.ios12_pass_code_dot_hollow);
			}
		}

		if (hintText != null) {
			switch (hintState) {
			case 0:
				hintText.setText(R.string.lock_passcode_hint_default);
				break;
			case 1:
				hintText.setText(R.string.lock_passcode_hint_try_again);
				break;
			}
		}
	}

	@Override
	public void onAttach() {
		handler.postDelayed(() -> {
			if (!layoutDone) {
				layoutPassCode();
			}
		},50L);

	}

	void setPassCodeCallback(LockEventListener callback) {
		this.passCodeCallback = callback;
	}


	@Override
	public void onDetach() {
		hide();
	}

	@Override
	public void show() {
		// Each dot pops in, and the adapter is told to accept input.
		super.show();
		view.setVisibility(View.VISIBLE);
		for (View v : dotViews) {
			ExtendedViewAnimations.popIn(v);
		}
		if (keypadAdapter != null) {
			keypadAdapter.startEditMode();
		}
	}

	@Override
	public void hide() {
		// Clears the entry and error state so the next show starts fresh, then clears each dot's
		// animation and hides it.
		super.hide();
		view.setVisibility(View.INVISIBLE);
		if (keypadAdapter != null) {
			keypadAdapter.stopEditMode();
		}
		inputCode = "";
		hintState = 0;
		updateLabels();
		for (View v : dotViews) {
			v.clearAnimation();
			v.setVisibility(View.INVISIBLE);
		}

	}


}
