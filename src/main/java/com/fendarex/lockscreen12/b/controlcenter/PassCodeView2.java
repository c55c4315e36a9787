/*
 * Runs a passcode entry screen made of a 3 by 4 keypad grid, a row of dots with one per stored
 * code digit, a hint line, and a handle label that either cancels or deletes. Digits from the
 * keypad adapter are appended to enteredCode. Once it is as long as the dot row, it is compared
 * with the code from SettingDao: a match gives the LockEventListener onLockChanged, while a
 * mismatch shakes the dots and shows the try-again hint. refreshState redraws labels, dots, hint
 * and visibility from the current fields and settings, and most paths end there. onAttach rebuilds
 * the dots from the stored code length, and layoutKeypad sizes the keypad once centerLayout has
 * real dimensions.
 */
package com.fendarex.lockscreen12.b.controlcenter;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.adapter.Ios11PassCodeAdapter;
import com.fendarex.lockscreen12.theme.LockEventListener;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.util.ViewAnimations;
import com.fendarex.lockscreen12.monitor.LayoutWaiter;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.SettingPreferences;

import java.util.ArrayList;
import java.util.List;

class PassCodeView2 extends BaseViewHolder2 {
    private static Handler handler = new Handler();

    private GridView keypadView;
    private Ios11PassCodeAdapter keypadAdapter;

    private TextView hintView;
    private ViewGroup dotsContainer;
    private RelativeLayout centerLayout;

    private TextView handleView, emergencyView;

    /**
     * One view per digit, rebuilt in onAttach; its size, not codeLength, is the entry length that
     * triggers a check.
     */
    private List<View> dotViews = new ArrayList<>();

    private String enteredCode = "";
    /**
     * Used only when building dots; a stored empty code keeps the previous value, which starts at
     * 4.
     */
    private int codeLength = 4;
    /**
     * 0 shows the default hint and 1 shows try again; any other value leaves the hint text as it
     * is.
     */
    private int hintState = 0;

    private LockEventListener listener;

    /**
     * Set by the first layoutKeypad, so the re-layout in onAttach runs only once real sizes are
     * known.
     */
    private boolean layoutDone = false;

