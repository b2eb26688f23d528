/*
 * Persists the app's wifi settings as one Gson JSON string in the private "Setting" shared
 * preferences. Every setter updates the in-memory SaveData and immediately commits the whole
 * object, while init reloads it from storage or fills defaults. startCheckChange clears a flag
 * that commit sets, so a caller can clear it, run setters, then ask isHasChange whether anything
 * was written.
 */
package aba.giang.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import hit.widgets.HITApp;

import java.util.Calendar;

public class SettingHelper {
	private static final String SAVE_DATA = "Data";

	private static final String NAME_SAVE = "Setting";
	private static SettingHelper instance;
	private SaveData data;
	private boolean isChange = false;

	public synchronized static SettingHelper getInstance() {
		if (instance == null) {
			instance = new SettingHelper();
		}
		return instance;
	}

	private SettingHelper() {
		data = new SaveData();
	}

	public void startCheckChange() {
		this.isChange = false;
	}

	public boolean isHasChange() {
		return isChange;
	}

	public boolean isEnable() {
		return data.enable;
	}

	public void setEnable(boolean enable) {
		this.data.enable = enable;
		commit();
	}

	public long getScheduleOn() {
		return data.scheduleOn;
	}

	public void setScheduleOn(long scheduleOn) {
		this.data.scheduleOn = scheduleOn;
		commit();
	}

	public long getScheduleOff() {
		return data.scheduleOff;
	}

	public void setScheduleOff(long scheduleOff) {
		this.data.scheduleOff = scheduleOff;
		commit();
	}

	public boolean isEnableScreenOnOff() {
		return data.enableScreenOnOff;
	}

	public void setEnableScreenOnOff(boolean enableScreenOnOff) {
		this.data.enableScreenOnOff = enableScreenOnOff;
		commit();
	}

	public boolean isEnableAvailable() {
		return data.enableAvailable;
	}

	public void setEnableAvailable(boolean enableAvailable) {
		this.data.enableAvailable = enableAvailable;
		commit();
	}

	public boolean isEnableSchedule() {
		return data.enableSchedule;
	}

	public void setEnableSchedule(boolean enableSchedule) {
		this.data.enableSchedule = enableSchedule;
		commit();
	}

	/**
	 * Writes synchronously with editor.commit, using the static HITApp.context rather than a
	 * caller's context, then marks a change.
	 */
	public void commit() {
		SharedPreferences preferences = HITApp.context.getSharedPreferences(NAME_SAVE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SAVE_DATA, new Gson().toJson(data));
		editor.commit();
		isChange = true;
	}

	@Override
	public String toString() {
		return new Gson().toJson(data);
	}

	class SaveData {
		private boolean enable;
		private boolean enableSchedule;
		private long scheduleOn;
		private long scheduleOff;
		private boolean enableScreenOnOff;
		private boolean enableAvailable;
	}

	/**
	 * Replaces the in-memory data on each call so it reflects whatever was last committed to
	 * storage; defaults set here stay only in memory until a setter commits them.
	 */
	public void init(Context context) {
		SharedPreferences preferences = HITApp.context.getSharedPreferences(NAME_SAVE, Context.MODE_PRIVATE);
		String save_value = preferences.getString(SAVE_DATA, "");
		if (!TextUtils.isEmpty(save_value)) {
			instance.data = new Gson().fromJson(save_value, SaveData.class);
		} else {
			instance.data = new SaveData();
			instance.data.enable = true;
			instance.data.enableScreenOnOff = false;
			instance.data.enableAvailable = true;

			Calendar cal = Calendar.getInstance();
			// Starting from epoch zero keeps the date fixed so only the time of day differs; in
			// UTC, hour 7 gives 25,200,000 ms and hour 23 gives 82,800,000 ms. Minutes and seconds
			// stay at what epoch zero shows in the default time zone.
			cal.setTimeInMillis(0);
			cal.set(Calendar.HOUR_OF_DAY, 7);
			instance.data.scheduleOn = cal.getTimeInMillis();
			cal.set(Calendar.HOUR_OF_DAY, 23);
			instance.data.scheduleOff = cal.getTimeInMillis();
		}
	}
}
