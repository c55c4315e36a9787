/*
 * Keeps the status bar in step with the device. Network and battery monitors call back, and each
 * update is posted to mainHandler before touching views, whichever thread the callback came from.
 * Wi-Fi shows only while a Wi-Fi network is connected, the Bluetooth icon follows SystemControls,
 * and the carrier name and battery percentage come from saved settings. onAttach registers both
 * monitors and refreshes everything, onDetach unregisters them, and setMarginWidth and collapse
 * let the lock page inset and shift the bar during the control center pull.
 */
package com.fendarex.lockscreen12.controlcenter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zalvabex.uielements.ios12.BatteryView;
import com.zalvabex.uielements.ios12.WifiView;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.monitor.BatteryMonitor;
import com.fendarex.lockscreen12.monitor.NetworkMonitor;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.util.SystemControls;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.Battery;

/**
 * iOS status bar panel. It shows wifi, bluetooth,
 * carrier and battery status.
 */
class StatusBarPanel extends BaseViewHolder2 implements BatteryMonitor.BatteryListener {
    /**
     * Created at class initialization on that thread's Looper; every view change in this class is
     * posted through it.
     */
    private static Handler mainHandler = new Handler();

    private WifiView wifiView;
    private ImageView bluetoothView;
    private TextView carrierText;
    private ImageView signalView;
    private TextView cellularText;
    private BatteryView batteryView;
    private TextView batteryPercentText;
    private ImageView chargingView;
    private View leftMarginView;
    private View rightMarginView;

    /**
     * The context of the bar's own view, used for system services and settings.
     */
    private Context viewContext;
    /**
     * Created on the first onAttach and reused afterwards; only registration is repeated on each
     * attach.
     */
    private BatteryMonitor batteryMonitor;
    private NetworkMonitor statusMonitor;
    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListenerAdapter() {
        // Shows the icon when Bluetooth is on; when it is off the icon is INVISIBLE, so it keeps
        // its space in the row.
        @Override
        public void onBluetoothStateChanged() {
            super.onBluetoothStateChanged();
            mainHandler.post(() -> {
                if (SystemControls.isBluetoothEnabled()) {
                    bluetoothView.setVisibility(View.VISIBLE);
                } else {
                    bluetoothView.setVisibility(View.INVISIBLE);
                }
            });
        }

        // The state-based visibility is set first and then overridden by the connectivity check,
        // so the icon ends up following whether a Wi-Fi network is connected. The state result
        // stays only if that check throws.
        @Override
        public void onWifiStateChanged(int state) {
            super.onWifiStateChanged(state);
            mainHandler.post(() -> {
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    wifiView.setVisibility(View.VISIBLE);
                } else {
                    wifiView.setVisibility(View.GONE);
                }
                try {
                    ConnectivityManager cm = (ConnectivityManager) viewContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiNetwork != null && wifiNetwork.isConnected()) {
                        wifiView.setVisibility(View.VISIBLE);
                    } else {
                        wifiView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            });
        }

        // Passes the raw rssi to the Wi-Fi icon, which picks its signal level from it.
        @Override
        public void onRssiChanged(int rssi) {
            super.onRssiChanged(rssi);
            mainHandler.post(() -> wifiView.setWifiSignalLevel(rssi));
        }
    };

    StatusBarPanel(View view) {
        super(view);
        this.viewContext = view.getContext();
        statusMonitor = new NetworkMonitor(viewContext);
        wifiView = (WifiView) view.findViewById(R.id.ios12x_statusBar_wifi_imageView);
        bluetoothView = (ImageView) view.findViewById(R.id.ios12x_statusBar_bluetooth_imageView);
        carrierText = (TextView) view.findViewById(R.id.ios12x_statusBar_carrier_textView);
        signalView = (ImageView) view.findViewById(R.id.ios12x_statusBar_signal_imageView);
        cellularText = (TextView) view.findViewById(R.id.ios12x_statusBar_cellular_textView);
        batteryView = (BatteryView) view.findViewById(R.id.ios12x_statusBar_batteryView);
        batteryPercentText = (TextView) view.findViewById(R.id.ios12x_statusBar_battery_percentage_textView);
        chargingView = (ImageView) view.findViewById(R.id.ios12x_statusBar_battery_charging_imageView);
        leftMarginView = view.findViewById(R.id.ios12x_statusBar_left_margin_view);
        rightMarginView = view.findViewById(R.id.ios12x_statusBar_right_margin_view);

        Typeface typeface = FontProvider.getInstance().getRegularTypeface(viewContext.getApplicationContext());
        carrierText.setTypeface(typeface);
        cellularText.setTypeface(typeface);
        batteryPercentText.setTypeface(typeface);
    }

