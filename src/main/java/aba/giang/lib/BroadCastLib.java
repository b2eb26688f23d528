/*
 * Sends app-wide broadcasts that tell listeners, such as AutoWifiService, to re-read the saved
 * settings and re-apply schedules, screen or availability handling. Each method sends an intent
 * carrying only its action string and no extras, so receivers must load any state they need
 * themselves.
 */
package aba.giang.lib;

import android.content.Context;
import android.content.Intent;

public class BroadCastLib {
	/**
	 * Receivers match on these exact strings, so each value must stay distinct, and changing one
	 * means changing every filter registered for it.
	 */
	public final static String ACTION_UPDATE_SCHEDULE_ON = "com.zennora.onoffwifi.UpdateScheduleOn";
	public final static String ACTION_UPDATE_SCHEDULE_OFF = "com.zennora.onoffwifi.UpdateScheduleOff";
	public final static String ACTION_TOOGLE_AVAILABLE = "com.zennora.onoffwifi.ToogleAvailable";
	public final static String ACTION_TOOGLE_SCHEDULE = "com.zennora.onoffwifi.ToogleSchedule";
	public final static String ACTION_TOOGLE_SCREEN_ON_OFF = "com.zennora.onoffwifi.ToogleScheduleOff";

	private static BroadCastLib instance;

	/**
	 * Lazily creates the single instance; synchronized so two threads cannot each create their
	 * own.
	 */
	public synchronized static BroadCastLib getInstance() {
		if (instance == null) {
			instance = new BroadCastLib();
		}
		return instance;
	}

	private BroadCastLib() {
	}

	public void updateScheduleOn(Context context) {
		Intent intent = new Intent(ACTION_UPDATE_SCHEDULE_ON);
		context.sendBroadcast(intent);
	}

	public void updateScheduleOff(Context context) {
		Intent intent = new Intent(ACTION_UPDATE_SCHEDULE_OFF);
		context.sendBroadcast(intent);
	}

	public void toogleSchedule(Context context) {
		Intent intent = new Intent(ACTION_TOOGLE_SCHEDULE);
		context.sendBroadcast(intent);
	}

	public void toogleScreen(Context context) {
		Intent intent = new Intent(ACTION_TOOGLE_SCREEN_ON_OFF);
		context.sendBroadcast(intent);
	}

	public void toogleAvailable(Context context) {
		Intent intent = new Intent(ACTION_TOOGLE_AVAILABLE);
		context.sendBroadcast(intent);
	}
}
