/*
 * Long-running service that switches wifi in response to screen events and settings changes.
 * onCreate loads settings, registers a command receiver for the BroadCastLib actions and a screen
 * receiver, and, when availability handling is enabled, a wifi-state receiver and a cell-location
 * listener. Command broadcasts reschedule reminders through MakeReminderHelper or re-register the
 * optional listeners, and onDestroy releases everything registered.
 */
package aba.giang.service;

import aba.giang.lib.BroadCastLib;
import aba.giang.lib.SettingHelper;
import aba.giang.lib.WifiUltil;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import hit.util.DebugLog;

public class AutoWifiService extends Service {

	private IntentFilter updateScheduleOnFilter;
	private IntentFilter updateScheduleOffFilter;
	private IntentFilter toogleScheduleFilter;
	private IntentFilter updateScreenFilter;
	private IntentFilter toogleAvailableFilter;

	private IntentFilter screenOnFilter;
	private IntentFilter screenOffFilter;
	private WifiStateReceiver wifiStateReceiver;
	private CellStateReciever cellStateReceiver;
	private IntentFilter wifiStateFilter;

	/**
	 * Settings are loaded first so the enableAvailable check below sees stored values, not
	 * SaveData's defaults.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		SettingHelper.getInstance().init(this);
		wifiStateReceiver = new WifiStateReceiver();
		wifiStateFilter = new IntentFilter();
		wifiStateFilter.addAction("android.intent.action.MAIN");
		wifiStateFilter.addAction("android.intent.category.HOME");
		wifiStateFilter.addAction("android.net.wifi.STATE_CHANGE");
		wifiStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		// Uses the largest int as priority so this receiver ranks first among ordered-broadcast
		// receivers for these actions.
		wifiStateFilter.setPriority(Integer.MAX_VALUE);

		screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		updateScheduleOnFilter = new IntentFilter(
				BroadCastLib.ACTION_UPDATE_SCHEDULE_ON);
		updateScheduleOffFilter = new IntentFilter(
				BroadCastLib.ACTION_UPDATE_SCHEDULE_OFF);
		toogleScheduleFilter = new IntentFilter(
				BroadCastLib.ACTION_TOOGLE_SCHEDULE);
		toogleAvailableFilter = new IntentFilter(BroadCastLib.ACTION_TOOGLE_AVAILABLE);
		updateScreenFilter = new IntentFilter(
				BroadCastLib.ACTION_TOOGLE_SCREEN_ON_OFF);
		// The screen receiver is registered whatever the setting, because its onReceive checks
		// isEnableScreenOnOff itself; the same receiver object takes both filters.
		registerReceiver(receiverScreenOnOff, screenOnFilter);
		registerReceiver(receiverScreenOnOff, screenOffFilter);
		registerReceiver(receiver, updateScheduleOnFilter);
		registerReceiver(receiver, updateScheduleOffFilter);
		registerReceiver(receiver, toogleScheduleFilter);
		registerReceiver(receiver, toogleAvailableFilter);
		registerReceiver(receiver, updateScreenFilter);

		// When this is off at start, cellStateReceiver stays null, which onDestroy checks before
		// releasing it.
		if (SettingHelper.getInstance().isEnableAvailable()) {
			registerReceiver(wifiStateReceiver, wifiStateFilter);
			cellStateReceiver = CellStateReciever
					.init(getApplicationContext());
		}
	}

	@Override
	public void onDestroy() {
		// Each release has its own try, so a failure on one does not stop the others.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			DebugLog.e("" + e);
		}
		try {
			if (receiverScreenOnOff != null) {
				unregisterReceiver(receiverScreenOnOff);
			}
		} catch (Exception e) {
			DebugLog.e("" + e);
		}
		try {
			unregisterReceiver(wifiStateReceiver);
		} catch (Exception e) {
			DebugLog.e("" + e);
		}
		try {
			if (cellStateReceiver != null) {
				cellStateReceiver.release(this);
			}
		} catch (Exception e) {
			DebugLog.e("" + e);
		}
		super.onDestroy();
	}

	/**
	 * Field initializers run before onCreate, so this receiver and the screen receiver already
	 * exist when onCreate registers them.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String action = intent.getAction();
				SettingHelper sh = SettingHelper.getInstance();
				// Reloads settings from storage on every broadcast so the branches below act on
				// the values just committed by whoever sent it.
				sh.init(context);
				DebugLog.i(sh.toString());
				if (action
						.equals(BroadCastLib.ACTION_UPDATE_SCHEDULE_ON)) {
					DebugLog.i("update schedule on");
					// All three schedule actions share this same reschedule call; only the log
					// text differs.
					MakeReminderHelper.getInstance().schedule(
							getApplicationContext());
				} else if (action
						.equals(BroadCastLib.ACTION_UPDATE_SCHEDULE_OFF)) {
					DebugLog.i("update schedule off");
					MakeReminderHelper.getInstance().schedule(
							getApplicationContext());
				} else if (action
						.equals(BroadCastLib.ACTION_TOOGLE_SCHEDULE)) {
					DebugLog.i("toogle schedule");
					MakeReminderHelper.getInstance().schedule(
							getApplicationContext());
				}

				else if (action
						.equals(BroadCastLib.ACTION_TOOGLE_AVAILABLE)) {
					DebugLog.i("toogle available");
					if (sh.isEnableAvailable()) {
						DebugLog.i("enable available");
						// Unregistering first keeps the wifi receiver and telephony listener from
						// being registered twice when enable arrives while already enabled.
						try {
							unregisterReceiver(wifiStateReceiver);
							cellStateReceiver.release(context);
						} catch (Exception ex) {
							// receivers were not registered while disabled
						}
						registerReceiver(wifiStateReceiver, wifiStateFilter);
						cellStateReceiver = CellStateReciever.init(context);
					} else {
						DebugLog.i("disable available");
						unregisterReceiver(wifiStateReceiver);
						cellStateReceiver.release(context);
					}
				} else if (action
						.equals(BroadCastLib.ACTION_TOOGLE_SCREEN_ON_OFF)) {
					DebugLog.i("update screen on off");
					if (sh.isEnableScreenOnOff()) {
						try {
							unregisterReceiver(receiverScreenOnOff);
						} catch (Exception ex) {
							// receiver was not registered while disabled
						}
						// Re-adds both screen filters after the unregister above removed the
						// receiver entirely.
						registerReceiver(receiverScreenOnOff, screenOnFilter);
						registerReceiver(receiverScreenOnOff, screenOffFilter);
					} else {
						unregisterReceiver(receiverScreenOnOff);
					}
				}

			} catch (Exception e) {
				// Any failure, such as unregistering a receiver that is not registered in a
				// disable branch, is logged here so it does not escape onReceive.
				DebugLog.e("" + e);
			}

		}
	};
	private BroadcastReceiver receiverScreenOnOff = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SettingHelper sh = SettingHelper.getInstance();
			sh.init(context);
			DebugLog.i(sh.toString());
			// Both branches require the setting, so screen events are ignored when screen on/off
			// handling is disabled even though the receiver stays registered.
			if (action.equals(Intent.ACTION_SCREEN_OFF) && sh.isEnableScreenOnOff()) {
				DebugLog.i("screen off");
				WifiUltil.turnOff(context);
			} else if (action.equals(Intent.ACTION_SCREEN_ON) && sh.isEnableScreenOnOff()) {
				WifiUltil.turnOn(context);
				DebugLog.i("screen on");
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent, which this method does not read.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound, only started.
		return null;
	}
}
