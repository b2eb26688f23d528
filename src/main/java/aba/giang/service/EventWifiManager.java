/*
 * Decides when to switch wifi on or off from wifi broadcasts and cell-location changes. Each
 * wrapEvent overload fills a Bundle with wifi state (enabled, connected, SSID) and cell state
 * (cid, lac, operator), then hands it to action. action remembers in the "WIFI" preferences each
 * cell where wifi was connected, and turns wifi on when a cell event lands on a remembered cell
 * while wifi is off. It also arms one delayed turn-off when wifi is enabled but unconnected, and
 * turns wifi off at once when no operator is known. The pending-turn-off Handler lives on the
 * single shared instance, so it carries over between events.
 */
package aba.giang.service;

import aba.giang.lib.NotifyLib;
import aba.giang.lib.WifiUltil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.zennora.onoffwifi.R;
import com.zennora.onoffwifi.TimeUtil;

import hit.util.DebugLog;

import java.util.Calendar;

public class EventWifiManager {
	/**
	 * Name of the SharedPreferences file that holds the remembered cells.
	 */
	private static final String WIFI = "WIFI";
	private static final String KEY_SSID = "KEY_SSID";
	private static final String KEY_CID = "KEY_CID";
	private static final String KEY_LAC = "KEY_LAC";
	private static final String KEY_OP = "KEY_OP";
	private static final String KEY_WIFI_ENABLE = "KEY_WIFI_ENABLE";
	private static final String KEY_CONNECTED = "KEY_CONNECTED";
	/**
	 * Set to true by the intent overload and false by the cell overload; action only turns wifi on
	 * for cell events.
	 */
	private static final String KEY_IS_WIFI_EVENT = "KEY_IS_WIFI_EVENT";

	private static EventWifiManager instance = new EventWifiManager();

	public static synchronized EventWifiManager getInstance() {
		return instance;
	}

	private EventWifiManager() {

	}

	/**
	 * Reads network info and wifi state from the broadcast's extras where present and falls back
	 * to system services otherwise, including when intent is null. Cell state is added from
	 * TelephonyManager before action runs, because action needs both halves.
	 */
	public void wrapEvent(Context context, Intent intent) {
		DebugLog.e("wrapEvent wifi state change");
		Bundle data = new Bundle();
		data.putBoolean(KEY_IS_WIFI_EVENT, true);
		String ssid = null;
		WifiInfo connectionInfo = null;
		NetworkInfo networkInfo = null;
		int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
		// A network-state broadcast carries EXTRA_NETWORK_INFO and a wifi-state broadcast carries
		// EXTRA_WIFI_STATE, so each event usually has one value and the other is read from the
		// system.
		if (intent != null && intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
			// get from intent
			DebugLog.i("get networkInfo from intent");
			networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		} else {
			// get from system
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conManager != null) {
				DebugLog.i("get networkInfo context");
				networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			} else {
				DebugLog.i("can not get network");
			}
		}