    PassCodeView2(View v) {
        super(v);

        keypadView = (GridView) v.findViewById(R.id.ios11_lock_passCode_gridView);
        hintView = (TextView) v.findViewById(R.id.ios11_lock_passCode_hint_textView);
        dotsContainer = (ViewGroup) v.findViewById(R.id.ios11_lock_passCode_dots_container);
        centerLayout = (RelativeLayout) v.findViewById(R.id.ios11_lock_passCode_center);

        handleView = (TextView) v.findViewById(R.id.ios11_lock_passCode_handle_textView);
        emergencyView = (TextView) v.findViewById(R.id.ios11_lock_passCode_emergency_textView);

        handleView.setOnClickListener(button -> {
            // With nothing typed the handle acts as cancel: it notifies the listener and clears
            // the hint; otherwise it drops the last digit.
            if (enteredCode.length() == 0) {
                try {
                    if (listener != null) {
                        listener.onLockShown();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                hintState = 0;
            } else {
                try {
                    String newCode = "";
                    char[] code = enteredCode.toCharArray();
                    // Copies every character except the last, so "123" becomes "12".
                    for (int i = 0; i < code.length - 1; i++) {
                        newCode += code[i];
                    }
                    enteredCode = newCode;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            refreshState();
        });

        emergencyView.setOnClickListener(button -> {
            if (listener != null) {
                listener.onLockHidden();
            }
        });

        Typeface font = FontProvider.getInstance().getRegularTypeface(context.getApplicationContext());
        hintView.setTypeface(font);
        emergencyView.setTypeface(font);
        handleView.setTypeface(font);

        keypadAdapter = new Ios11PassCodeAdapter(keypadView.getContext());
        keypadAdapter.setAnimated(false);
        keypadAdapter.setOnPassCodeClickListener(passCode -> {
            // Keys reporting a negative number are ignored and add no digit.
            if (passCode.getNumber() < 0) {
                return;
            }

            enteredCode += passCode.getNumber();

            // Dots are filled up to the entered length at once, before the length check below.
            for (int i = 0; i < dotViews.size(); i++) {
                if (i < enteredCode.length()) {
                    dotViews.get(i).setBackgroundResource(R.drawable.ios11_pass_code_dot_fill);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.ios11_pass_code_dot_hollow);
                }
            }

            // When the entry reaches the dot count it is checked against the stored code; shorter
            // entries only refresh the labels.
            if (enteredCode.length() >= dotViews.size()) {
                String code = SettingDao.loadPreferences(context).getPassCodeValues();

                if (enteredCode.equals(code)) {
                    // A match reports onLockChanged 300 ms later; no refreshState runs on this
                    // path.
                    handler.postDelayed(() -> {
                        if (listener != null) {
                            listener.onLockChanged();
                        }
                    }, 300);
                } else {
                    hintState = 1;

                    // On a mismatch every dot is shown filled while the row shakes, then the
                    // delayed refresh 400 ms later redraws them hollow with the try-again hint.
                    for (int i = 0; i < dotViews.size(); i++) {
                        dotViews.get(i).setBackgroundResource(R.drawable.ios11_pass_code_dot_fill);
                    }
                    ViewAnimations.shake(dotsContainer);

                    handler.postDelayed(() -> refreshState(), 400);
                }

                // Cleared right away on both outcomes, so digits typed during the delays start a
                // new entry.
                enteredCode = "";
            } else {
                refreshState();
            }
        });

        keypadView.setAdapter(keypadAdapter);

        // layoutKeypad reads centerLayout's width and height, so it is deferred through
        // LayoutWaiter instead of running in the constructor.
        LayoutWaiter.awaitLayout(centerLayout, view -> {
            layoutKeypad();
        });
    }

    /**
     * Fits a 3-column, 4-row grid into centerLayout, shrinking cells below 75 dp when space is
     * short. If the dp helpers give 24, 14, 75 and 24 px, then with 300 px of width and 400 px of
     * height left, the width allows (300-48)/3 = 84 and the height (400-48-42)/4 = 77, so cells
     * stay at 75 and the grid is 273 by 342.
     */
    private void layoutKeypad() {
        int hPadding = dpToPx(24f);
        int vPadding = dpToPx(14f);
        int imgSizeStdDp = 75;
        int imgSize = dpToPx(imgSizeStdDp);

        int containerMargin = dpToPx(24f);

        int availableWidth = centerLayout.getWidth();
        int availableHeight = centerLayout.getHeight()
                - hintView.getHeight() - dotsContainer.getHeight();

        int maxImgWidth = (availableWidth - 2 * hPadding) / 3;
        int maxImgHeight = (availableHeight - 2 * containerMargin - 3 * vPadding) / 4;
        int maxImgSize = Math.min(maxImgWidth, maxImgHeight);
        imgSize = Math.min(maxImgSize, imgSize);

        int keypadWidth = 3 * imgSize + 2 * hPadding;
        int keypadHeight = 4 * imgSize + 3 * vPadding;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keypadView.getLayoutParams();
        lp.width = keypadWidth;
        lp.height = keypadHeight;
        keypadView.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) dotsContainer.getLayoutParams();
        lp.setMargins(0, containerMargin, 0, containerMargin);
        dotsContainer.setLayoutParams(lp);

        keypadAdapter.setItemSize(imgSize, imgSize);
        keypadView.setHorizontalSpacing(hPadding);
        keypadView.setVerticalSpacing(vPadding);

        // Doubled because the dots container gets this margin both above and below it.
        containerMargin = 2 * containerMargin;
        // centerLayout is resized to wrap the keypad, hint, dots and both margins, then centered
        // in its parent.
        int containerHeight = keypadHeight + hintView.getHeight()
                + dotsContainer.getHeight() + containerMargin;

        lp = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
        lp.width = availableWidth;
        lp.height = containerHeight;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerLayout.setLayoutParams(lp);

        //enter edit mode
        keypadAdapter.startEditMode();

        layoutDone = true;
    }

    private void refreshState() {
        if (handleView != null) {
            handleView.setText(enteredCode.length() == 0
                    ? R.string.lock_passcode_cancel : R.string.lock_passcode_delete);
        }

        for (int i = 0; i < dotViews.size(); i++) {
            if (i < enteredCode.length()) {
                dotViews.get(i).setBackgroundResource(R.drawable.ios11_pass_code_dot_fill);
            } else {
                dotViews.get(i).setBackgroundResource(R.drawable.ios11_pass_code_dot_hollow);
            }
        }

        if (hintView != null) {
            if (hintState == 0) {
                hintView.setText(R.string.lock_passcode_hint_default);
            } else if (hintState == 1) {
                hintView.setText(R.string.lock_passcode_hint_try_again);
            }
        }

        SettingPreferences sp = SettingDao.loadPreferences(context.getApplicationContext());
        String passCode = sp.getPassCodeValues();
        boolean passCodeEnabled = sp.isPassCodeEnabled();
        // The screen shows only when a non-empty code is stored and enabled; INVISIBLE keeps its
        // layout space otherwise.
        if (passCode != null && passCode.length() > 0 && passCodeEnabled) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach() {
        hintState = 0;
        enteredCode = "";
        // This refresh runs before the dots are rebuilt below, so its dot loop still sees the old
        // row.
        refreshState();

        if (dotsContainer != null) {
            String passCode = SettingDao.loadPreferences(context).getPassCodeValues();
            if (passCode.length() > 0) {
                codeLength = passCode.length();
            }

            dotsContainer.removeAllViews();
            dotViews.clear();

            int stdDotSizeDp = 15;
            int dotSize = dpToPx(stdDotSizeDp);
            int dotSpace = dpToPx(15);

            // The dots are 15 dp with 15 dp margins on each side, each starting hollow.
            for (int i = 0; i < codeLength; i++) {
                View dot = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
                lp.leftMargin = dotSpace;
                lp.rightMargin = dotSpace;
                dot.setBackgroundResource(R.drawable.ios11_pass_code_dot_hollow);
                dotsContainer.addView(dot, lp);

                dotViews.add(dot);
            }
        }

        // After the rebuilt dots are added, layoutKeypad runs again 50 ms later, but only if the
        // deferred first layout has already happened.
        long delay = 50;
        handler.postDelayed(() -> {
            if (layoutDone) {
                layoutKeypad();
            }
        }, delay);
    }

    void setListener(LockEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void show() {
        super.show();
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        // INVISIBLE rather than GONE, so the surrounding layout keeps its space.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the entry and the hint without rebuilding the dots or re-laying out the keypad.
     */
    void reset() {
        enteredCode = "";
        hintState = 0;
        refreshState();
    }
}
