/*
 * Supplies the state every lock-screen theme shares: the owning controller, its context and an
 * inflater. It also keeps an index that the controller compares with the saved theme choice to
 * decide whether to rebuild the theme.
 */
package com.fendarex.lockscreen12.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fendarex.lockscreen12.event.LockEvent;

/**
 * 主题基类
 */
public abstract class BaseTheme implements ThemeLifecycle {

    /**
     * -1 marks a theme that initTheme has not yet given an index.
     */
    private int  themeIndex = -1;
    protected String pageTag = "";
    protected long pageTime = -1;
    protected View   rootView;
    protected LockScreenController controller;
    protected Context       context;
    protected LayoutInflater inflater;

    public BaseTheme(LockScreenController controller) {
        this.controller = controller;
        this.context = controller.getContext();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // show() runs before subclass field initializers and constructor bodies, so overrides must
        // not depend on them.
        show();
    }

    protected int dpToPx(float value) {
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (value * scale + 0.5f);
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    public abstract void handleEvent(LockEvent e);

    public void setPageInfo(String pageTag, long pageTime) {
        this.pageTag = pageTag;
        this.pageTime = pageTime;
    }

    /**
     * Restores the same empty values the fields start with.
     */
    protected void clearPageInfo() {
        this.pageTag = "";
        this.pageTime = -1;
    }

    public abstract void show();

    public abstract void hide();

    public abstract void onDestroy();

    public void onReset(){

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return context;
    }

    public LockScreenController getController(){
        return controller;
    }

    public int getThemeIndex() {
        return themeIndex;
    }
}
