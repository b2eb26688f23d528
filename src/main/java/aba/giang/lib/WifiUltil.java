/*
 * Static helpers that switch wifi on or off through WifiManager and report wifi state through
 * ConnectivityManager.
 */
package aba.giang.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiUltil {
	public static void turnOn(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);

	}

	public static void turnOff(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);
	}

	/**
	 * Returns whether ConnectivityManager reports the wifi network as available, which is a
	 * different check from WifiManager's enabled state.
	 */
	public static boolean isTurnOn(Context context) {
		ConnectivityManager connMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connMan
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isAvailable();
	}
}
