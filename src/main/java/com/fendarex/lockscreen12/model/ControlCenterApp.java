/*
 * Describes one app shortcut in a control-center grid: the package name, one icon resource id for
 * the normal look and one for the checked look, and a mutable on flag that starts false.
 */
package com.fendarex.lockscreen12.model;

public class ControlCenterApp {

    /**
     * These -1 defaults never survive construction, because the only constructor assigns both icon
     * ids.
     */
    private int normalIconRes = -1;
    private int checkedIconRes = -1;

    private boolean on = false;

    private String packageName;

    public ControlCenterApp(int normalIconRes, int checkedIconRes, String packageName) {
        this.normalIconRes = normalIconRes;
        this.checkedIconRes = checkedIconRes;
        this.packageName = packageName;
    }

    public int getCheckedIconRes() {
        return checkedIconRes;
    }

    public int getNormalIconRes() {
        return normalIconRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isOn() {
        return on;
    }

    public void setCheckedIconRes(int checkedIconRes) {
        this.checkedIconRes = checkedIconRes;
    }

    public void setNormalIconRes(int normalIconRes) {
        this.normalIconRes = normalIconRes;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
