/*
 * Writes info and error messages under one tag. Both go through one shared formatter, and only
 * while the public DEBUGABLE switch is on, which any caller may flip at run time.
 */
package hit.util;

import android.util.Log;

/**
 * Logs through android.util.Log, only while DEBUGABLE is on. A message with arguments is a
 * String.format pattern.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";
    public static boolean DEBUGABLE = true;

    public static void i(String format, Object... args) {
        if (DEBUGABLE) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void e(String format, Object... args) {
        if (DEBUGABLE) {
            Log.e(TAG, format(format, args));
        }
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as it stands, so a message holding a literal % sign
        // never reaches String.format and cannot throw.
        return args.length == 0 ? format : String.format(format, args);
    }
}
