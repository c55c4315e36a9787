/*
 * Base for views held inside a theme. It keeps the view and its application context, and gives
 * no-op defaults for the event, show, hide, destroy and reset hooks, which subclasses override as
 * needed.
 */
package com.fendarex.lockscreen12.theme;

import android.content.Context;
import android.view.View;

import com.fendarex.lockscreen12.event.LockEvent;

/**
 * 主题ViewHolder基类
 */
public abstract class BaseViewHolder2 implements ThemeLifecycle {
    protected final String className = getClass().getSimpleName();
    protected Context       context;
    protected View view;

    public BaseViewHolder2(View view) {
        this.view = view;
        // Stored as the application context; dpToPx and subclasses use this rather than the view's
        // own context.
        this.context = view.getContext().getApplicationContext();
    }

    protected int dpToPx(float value) {
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    public void handleEvent(LockEvent e) {

    }

    public void show() {
    }

    public void hide() {
    }

    public void onDestroy() {
    }

    public void onReset(){

    }

    public void clearPageInfo() {
    }

    public Context getContext() {
        return context;
    }

    public View getView() {
        return view;
    }
}
