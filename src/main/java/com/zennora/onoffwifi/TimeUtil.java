/*
 * Converts between epoch milliseconds and a time of day in the device's default time zone, and
 * defines millisecond constants for a second, minute and hour.
 */
package com.zennora.onoffwifi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final long SECOND = 1000;
    public static final long MIN = 60 * SECOND;
    public static final long HOUR = 60 * MIN;

    /**
     * Reads the hour and minute in the default zone and zero-pads both; for example, 27,000,000 in
     * a UTC zone gives 07:30.
     */
    public static String formatReminder(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return String.format("%02d:%02d", hourOfDay, minute);
    }

    /**
     * Builds a time of day on the epoch date with seconds and milliseconds cleared, so equal hour
     * and minute always give equal values.
     */
    public static long timeInDay(int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Full date, time, milliseconds and zone offset, with a US locale for stable digits.
     */
    public static String formatDebug(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);

        return sdf.format(new Date(time));
    }
}
