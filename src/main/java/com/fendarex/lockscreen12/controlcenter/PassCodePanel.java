/*
 * Runs the passcode keypad. Each digit key appends to enteredCode and fills a dot, and once the
 * entry reaches the number of dots it is compared with the passcode stored in settings. A match
 * reports onLockChanged to the listener after 300 ms; a mismatch shakes the icon, dots and hint
 * and shows the retry hint. The cancel button deletes the last digit or, with nothing entered,
 * reports onLockShown, and the emergency button reports onLockHidden. The keypad and dot row are
 * sized once, when the center layout is first laid out or by a fallback after onAttach.
 */
package com.fendarex.lockscreen12.controlcenter;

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
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.theme.LockEventListener;
import com.fendarex.lockscreen12.monitor.LayoutWaiter;
import com.fendarex.lockscreen12.util.ExtendedViewAnimations;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.adapter.Ios12PassCodeAdapter;
import com.fendarex.lockscreen12.dao.SettingDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel to show pass code view.
 */
class PassCodePanel extends BaseViewHolder2 {
    /**
     * Created at class initialization on that thread's Looper; the delayed unlock and retry-hint
     * updates go through it.
     */
    private static Handler mainHandler = new Handler();
    private Ios12PassCodeAdapter keypadAdapter;
    private TextView cancelButton;
    private TextView emergencyButton;
    private GridView keypadGrid;
    private TextView hintText;
    private ImageView lockIcon;
    private ViewGroup dotsContainer;
    private RelativeLayout centerLayout;

    private LockEventListener actionListener;
    private List<View> dotViews = new ArrayList<>();

    /**
     * enteredCode holds the digits typed so far, dotCount sets how many dots layoutPassCode
     * builds, and hintState selects the hint text: 0 for the default prompt and 1 for the retry
     * prompt.
     */
    private String enteredCode = "";
    private int dotCount = 4;
    private int hintState = 0;
    /**
     * Set by the first layoutPassCode run so the onAttach fallback does not build the dots again.
     */
    private boolean layoutDone = false;

    PassCodePanel(View view) {
        super(view);
        keypadGrid = (GridView) view.findViewById(R.id.ios12x_lock_passCode_gridView);
        hintText = (TextView) view.findViewById(R.id.ios12x_lock_passCode_hint_textView);
        dotsContainer = (ViewGroup) view.findViewById(R.id.ios12x_lock_passCode_dots_container);
        centerLayout = (RelativeLayout) view.findViewById(R.id.ios12x_lock_passCode_center);
        cancelButton = (TextView) view.findViewById(R.id.ios12x_lock_passCode_handle_textView);
        emergencyButton = (TextView) view.findViewById(R.id.ios12x_lock_passCode_emergency_textView);
        lockIcon = (ImageView) view.findViewById(R.id.ios12x_lock_passCode_lock_imageView);

        cancelButton.setOnClickListener(v -> {
            // With an empty entry the button acts as cancel and resets the hint; otherwise it
            // drops the last digit, so 123 becomes 12.
            if (enteredCode.length() == 0) {
                try {
                    if (actionListener != null) {
                        actionListener.onLockShown();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                hintState = 0;
            } else {
                try {
                    String newCode = "";
                    char[] code = enteredCode.toCharArray();
                    for (int i = 0; i < code.length - 1; i++) {
                        newCode += code[i];
                    }
                    enteredCode = newCode;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            updateDisplay();
        });

        emergencyButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onLockHidden();
            }
        });

        Typeface typeface = FontProvider.getInstance().getRegularTypeface(context.getApplicationContext());
        hintText.setTypeface(typeface);
        emergencyButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };

        keypadAdapter = new Ios12PassCodeAdapter(keypadGrid.getContext());
        // Keys with a negative number are ignored. Dots are filled up to the entry length at once,
        // so the last dot shows filled before the comparison. Before layoutPassCode has built the
        // dots, dotViews is empty and the first digit already triggers the comparison.
        keypadAdapter.setOnPassCodeClickListener(key -> {
            if (key.getNumber() < 0) {
                return;
            }
            enteredCode = enteredCode + key.getNumber();
            for (int i = 0; i < dotViews.size(); i++) {
                if (i < enteredCode.length()) {
                    dotViews.get(i).setBackgroundResource(R.drawable.ios12_pass_code_dot_fill);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.ios12_pass_code_dot_hollow);
                }
            }
            if (enteredCode.length() < dotViews.size()) {
                updateDisplay();
                return;
            }

            // The check runs when the entry reaches the dot count, so with four dots only a
            // four-digit stored code can match.
            String passcode = SettingDao.loadPreferences(context).getPassCodeValues();
            if (enteredCode.equals(passcode)) {
                mainHandler.postDelayed(() -> {
                    if (actionListener != null) {
                        actionListener.onLockChanged();
                    }
                }, 300);
            } else {
                // On a mismatch all dots flash filled. enteredCode is cleared below before the
                // delayed updateDisplay runs, so after 400 ms the dots turn hollow and the retry
                // hint appears.
                hintState = 1;
                for (int i = 0; i < dotViews.size(); i++) {
                    dotViews.get(i).setBackgroundResource(R.drawable.ios12_pass_code_dot_fill);
                }
                ExtendedViewAnimations.shake(lockIcon);
                ExtendedViewAnimations.shake(dotsContainer);
                ExtendedViewAnimations.shake(hintText);
                mainHandler.postDelayed(() -> updateDisplay(), 400);
            }
            // Cleared in both branches so the next digit starts a fresh entry.
            enteredCode = "";
        });
        keypadGrid.setAdapter(keypadAdapter);

