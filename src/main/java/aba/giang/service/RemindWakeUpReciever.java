/*
 * Fires at a scheduled time and compares the alarm's hour and minute with the saved on and off
 * times. A match, while scheduling is enabled, switches wifi and arms the next alarm. Otherwise no
 * new alarm is set.
 */
package aba.giang.service;

import aba.giang.lib.SettingHelper;
import aba.giang.lib.WifiUltil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hit.util.DebugLog;

import java.util.Calendar;

public class RemindWakeUpReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.i("ReminerWakeUpReciever: receiver ");
		
		SettingHelper.getInstance().init(context);
		SettingHelper sh = SettingHelper.getInstance();
		MakeReminderHelper.getInstance();

		long scheduleOn = sh.getScheduleOn();
		long scheduleOff = sh.getScheduleOff();
		long time = intent.getLongExtra("DATA", 0);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time); // time from intent
		
		Calendar calOn = Calendar.getInstance();
		calOn.setTimeInMillis(scheduleOn);
		
		Calendar calOff = Calendar.getInstance();
		calOff.setTimeInMillis(scheduleOff);
		
		// Only hour and minute are compared, so the alarm's date does not matter; if on and off
		// share a minute, on wins.
		boolean isOn = calOn.get(Calendar.HOUR_OF_DAY) == cal.get(Calendar.HOUR_OF_DAY) && calOn.get(Calendar.MINUTE) == cal.get(Calendar.MINUTE); 
		boolean isOff = calOff.get(Calendar.HOUR_OF_DAY) == cal.get(Calendar.HOUR_OF_DAY) && calOff.get(Calendar.MINUTE) == cal.get(Calendar.MINUTE); 
			
		if(isOn && sh.isEnableSchedule()){
			WifiUltil.turnOn(context);
			DebugLog.i("next is schedule off");
			MakeReminderHelper.getInstance().schedule(context);
		}else if(isOff && sh.isEnableSchedule()){
			WifiUltil.turnOff(context);
			DebugLog.i("next is schedule on");
			MakeReminderHelper.getInstance().schedule(context);
		}else{
			DebugLog.i("nothing has schedule sheduleOff:%b-%d; \nsheduleOn:%b-%d, time:%d, ",sh.isEnableSchedule(),scheduleOff,sh.isEnableSchedule(),scheduleOn,time);
		}
		
		// AutoWifiService is started after every alarm while the main setting is enabled, whether
		// or not a schedule matched.
		if(sh.isEnable()){
			Intent serviceIntent = new Intent(context, AutoWifiService.class);
			context.startService(serviceIntent);
		}
		

	}

}
