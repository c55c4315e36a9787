/*
 * Turns system battery broadcasts into Battery objects and hands each one to the registered
 * listeners. register() attaches a single receiver to the given context, and unregister() detaches
 * it. The registered flag pairs these calls, so a second call to either one does nothing. Each
 * broadcast builds a fresh Battery from the raw status, level and scale extras, and passes it to
 * every non-null listener in the order they were added.
 */
package com.fendarex.lockscreen12.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.model.Battery;

import java.util.ArrayList;
import java.util.List;

public class BatteryMonitor {
    private Context context;
    /**
     * Guards both directions: Android throws if the same receiver is unregistered when it isn't
     * registered.
     */
    private boolean registered;
    private List<BatteryListener> listeners;

    public BatteryMonitor(Context context) {
        this.context = context;
        registered = false;
        listeners = new ArrayList<>();
    }

    public void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is handed the current
            // battery state right after registering and does not wait for the next change.
            context.registerReceiver(batteryReceiver, filter);
            registered = true;
        }
    }

    public void addListener(BatteryListener listener) {
        // Removing first keeps each listener in the list at most once, and moves a listener added
        // again to the end of the call order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void unregister() {
        try {
            if (registered) {
                context.unregisterReceiver(batteryReceiver);
                registered = false;
            }
        } catch (Exception ex) {
             // Failures are logged and swallowed; if unregisterReceiver throws, registered stays
             // true.
             ThrowableExtension.printStackTrace(ex);
        }
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing extra reads as 0. Level is relative to scale, so level 45 with scale
                // 100 is 45 percent.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                Battery battery = new Battery();
                battery.setLevel(level);
                battery.setScale(scale);
                battery.setStatus(status);

                for (int i = 0; i < listeners.size(); i++) {
                    BatteryListener listener = listeners.get(i);
                    // Null entries are skipped, not called.
                    if (listener != null)
                        listener.onBatteryChanged(battery);
                }
            }
        }
    };

    public interface BatteryListener {
        void onBatteryChanged(Battery battery);
    }
}
