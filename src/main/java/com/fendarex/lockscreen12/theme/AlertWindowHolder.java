/*
 * Shows a blocking prompt inside the lock screen before the screen is dismissed and an app is
 * launched, but only when a stored NotificationDao flag asks for it. Each button hides the prompt.
 * The two confirm buttons also store whether to ask again, unlock through the theme's controller
 * and start LaunchActivity for the target. Tapping the backdrop or the negative button only hides
 * the prompt.
 */
package com.fendarex.lockscreen12.theme;

import android.view.MotionEvent;
import android.view.View;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.activity.LaunchActivity;
import com.fendarex.lockscreen12.dao.NotificationDao;

public class AlertWindowHolder extends BaseViewHolder2 {

    private View    negativeButton;
    private View    remindLaterButton;
    private View    noRemindButton;
    private View    rootLayout;
    private BaseTheme theme;

    public AlertWindowHolder(BaseTheme theme, View view) {
        super(view);
        this.theme = theme;
        negativeButton = view.findViewById(R.id.ios_lock_alter_window_negative_button);
        remindLaterButton = view.findViewById(R.id.ios_lock_alter_window_positive_remind_next_time_button);
        noRemindButton = view.findViewById(R.id.ios_lock_alter_window_positive_no_longer_remind_button);
        rootLayout = view.findViewById(R.id.ios_lock_alter_window_root);
        // Consuming every touch stops taps from reaching views beneath the prompt while it is
        // visible.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Starts hidden; showAlert is the only path that makes it visible.
        hide();
    }

    @Override
    public void onAttach() {

    }

    public void showAlert(final String target) {
        // When the flag is off, the else branch unlocks and launches straight away, with no
        // prompt.
        if (NotificationDao.getInstance().isFunctionalDescriptionNeedShow(context.getApplicationContext())) {
            show();
            // Listeners are set again on every call so that each one captures the latest target.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            remindLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    // Storing true keeps the prompt for the next showAlert. The no-remind button
                    // stores false instead, so later calls take the else branch.
                    NotificationDao.getInstance().setFunctionalDescriptionNeedShow(context.getApplicationContext(), true);
                    theme.getController().unlock();
                    LaunchActivity.launch(context.getApplicationContext(), target);
                }
            });
            noRemindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    NotificationDao.getInstance().setFunctionalDescriptionNeedShow(context.getApplicationContext(), false);
                    theme.getController().unlock();
                    LaunchActivity.launch(context.getApplicationContext(), target);
                }
            });
        } else {
            theme.getController().unlock();
            LaunchActivity.launch(context.getApplicationContext(), target);
        }
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void show() {
        super.show();
        // The base show and hide do nothing, so visibility is set here.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        view.setVisibility(View.GONE);
    }
}
