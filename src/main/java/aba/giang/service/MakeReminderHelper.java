/*
 * Keeps one alarm pointing at RemindWakeUpReciever for the next scheduled wifi on or off time.
 * schedule(context) builds today's on and off times from SettingHelper, cancels the old alarm and
 * picks the next time. schedule(context, time) sets the RTC_WAKEUP alarm and stores the time in
 * preferences. The receiver calls schedule(context) after each firing, which keeps the chain
 * going.
 */
package aba.giang.service;

import aba.giang.lib.SettingHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zennora.onoffwifi.TimeUtil;

import hit.util.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MakeReminderHelper {
	private static final String name = "MakeReminderHelper";
	private static final int id = 1001;
	private static MakeReminderHelper instance = new MakeReminderHelper();

	public static synchronized MakeReminderHelper getInstance() {
		return instance;
	}

	private MakeReminderHelper() {

	}

	/**
	 * FLAG_CANCEL_CURRENT with the fixed request code replaces any earlier pending intent. The
	 * stored time lets cancel rebuild the same intent.
	 */
	public void schedule(Context context, long time) {
		Intent intent = new Intent(context, RemindWakeUpReciever.class);
		intent.putExtra("DATA", time);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		DebugLog.i("schedule time: %d", time);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		SharedPreferences sp = context.getSharedPreferences(name, 0);
		sp.edit().putLong("DATA", time).commit();
	}

	public void schedule(Context context) {
		SettingHelper sh = SettingHelper.getInstance();

		Calendar cal = Calendar.getInstance();
		long curent = cal.getTimeInMillis();
		// cal is reused: first it becomes midnight today, then the on hour and minute, then the
		// off hour and minute, so both times fall today with zero seconds.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		Calendar calOn = Calendar.getInstance();
		calOn.setTimeInMillis(sh.getScheduleOn());
		cal.set(Calendar.HOUR_OF_DAY, calOn.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE,calOn.get(Calendar.MINUTE) );
		long scheduleOn = cal.getTimeInMillis();
		
		Calendar calOff = Calendar.getInstance();
		calOff.setTimeInMillis(sh.getScheduleOff());
		cal.set(Calendar.HOUR_OF_DAY, calOff.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE,calOff.get(Calendar.MINUTE) );
		long scheduleOff = cal.getTimeInMillis();
		
		cancel(context);
		
		List<Long> compare = new ArrayList<Long>();
		compare.add(curent);
		if(sh.getScheduleOn()!= Long.MIN_VALUE){
			compare.add(scheduleOn);
		}
		
		if(sh.getScheduleOff() != Long.MIN_VALUE){
			compare.add(scheduleOff);
		}
		
		// Sorting puts the current time among the enabled schedule times. For example, with the
		// time now 22:00, on 07:00 and off 23:00, the list is [07:00, 22:00, 23:00] and the next
		// entry, 23:00, is chosen.
		Collections.sort(compare);
		
		// ko có scheduleOn, scheduleOff => hủy bỏ tác vụ
		if (compare.size() == 1) {
			return;
		} else {
			int indexToSet = compare.indexOf(curent);
			int indexNext  = indexToSet < compare.size() -1 ? indexToSet + 1: -1;
			
			long time;
			
			long min = compare.get(0);
			if(indexNext == -1){
				// tăng thêm 1 ngày so với sớm nhất
				time = min  + 24 * TimeUtil.HOUR;
			}else{
				time = compare.get(indexNext);
			}
			
			DebugLog.i("time schedult: %s",TimeUtil.formatDebug(time));
			schedule(context, time);
		}

	}

	/**
	 * PendingIntent matching ignores extras and relies on the target class and request code, which
	 * are the same as in schedule.
	 */
	public void cancel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(name, 0);
		long time = sp.getLong("DATA", 0);

		Intent intent = new Intent(context, RemindWakeUpReciever.class);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		intent.putExtra("DATA", time);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		DebugLog.i("cancel alarm: %d, id: %d", time, time);
		pendingIntent.cancel();
		alarmManager.cancel(pendingIntent);
	}
}
