/*
 * Keeps a status bar row in step with wifi, bluetooth, carrier and battery state. onAttach
 * registers a BatteryMonitor, created once with this class as its listener, and a NetworkMonitor,
 * then refreshStatus reads the current state; after that the monitor callbacks update single
 * icons. Every view change is posted to a shared static main-thread handler, so callbacks from
 * other threads touch views there. setMarginWidth and resetMargins let the lock page shift the bar
 * while the control center is pulled down, and onDetach unregisters both monitors.
 */
package com.fendarex.lockscreen12.controlcenter2;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zalvabex.uielements.ios12.BatteryView;
import com.zalvabex.uielements.ios12.WifiView;
import com.fendarex.lockscreen12.monitor.BatteryMonitor;
import com.fendarex.lockscreen12.monitor.NetworkMonitor;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.Battery;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.util.SystemControls;

  class StatusBarView extends BaseViewHolder2 implements BatteryMonitor.BatteryListener {

	private static Handler handler = new Handler();

	private Context viewContext;
	private BatteryMonitor batteryMonitor;
	private NetworkMonitor networkMonitor;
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
	 * Only wifi state, signal strength and bluetooth changes are overridden; the other callbacks
	 * keep the adapter's behaviour.
	 */
	private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListenerAdapter() {

		@Override
		public void onWifiStateChanged(int state) {
			super.onWifiStateChanged(state);
			// Wifi visibility is read back from ConnectivityManager rather than from state, so a
			// wifi radio that is on but not connected still leaves the icon GONE. Failures are
			// only logged.
			handler.post(() -> {
				try {
					ConnectivityManager conMan = (ConnectivityManager) viewContext
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = conMan
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (info != null && info.isConnected()) {
						wifiView.setVisibility(View.VISIBLE);
					} else {
						wifiView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

			});

		}

		@Override
		public void onRssiChanged(int rssi) {
			super.onRssiChanged(rssi);
			// The rssi value goes to WifiView unchanged.
			handler.post(() -> wifiView.setWifiSignalLevel(rssi));
		}

		@Override
		public void onBluetoothStateChanged() {
			super.onBluetoothStateChanged();
			// The bluetooth icon becomes INVISIBLE and keeps its space, while the wifi icon uses
			// GONE and gives its space up.
			handler.post(() -> {
				if (SystemControls.isBluetoothEnabled()) {
					bluetoothView.setVisibility(View.VISIBLE);
				} else {
					bluetoothView.setVisibility(View.INVISIBLE);
				}
			});

		}
	};

	StatusBarView(View v) {
		super(v);

		viewContext = v.getContext();
		networkMonitor = new NetworkMonitor(viewContext);

		wifiView = (WifiView) v
				.findViewById(R.id.ios12x_statusBar_wifi_imageView);
		bluetoothView = (ImageView) v
				.findViewById(R.id.ios12x_statusBar_bluetooth_imageView);
		carrierText = (TextView) v
				.findViewById(R.id.ios12x_statusBar_carrier_textView);
		signalView = (ImageView) v
				.findViewById(R.id.ios12x_statusBar_signal_imageView);
		cellularText = (TextView) v
				.findViewById(R.id.ios12x_statusBar_cellular_textView);
		batteryView = (BatteryView) v
				.findViewById(R.id.ios12x_statusBar_batteryView);
		batteryPercentText = (TextView) v
				.findViewById(R.id.ios12x_statusBar_battery_percentage_textView);
		chargingView = (ImageView) v
				.findViewById(R.id.ios12x_statusBar_battery_charging_imageView);

		leftMarginView = v
				.findViewById(R.id.ios12x_statusBar_left_margin_view);
		rightMarginView = v
				.findViewById(R.id.ios12x_statusBar_right_margin_view);


		Typeface typeface = FontProvider.getInstance().getRegularTypeface(
				viewContext.getApplicationContext());
		carrierText.setTypeface(typeface);
		cellularText.setTypeface(typeface);
		batteryPercentText.setTypeface(typeface);

	}

	/**
	 * Reads the current state once, using the same wifi and bluetooth checks as the listeners. It
	 * also shows the carrier name from settings, or "Carrier" when that is empty, and shows the
	 * percent label or sets it GONE according to settings.
	 */
	private void refreshStatus() {
		handler.post(() -> {
			try {
				ConnectivityManager conMan = (ConnectivityManager) viewContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = conMan
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info != null && info.isConnected()) {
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
			if(carrier.length() == 0)
				carrier ="Carrier";
			carrierText.setText(carrier);

			if (SettingDao.loadPreferences(viewContext).isBatteryPercentage()) {
				batteryPercentText.setVisibility(View.VISIBLE);
			} else {
				batteryPercentText.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onAttach() {
		// The battery monitor and its listener are set up only once but registered on every
		// attach; the network listener is added here each time and removed in onDetach.
		if (batteryMonitor == null) {
			batteryMonitor = new BatteryMonitor(viewContext);
			batteryMonitor.addListener(this);
		}
		batteryMonitor.register();
		networkMonitor.addListener(networkListener);
		networkMonitor.register();
		refreshStatus();
	}

	/**
	 * Gives both spacer views the same width. The lock page passes alpha times the control
	 * center's left offset, for example 0.5 × 80 = 40 px on each side, and resetMargins passes 0.
	 */
	void setMarginWidth(int margin) {
		ViewGroup.LayoutParams params = leftMarginView.getLayoutParams();
		params.width = margin;
		leftMarginView.setLayoutParams(params);
		params = rightMarginView.getLayoutParams();
		params.width = margin;
		rightMarginView.setLayoutParams(params);
		leftMarginView.postInvalidate();
		rightMarginView.postInvalidate();
	}

	@Override
	public void onBatteryChanged(Battery battery) {
		// Each view and the battery are null-checked inside the posted block; the label is the
		// battery's own percentage followed by "%".
		handler.post(() -> {
			if (chargingView != null && battery != null) {
				if (battery.isCharging()) {
					chargingView.setVisibility(View.VISIBLE);
				} else {
					chargingView.setVisibility(View.GONE);
				}
			}
			if (batteryView != null && battery != null) {
				batteryView.setBatteryState(
						battery.getStatus(),
						battery.getLevel(), battery.getScale());
			}
			if (batteryPercentText != null && battery != null) {
				batteryPercentText.setText(battery.getBatteryPercentage() + "%");
			}

		});
	}


	@Override
	public void onDetach() {
		// The BatteryMonitor keeps this listener across detach, so a later attach only registers
		// it again.
		if (batteryMonitor != null) {
			batteryMonitor.unregister();
		}
		networkMonitor.removeListener(networkListener);
		networkMonitor.unregister();
	}


	/**
	 * Zeroes the spacer widths and the top margin that a pull-down set, when the bar's layout
	 * params carry margins.
	 */
	void resetMargins() {
		setMarginWidth(0);
		if (view.getLayoutParams() != null
				&& view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view
					.getLayoutParams();
			layoutParams.topMargin = 0;
			view.setLayoutParams(layoutParams);
		}
	}

}
