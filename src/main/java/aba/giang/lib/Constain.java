/*
 * Holds shared constants: a DISTANCE_TIME value and the system action strings for phone-state,
 * SMS-received and SMS-deliver broadcasts.
 */
package aba.giang.lib;

public class Constain {

	public static final int DISTANCE_TIME = 100;
	public static final String CALL_RECEIVED_ACTION = "android.intent.action.PHONE_STATE";
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final String SMS_RECEIVED_ACTION_4_4 = "android.provider.Telephony.SMS_DELIVER";

}
