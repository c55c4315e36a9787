/*
 * Keeps a status strip in step with the device: Wi-Fi icon and signal level, Bluetooth icon,
 * carrier name, and battery charging state, level and percentage. A NetworkMonitor and a
 * BatteryMonitor feed callbacks that are registered in onAttach and unregistered in onDetach, so
 * updates arrive only between those calls. Each callback reposts its view changes through a static
 * Handler. refreshNetwork resyncs once from ConnectivityManager, SystemControls and SettingDao
 * when attaching, so the strip shows current values without waiting for a callback.
 */
package com.fendarex.lockscreen12.b.controlcenter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zalvabex.uielements.ios11.BatteryView;
import com.zalvabex.uielements.ios11.WifiView;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.monitor.BatteryMonitor;
import com.fendarex.lockscreen12.monitor.NetworkMonitor;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.util.SystemControls;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.Battery;

class StatusBarView extends BaseViewHolder2 implements BatteryMonitor.BatteryListener {
    private Context viewContext;

    /**
     * Shared by all instances and bound to the looper of the thread that first initializes this
     * class.
     */
    private static Handler handler = new Handler();

    private WifiView wifiIcon;
    private ImageView bluetoothIcon;
    private TextView carrierText;


    private ImageView signalIcon;
    private TextView cellularText;

    private BatteryView batteryView;
    private TextView batteryPercentText;
    private ImageView chargingIcon;

    private NetworkMonitor networkMonitor;
    private BatteryMonitor batteryMonitor;

    /**
     * Wi-Fi hides with GONE but Bluetooth with INVISIBLE, so only the Bluetooth icon keeps its
     * slot when off.
     */
    private NetworkMonitor.NetworkListener statusListener = new NetworkMonitor.NetworkListenerAdapter() {
        @Override
        public void onWifiStateChanged(int state) {
            super.onWifiStateChanged(state);
            handler.post(() -> {
                // Here the icon follows whether Wi-Fi is enabled; refreshNetwork instead checks
                // whether it is connected.
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    wifiIcon.setVisibility(View.VISIBLE);
                } else {
                    wifiIcon.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onBluetoothStateChanged() {
            super.onBluetoothStateChanged();
            handler.post(() -> {
                // Reads the current Bluetooth state from SystemControls rather than from the
                // callback, which carries no value.
                if (SystemControls.isBluetoothEnabled()) {
                    bluetoothIcon.setVisibility(View.VISIBLE);
                } else {
                    bluetoothIcon.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onRssiChanged(int rssi) {
            super.onRssiChanged(rssi);
            // The RSSI value is forwarded as is; the WifiView turns it into a signal level.
            handler.post(() -> wifiIcon.setWifiSignalLevel(rssi));
        }
    };

    StatusBarView(View v) {
        super(v);

        viewContext = v.getContext();
        // The network monitor is created once here, while the battery monitor is created lazily on
        // the first attach.
        networkMonitor = new NetworkMonitor(viewContext);
        wifiIcon = (WifiView) v.findViewById(R.id.ios11_statusBar_wifi_imageView);
        bluetoothIcon = (ImageView) v.findViewById(R.id.ios11_statusBar_bluetooth_imageView);
        carrierText = (TextView) v.findViewById(R.id.ios11_statusBar_carrier_textView);
        signalIcon = (ImageView) v.findViewById(R.id.ios11_statusBar_signal_imageView);
        cellularText = (TextView) v.findViewById(R.id.ios11_statusBar_cellular_textView);
        batteryView = (BatteryView) v.findViewById(R.id.ios11_statusBar_batteryView);
        batteryPercentText = (TextView) v.findViewById(R.id.ios11_statusBar_battery_percentage_textView);
        chargingIcon = (ImageView) v.findViewById(R.id.ios11_statusBar_battery_charging_imageView);

        Typeface font = FontProvider.getInstance().getRegularTypeface(viewContext.getApplicationContext());
        carrierText.setTypeface(font);
        cellularText.setTypeface(font);
        batteryPercentText.setTypeface(font);
    }

    private void refreshNetwork() {
        handler.post(() -> {
            // Only the connectivity lookup is guarded, so a failure there still lets Bluetooth,
            // carrier and percentage update.
            try {
                ConnectivityManager cm = (ConnectivityManager) viewContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (info != null && info.isConnected() == true) {
                    wifiIcon.setVisibility(View.VISIBLE);
                } else {
                    wifiIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            if (SystemControls.isBluetoothEnabled()) {
                bluetoothIcon.setVisibility(View.VISIBLE);
            } else {
                bluetoothIcon.setVisibility(View.INVISIBLE);
            }

            String carrier = SettingDao.loadPreferences(viewContext).getCarrier();
            // An empty stored carrier name falls back to the literal "Carrier".
            if (carrier.length() == 0) {
                carrier = "Carrier";
            }
            carrierText.setText(carrier);
            boolean showBatteryPercentage = SettingDao.loadPreferences(viewContext).isBatteryPercentage();
            if (showBatteryPercentage) {
                batteryPercentText.setVisibility(View.VISIBLE);
            } else {
                batteryPercentText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach() {
        // Created and given this listener only once, so repeated attaches do not add the listener
        // twice; registration still happens on every attach.
        if (batteryMonitor == null) {
            batteryMonitor = new BatteryMonitor(viewContext);
            batteryMonitor.addListener(this);
        }

        batteryMonitor.register();

        // Added on every attach and removed on every detach, keeping the two calls balanced.
        networkMonitor.addListener(statusListener);
        networkMonitor.register();

        // Runs after registering so the strip is current even if no monitor callback fires.
        refreshNetwork();
    }

    @Override
    public void onBatteryChanged(Battery battery) {
        handler.post(() -> {

            // A null battery is skipped by each block, so the views keep their previous state.
            if (chargingIcon != null && battery != null) {
                if (battery.isCharging()) {
                    chargingIcon.setVisibility(View.VISIBLE);
                } else {
                    chargingIcon.setVisibility(View.GONE);
                }
            }

            if (batteryView != null && battery != null) {
                // Status, level and scale are passed through unchanged for the BatteryView to
                // draw.
                batteryView.setBatteryState(battery.getStatus(), battery.getLevel(), battery.getScale());
            }

            if (batteryPercentText != null && battery != null) {
                batteryPercentText.setText(battery.getBatteryPercentage() + "%");
            }
        });
    }

    @Override
    public void onDetach() {
        // Guarded because a detach can come before any attach has created the monitor.
        if (batteryMonitor != null) {
            batteryMonitor.unregister();
        }

        networkMonitor.removeListener(statusListener);
        networkMonitor.unregister();
    }

}
