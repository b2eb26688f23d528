/*
 * Captures global state when the process starts: the application context and default display size
 * go into static fields, debug logging is switched off, and the settings helper is initialized, so
 * code reading these statics depends on onCreate having run first.
 */
package hit.widgets;

import aba.giang.lib.SettingHelper;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import hit.util.DebugLog;

public class HITApp extends Application {
    public static Context context;
    public static int SCREEN_DEFAULT_HEIGTH,SCREEN_DEFAULT_WIDTH;


    public static Typeface regular,bold,italic,bold_italic,normal,light;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fills displaymetrics in place with the default display's pixel dimensions, read just
        // below.
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_DEFAULT_HEIGTH = displaymetrics.heightPixels;
        SCREEN_DEFAULT_WIDTH = displaymetrics.widthPixels;
        DebugLog.DEBUGABLE=false;
        SettingHelper.getInstance().init(context);
    }
}