		if (intent != null && intent.hasExtra(WifiManager.EXTRA_WIFI_STATE)) {
			// get from intent
			wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			DebugLog.i("get wifiState from intent");
		} else {
			// get from system
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				DebugLog.i("get wifiState from context");
				wifiState = wifiManager.getWifiState();
			}else{
				DebugLog.i("can not get wifiState");
			}
		}

		// wifi is enabled and connected: read the ssid
		if (wifiState == WifiManager.WIFI_STATE_ENABLED && networkInfo != null && networkInfo.isConnected()) {
			// KEY_CONNECTED starts false and only becomes true once an SSID is read, so a
			// connected network without connection info counts as unconnected in action.
			data.putBoolean(KEY_WIFI_ENABLE, true);
			data.putBoolean(KEY_CONNECTED, false);

			WifiManager wll = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wll != null) {
				connectionInfo = wll.getConnectionInfo();
			}

			if (connectionInfo != null) {
				ssid = connectionInfo.getSSID();

				if (ssid != null) {
					ssid = getCleanSSID(ssid);
					data.putBoolean(KEY_CONNECTED, true);
					data.putString(KEY_SSID, ssid);
					DebugLog.i("get ssid %s", ssid);
				}
			}
		} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			data.putBoolean(KEY_WIFI_ENABLE, true);
			data.putBoolean(KEY_CONNECTED, false);
			DebugLog.i("wifi enable but not connect");
		} else {
			// Disabled, enabling, disabling and unknown states all land here; KEY_CONNECTED is
			// left unset and Bundle.getBoolean reads it as false.
			data.putBoolean(KEY_WIFI_ENABLE, false);
			DebugLog.i("wifi disable");
		}

		getCellState(context, data);
		action(context, data);
		
	}

	/**
	 * Handles a cell change. A null location means the current one is read from TelephonyManager.
	 * For CDMA, the base station id fills the cid slot, the system id fills the lac slot and the
	 * network id fills the operator slot. If the location is neither GSM nor CDMA, the listener
	 * branch writes no cid or lac, so action reads 0 and never saves that cell.
	 */
	public void wrapEvent(Context context, CellLocation location) {
		DebugLog.e("wrapEvent cell state change");
		Bundle data = new Bundle();
		data.putBoolean(KEY_IS_WIFI_EVENT, false);
		if (location != null) {
			DebugLog.i("get cid & lac & op from listener");
			if (location instanceof GsmCellLocation) {
				data.putInt(KEY_CID, ((GsmCellLocation) location).getCid());
				data.putInt(KEY_LAC, ((GsmCellLocation) location).getLac());
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					data.putString(KEY_OP, tm.getNetworkOperator());
				}
				DebugLog.i("location is data: %s",data.toString());
			} else if (location instanceof CdmaCellLocation) {
				data.putInt(KEY_CID, ((CdmaCellLocation) location).getBaseStationId());
				data.putInt(KEY_LAC, ((CdmaCellLocation) location).getSystemId());
				int networkId = ((CdmaCellLocation) location).getNetworkId();
				// A network id of -1 leaves KEY_OP unset, which action treats as an empty
				// operator.
				if (networkId != CELL_UNKNOWN) {
					data.putString(KEY_OP, String.valueOf(networkId));
				}
				DebugLog.i("location is CdmaCellLocation");
			}
		} else {
			DebugLog.i("get cid & lac & op from context");
			int cid = CELL_UNKNOWN;
			int lac = CELL_UNKNOWN;
			String op = null;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLocation = tm.getCellLocation();
			if (cellLocation != null) {
				if (cellLocation instanceof GsmCellLocation) {
					cid = ((GsmCellLocation) cellLocation).getCid();
					lac = ((GsmCellLocation) cellLocation).getLac();
					op = tm.getNetworkOperator();
					DebugLog.i("location is GsmCellLocation");
				} else if (cellLocation instanceof CdmaCellLocation) {
					cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
					lac = ((CdmaCellLocation) cellLocation).getSystemId();
					int networkId = ((CdmaCellLocation) cellLocation).getNetworkId();
					if (networkId != CELL_UNKNOWN) {
						op = String.valueOf(networkId);
					}else{
						op = null;
					}
					DebugLog.i("location is CdmaCellLocation");
				}
			}
			// This branch always writes all three keys, using -1 or null when the location is
			// unknown or of another type.
			data.putInt(KEY_CID, cid);
			data.putInt(KEY_LAC, lac);
			data.putString(KEY_OP, op);
		}
		// A cell event carries no wifi data, so wifi state is read from the system before
		// deciding.
		getWifiState(context, data);
		action(context, data);
	}
	
	/**
	 * Same three-way split as the wifi-event overload, but both the network info and the wifi
	 * state always come from system services.
	 */
	private void getWifiState(Context context, Bundle data){
		String ssid = null;
		WifiInfo connectionInfo = null;
		NetworkInfo networkInfo = null;
		int wifiState = WifiManager.WIFI_STATE_UNKNOWN;

		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			DebugLog.i("get networkInfo from context");
		}
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			wifiState = wifiManager.getWifiState();
			DebugLog.i("get wifiState from context");
		}
		if (wifiState == WifiManager.WIFI_STATE_ENABLED
				&& networkInfo != null
				&& networkInfo.isConnected()) {
			data.putBoolean(KEY_WIFI_ENABLE, true);
			data.putBoolean(KEY_CONNECTED, false);

			WifiManager wll = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wll != null) {
				connectionInfo = wll.getConnectionInfo();
			}

			if (connectionInfo != null) {
				ssid = connectionInfo.getSSID();

				if (ssid != null) {
					ssid = getCleanSSID(ssid);
					data.putBoolean(KEY_CONNECTED, true);
					data.putString(KEY_SSID, ssid);
					DebugLog.i("get ssid %s", ssid);
				}
			}
		} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			data.putBoolean(KEY_WIFI_ENABLE, true);
			data.putBoolean(KEY_CONNECTED, false);
			DebugLog.i("\t");
		} else {
			data.putBoolean(KEY_WIFI_ENABLE, false);
		}
	}

	private void action(Context context, Bundle data) {
		if (data != null) {
			
			boolean isConnected = data.getBoolean(KEY_CONNECTED);
			String ssid = data.getString(KEY_SSID);
			int cid = data.getInt(KEY_CID);
			int lac = data.getInt(KEY_LAC);
			String op = data.getString(KEY_OP);
			// The saved flag is looked up before this event may save the cell, so the cell in
			// which wifi first connects does not count as saved for that same event.
			boolean isSavedWifi = getWifi(context, cid, lac);
			boolean isWifiEnable = data.getBoolean(KEY_WIFI_ENABLE);
			boolean isWifiEvent = data.getBoolean(KEY_IS_WIFI_EVENT);
			
			DebugLog.i("----------------------infor ssid: %s, cid: %s, lac: %s, isSave: %s", String.valueOf(ssid), String.valueOf(cid), String.valueOf(lac), String.valueOf(isSavedWifi));

			// save wifi
			if (isConnected && cid > 0 && lac > 0) {
				DebugLog.i("save wifi ssid: %s, cid: %d, lac: %d", ssid, cid, lac);
				// Cells are only saved while connected and with positive cid and lac, so the -1
				// placeholders and the 0 read for missing keys never become remembered cells.
				saveWifi(context, cid, lac);
			}
			// 1. wifi is enabled
			if (isWifiEnable) {
				// 2. but wifi is not connected
				if (!isConnected && handlerAvoid == null) {
					// turn wifi off after 2 minutes if it is still not connected
					handlerAvoid = new Handler();
					// Only one turn-off is pending at a time; handlerAvoid stays non-null until
					// the runnable runs or wifi is turned on below.
					runableAvoid = new RunnableAvoid();
					long time = Calendar.getInstance().getTimeInMillis();
					DebugLog.i("not has wifi connected turn off current %s, turn off at %s ",TimeUtil.formatDebug(time),TimeUtil.formatDebug(time + 2 * TimeUtil.MIN));
					runableAvoid.context = context;
					// The Handler posts to the looper of the thread that created it.
					handlerAvoid.postDelayed(runableAvoid, 2 * TimeUtil.MIN);
				}
			} else if (isSavedWifi && !isWifiEvent) {
				// event coming is cell event
				// 3. saved wifi
				DebugLog.i("has save wifi turn on");				
				// A wifi event reaching this branch means wifi was just reported off, so only a
				// cell event on a remembered cell switches it back on.
				WifiUltil.turnOn(context);
				
				NotifyLib.getInstance().init(context);
				NotifyLib.getInstance().show(context,
						String.format("%s turn on wifi", context.getString(R.string.app_name)));			
				// Wifi is being switched on, so the pending two-minute turn-off is dropped and a
				// later unconnected state can arm a fresh one.
				if (handlerAvoid != null) {
					handlerAvoid.removeCallbacks(runableAvoid);
					handlerAvoid = null;
				}

			}

			// 4. no network operator, and wifi enabled but not connected
			if (TextUtils.isEmpty(op) && isWifiEnable && !isConnected) {
				DebugLog.i("No has wifi");
				WifiUltil.turnOff(context);
			}
		}
	}

	// delayed turn off of an enabled but unconnected wifi
	private Handler handlerAvoid;
	/**
	 * Posted through handlerAvoid; it is static, so every arming replaces the one shared runnable.
	 */
	private static RunnableAvoid runableAvoid;

	/**
	 * Mode 0 is MODE_PRIVATE. The key joins cid and lac, e.g. cid 12 with lac 345 gives "12_345".
	 */
	private void saveWifi(Context context, int cid, int lac) {
		SharedPreferences sp = context.getSharedPreferences(WIFI, 0);
		// cid and lac are kept apart, so cid 12 with lac 345 and cid 123 with lac 45 differ.
		String key = cid + "_" + lac;
		// The stored value is always true, so the contains check turns repeat saves of a known
		// cell into no-ops without a disk commit.
		if (!sp.contains(key)) {
			sp.edit().putBoolean(key, true).commit();
		}
	}

	/**
	 * Returns false for any cell never saved, including the "-1_-1" key of an unknown location.
	 */
	private boolean getWifi(Context context, int cid, int lac) {
		SharedPreferences sp = context.getSharedPreferences(WIFI, 0);
		String key = cid + "_" + lac;
		return sp.getBoolean(key, false);
	}

	/**
	 * Always writes cid, lac and operator, using -1, -1 and null when TelephonyManager has no GSM
	 * or CDMA location.
	 */
	public void getCellState(Context context, Bundle data) {
		int cid = CELL_UNKNOWN;
		int lac = CELL_UNKNOWN;
		String op = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation location = tm.getCellLocation();
		if (location != null) {
			if (location instanceof GsmCellLocation) {
				cid = ((GsmCellLocation) location).getCid();
				lac = ((GsmCellLocation) location).getLac();
				op = tm.getNetworkOperator();
			} else if (location instanceof CdmaCellLocation) {
				cid = ((CdmaCellLocation) location).getBaseStationId();
				lac = ((CdmaCellLocation) location).getSystemId();
				int networkId = ((CdmaCellLocation) location).getNetworkId();
				if (networkId != CELL_UNKNOWN) {
					op = String.valueOf(networkId);
				}else{
					op = null;
				}
			}
		}
		data.putInt(KEY_CID, cid);
		data.putInt(KEY_LAC, lac);
		data.putString(KEY_OP, op);
	}

	/**
	 * Strips every double quote that WifiInfo puts around the SSID, e.g. "\"Office\"" becomes
	 * Office. An empty string comes back unchanged, and any exception leaves the input as it was.
	 */
	private static String getCleanSSID(String ssid) {
		String cleanedSSID = ssid;
		try {
			if (!ssid.equals(""))
				cleanedSSID = ssid.replace("\"", "");
		} catch (Exception e) {
			DebugLog.e("wifi" + Log.getStackTraceString(e));
		}
		return cleanedSSID;
	}

	private static final int ID = 1002;
	private static final String NAME = "TIME_TURN_OFF";
	private static final int CELL_UNKNOWN = -1;
	
	/**
	 * Runs two minutes after being posted and checks wifi again, since the state may have changed
	 * during the wait.
	 */
	private class RunnableAvoid implements Runnable {
		private Context context;
		private boolean isRunning = true;

		@Override
		public void run() {
			isRunning = false;
			// Lets the next enabled but unconnected state arm a new turn-off.
			handlerAvoid = null;
			DebugLog.i("turn off wifi from call 2 min previous");

			int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				wifiState = wifiManager.getWifiState();
			}
			
			NetworkInfo networkInfo = null;
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conManager != null) {
				DebugLog.i("get networkInfo context");
				networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			} else {
				DebugLog.i("can not get network");
			}
			
			// Wifi is only turned off if it is still enabled and still unconnected. A connection
			// made during the wait, or missing network info, leaves wifi alone.
			if (wifiState == WifiManager.WIFI_STATE_ENABLED
					&& networkInfo != null
					&& !networkInfo.isConnected()) {

				NotifyLib.getInstance().init(context);
				NotifyLib.getInstance().show(context,String.format("%s turn off wifi", context.getString(R.string.app_name)));	
				
				WifiUltil.turnOff(context);
			}
		}
	}
}