        // Sizing needs the real size of centerLayout, so it waits for its layout; onAttach has a
        // fallback in case this has not fired.
        LayoutWaiter.awaitLayout(centerLayout, v -> layoutPassCode());

        // Main container has pass code pad.  touchListener is to block touch on parent.
        view.setOnTouchListener(touchListener);
    }

    /**
     * The grid is 3 columns by 4 rows, giving 2 horizontal and 3 vertical gaps. Each cell is the
     * smaller of the width share and the height share left after the hint, dots and margins,
     * capped at 75 dp. Example, taking each dp value as that many px: a 360 by 600 center with a
     * 20 hint and a 15 dot row leaves 600 - 20 - 15 - 89 = 476 height. The width share is (360 -
     * 48) / 3 = 104 and the height share is (476 - 42) / 4 = 108, so the cell is 104, capped to
     * 75, giving a 273 by 342 grid.
     */
    private void layoutPassCode() {
        layoutDone = true;
        int horizontalSpacing = dpToPx(24);
        int verticalSpacing = dpToPx(14);
        int maxItemSize = dpToPx(75);
        int dotsTopMargin = dpToPx(22);
        int hintBottomMargin = dpToPx(22);
        int dotsBottomMargin = dpToPx(30);
        int centerBottomMargin = dpToPx(15);
        int layoutWidth = centerLayout.getWidth();
        int layoutHeight = centerLayout.getHeight() - hintText.getHeight() - dotsContainer.getHeight() -
                dotsTopMargin - dotsBottomMargin - hintBottomMargin - centerBottomMargin;
        int totalHorizontalSpacing = horizontalSpacing * 2;
        int totalVerticalSpacing = verticalSpacing * 3;
        int itemSize = Math.min((layoutWidth - totalHorizontalSpacing) / 3,
                (layoutHeight - totalVerticalSpacing) / 4);
        itemSize = Math.min(itemSize, maxItemSize);
        int gridWidth = itemSize * 3 + totalHorizontalSpacing;
        int gridHeight = itemSize * 4 + totalVerticalSpacing;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintText.getLayoutParams();
        params.setMargins(params.leftMargin, hintBottomMargin, params.rightMargin, params.bottomMargin);
        hintText.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) keypadGrid.getLayoutParams();
        params.width = gridWidth;
        params.height = gridHeight;
        keypadGrid.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) dotsContainer.getLayoutParams();
        params.setMargins(0, dotsTopMargin, 0, dotsBottomMargin);
        dotsContainer.setLayoutParams(params);
        // Clearing first keeps the dot row at exactly dotCount if layout runs again.
        dotsContainer.removeAllViews();
        dotViews.clear();
        int dotSize = dpToPx(15);
        int dotSpacing = dpToPx(15);
        for (int i = 0; i < dotCount; i++) {
            View dot = new View(this.context);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dotSize, dotSize);
            p.leftMargin = dotSpacing;
            p.rightMargin = dotSpacing;
            dot.setBackgroundResource(R.drawable.ios12_pass_code_dot_hollow);
            dotsContainer.addView(dot, p);
            dotViews.add(dot);
        }
        keypadAdapter.setItemSize(itemSize, itemSize);
        keypadGrid.setHorizontalSpacing(horizontalSpacing);
        keypadGrid.setVerticalSpacing(verticalSpacing);
        // The center layout is shrunk to just fit the grid, hint and dots; centerBottomMargin is
        // applied as its margin instead of being counted in the height.
        int minHeight = gridHeight + hintText.getHeight() + dotsContainer.getHeight() +
                dotsTopMargin + dotsBottomMargin + hintBottomMargin;
        params = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
        params.width = layoutWidth;
        params.height = minHeight;
        params.setMargins(0, 0, 0, centerBottomMargin);
        params.addRule(RelativeLayout.ALIGN_BASELINE);
        centerLayout.setLayoutParams(params);
        // The panel stays hidden until show().
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Brings the button label, dots and hint in line with enteredCode and hintState; the button
     * reads cancel on an empty entry and delete otherwise.
     */
    private void updateDisplay() {
        if (cancelButton != null) {
            if (enteredCode.length() == 0) {
                cancelButton.setText(R.string.lock_passcode_cancel);
            } else {
                cancelButton.setText(R.string.lock_passcode_delete);
            }
        }

        for (int i = 0; i < dotViews.size(); i++) {
            if (i < enteredCode.length()) {
                dotViews.get(i).setBackgroundResource(R.drawable.ios12_pass_code_dot_fill);
            } else {
                dotViews.get(i).setBackgroundResource(R.drawable.ios12_pass_code_dot_hollow);
            }
        }

        if (hintText != null) {
            if (hintState == 0) {
                hintText.setText(R.string.lock_passcode_hint_default);
            } else if (hintState == 1) {
                hintText.setText(R.string.lock_passcode_hint_try_again);
            }
        }
    }

    /**
     * The 50 ms delay gives awaitLayout a chance to run first, and layoutDone keeps the dots from
     * being built twice.
     */
    @Override
    public void onAttach() {
        mainHandler.postDelayed(() -> {
            if (!layoutDone) {
                layoutPassCode();
            }
        }, 50);

    }

    void setActionListener(LockEventListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onDetach() {
        hide();
    }

    /**
     * Each dot pops in and the adapter enters edit mode when the pad appears.
     */
    @Override
    public void show() {
        super.show();
        view.setVisibility(View.VISIBLE);
        for (View v : dotViews) {
            ExtendedViewAnimations.popIn(v);
        }
        if (keypadAdapter != null) {
            keypadAdapter.startEditMode();
        }
    }

    /**
     * Hiding discards the partial entry and the retry hint, so the pad always reopens empty, and
     * stops the dot animations.
     */
    @Override
    public void hide() {
        super.hide();
        view.setVisibility(View.INVISIBLE);
        if (keypadAdapter != null) {
            keypadAdapter.stopEditMode();
        }

        enteredCode = "";
        hintState = 0;
        updateDisplay();
        for (View v : dotViews) {
            v.clearAnimation();
            v.setVisibility(View.INVISIBLE);
        }
    }
}
