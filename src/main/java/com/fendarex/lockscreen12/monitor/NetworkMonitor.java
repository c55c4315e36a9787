/*
 * Watches Wi-Fi state, Wi-Fi signal level, Bluetooth state and cellular signal strength, and fans
 * each change out to NetworkListener instances. register() subscribes one broadcast receiver for
 * three actions, plus a PhoneStateListener for signal strengths on the TelephonyManager fetched in
 * the constructor. unregister() undoes both, and the registered flag pairs the calls. Both
 * callbacks walk the same listeners list. NetworkListenerAdapter lets a caller override only the
 * callbacks it needs.
 */
package com.fendarex.lockscreen12.monitor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NetworkMonitor {
    private Context context;
    private boolean registered;
    private List<NetworkListener> listeners;
    private TelephonyManager telephony;

    public NetworkMonitor(Context context) {
        this.context = context;
        registered = false;
        listeners = new ArrayList<>();
        // Fetched once, so register and unregister talk to the same TelephonyManager.
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns 0 when there is no BSSID, meaning no access point is connected. Otherwise it maps
     * the current RSSI onto 4 buckets, so the result runs from 0 (weakest) to 3 (strongest).
     */
    private int getWifiSignalLevel() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getBSSID() != null) {
            int rssi = wifiInfo.getRssi();
            return WifiManager.calculateSignalLevel(rssi, 4);
        }

        return 0;
    }

    public void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(stateReceiver, filter);
            // Signal strength comes through the telephony service, not a broadcast, so it needs
            // its own subscription alongside the receiver.
            telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            registered = true;
        }
    }

    public void addListener(NetworkListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void unregister() {
        try {
            if (registered) {
                context.unregisterReceiver(stateReceiver);
                // LISTEN_NONE removes every subscription this PhoneStateListener holds.
                telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
                registered = false;
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra reads as 0, which is the value of WIFI_STATE_DISABLING.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onWifiStateChanged(state);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                for (int i = 0; i < listeners.size(); i++) {
                    // No state is passed, so a listener only learns that Bluetooth changed and has
                    // to query the adapter itself.
                    listeners.get(i).onBluetoothStateChanged();
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
                for (int i = 0; i < listeners.size(); i++) {
                    // The level is read fresh from WifiManager for each listener, not taken from
                    // the broadcast's RSSI extra.
                    listeners.get(i).onRssiChanged(getWifiSignalLevel());
                }
            }
        }
    };

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    private PhoneStateListener signalListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onSignalStrengthChanged(signalStrength);
            }
        }
    };

    public interface NetworkListener {
        void onBluetoothStateChanged();
        void onWifiStateChanged(int state);
        void onSignalStrengthChanged(SignalStrength signalStrength);
        void onRssiChanged(int level);
    }

    /**
     * Empty bodies for all four callbacks, so a subclass overrides only what it uses.
     */
    public static class NetworkListenerAdapter implements NetworkListener {
        @Override public void onBluetoothStateChanged() {
        }
        @Override public void onWifiStateChanged(int state) {
        }
        @Override public void onSignalStrengthChanged(SignalStrength signalStrength) {
        }
        @Override public void onRssiChanged(int level) {
        }
    }
}