    /**
     * Full refresh, also posted to mainHandler: Wi-Fi from the connectivity check alone, Bluetooth
     * from SystemControls, then the carrier text and battery-percentage visibility from saved
     * preferences.
     */
    private void updateStatusBar() {
        mainHandler.post(() -> {
            try {
                ConnectivityManager cm =
                        (ConnectivityManager) viewContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.isConnected()) {
                    wifiView.setVisibility(View.VISIBLE);
                } else {
                    wifiView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (SystemControls.isBluetoothEnabled()) {
                bluetoothView.setVisibility(View.VISIBLE);
            } else {
                bluetoothView.setVisibility(View.INVISIBLE);
            }
            String carrier = SettingDao.loadPreferences(viewContext).getCarrier();
            // An empty saved carrier shows the placeholder Carrier.
            if (carrier.length() == 0) {
                carrier = "Carrier";
            }
            carrierText.setText(carrier);

            if (SettingDao.loadPreferences(viewContext).isBatteryPercentage()) {
                batteryPercentText.setVisibility(View.VISIBLE);
            } else {
                batteryPercentText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The battery monitor is built and subscribed once but registered on every attach. The network
     * monitor gets the listener added and is registered each time, matching the removal in
     * onDetach.
     */
    @Override
    public void onAttach() {
        if (batteryMonitor == null) {
            batteryMonitor = new BatteryMonitor(viewContext);
            batteryMonitor.addListener(this);
        }
        batteryMonitor.register();
        statusMonitor.addListener(networkListener);
        statusMonitor.register();
        updateStatusBar();
    }

    /**
     * The same width on both sides insets the content symmetrically. The control center pull
     * drives it from 0 up to getOffset().
     */
    void setMarginWidth(int width) {
        ViewGroup.LayoutParams lp = leftMarginView.getLayoutParams();
        lp.width = width;
        leftMarginView.setLayoutParams(lp);

        lp = rightMarginView.getLayoutParams();
        lp.width = width;
        rightMarginView.setLayoutParams(lp);

        leftMarginView.postInvalidate();
        rightMarginView.postInvalidate();
    }

    /**
     * Posted to mainHandler; a null info leaves all three views unchanged. The percentage text
     * appends a percent sign, so 57 shows as 57%.
     */
    @Override
    public void onBatteryChanged(Battery info) {
        mainHandler.post(() -> {
            if (chargingView != null && info != null) {
                if (info.isCharging()) {
                    chargingView.setVisibility(View.VISIBLE);
                } else {
                    chargingView.setVisibility(View.GONE);
                }
            }
            if (batteryView != null && info != null) {
                batteryView.setBatteryState(info.getStatus(), info.getLevel(), info.getScale());
            }
            if (batteryPercentText != null && info != null) {
                batteryPercentText.setText(info.getBatteryPercentage() + "%");
            }
        });
    }

    /**
     * Undoes onAttach's registrations; the battery listener stays added to its monitor for the
     * next attach.
     */
    @Override
    public void onDetach() {
        if (batteryMonitor != null) {
            batteryMonitor.unregister();
        }
        statusMonitor.removeListener(networkListener);
        statusMonitor.unregister();
    }

    /**
     * Undoes both effects of the control center pull: the side margins return to 0, and the bar's
     * top margin, which moved with the pull distance, returns to 0.
     */
    void collapse() {
        setMarginWidth(0);
        if (view.getLayoutParams() != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin = 0;
            view.setLayoutParams(lp);
        }
    }
}
