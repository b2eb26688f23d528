/*
 * Forwards wifi-state and network-state broadcasts to EventWifiManager while both enable settings
 * are on, then starts AutoWifiService if it is not already running.
 */
package aba.giang.service;

import aba.giang.lib.SettingHelper;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import hit.util.DebugLog;

public class WifiStateReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SettingHelper sh = SettingHelper.getInstance();
		sh.init(context);
		if(sh.isEnable() && sh.isEnableAvailable()){
			String action = intent.getAction();
			
			// Other actions are only logged.
			if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					||action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				// wrap event data and handle it
				EventWifiManager.getInstance().wrapEvent(context,intent);
				
				run(context);
			}else{
				DebugLog.i("wifi not need handle");
			}
		}
		
	}
	
	/**
	 * Scans the running services for AutoWifiService by class name, so a repeated startService
	 * call is skipped.
	 */
	public boolean isRunning(Context context){
		boolean result = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (AutoWifiService.class.getName().equals(service.service.getClassName())) {
	        	result = true;
	        	break;
	        }
	    }
	    return result;
	}
	
	public void run(Context context){
		if(!isRunning(context)){
			Intent serviceIntent = new Intent(context, AutoWifiService.class);
			context.startService(serviceIntent);
		}
	}

}
