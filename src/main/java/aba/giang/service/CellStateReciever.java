/*
 * Telephony listener that forwards cell-location changes to EventWifiManager. init creates an
 * instance, keeps the given context for later events and starts listening; release stops all
 * events for that instance, using the context passed to it.
 */
package aba.giang.service;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CellStateReciever extends PhoneStateListener {
	private Context context;

	public static CellStateReciever init(Context context) {
		CellStateReciever result = new CellStateReciever();
		result.context = context;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(result, PhoneStateListener.LISTEN_CELL_LOCATION);
		return result;
	}

	public void release(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(this, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		// Uses the context captured in init, not the one given to release.
		EventWifiManager.getInstance().wrapEvent(context, location);
	}
}
