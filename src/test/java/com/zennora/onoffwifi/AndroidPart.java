/*
 * Each helper changes system state through a Robolectric shadow and then idles the shared main
 * looper, so the app's receivers and listeners have run before a test asserts. A typical test
 * calls openHome, then runStartedService to create the service the screen asked for, then moves
 * the phone or changes Wi-Fi and checks the result. RunningServices keeps the running-service list
 * in step with start and stop calls, so the app can tell whether its service runs.
 */
package com.zennora.onoffwifi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import aba.giang.service.AutoWifiService;
import aba.giang.service.EventWifiManager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays Android's part for the tests: creates the screen and the started service, lists it as
 * running, sets Wi-Fi, cell and operator state, sends system broadcasts and advances the
 * clock. Everything else runs through the app's own code.
 */
final class AndroidPart {
    private AndroidPart() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the app as in a new process: Robolectric keeps the app's singletons between tests but
     * drops their pending messages, so a delayed turn-off armed in an earlier test is cleared.
     */
    static HomeActivity openHome() {
        // Cleared before the screen is built, so the app starts with no handler left over from an
        // earlier test.
        ReflectionHelpers.setField(EventWifiManager.getInstance(), "handlerAvoid", null);
        // setup() runs create, start and resume; idle then runs whatever those steps posted to the
        // main looper.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * Android lists a service as running from the moment it is started until it is stopped;
     * Robolectric only records the calls. Registered in robolectric.properties.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class RunningServices extends ShadowContextImpl {
        @Implementation
        protected ComponentName startService(Intent service) {
            // The intent is never looked at: any start lists AutoWifiService as running, and any
            // stop empties the list.
            reportRunning(true);
            return super.startService(service);
        }

        @Implementation
        protected boolean stopService(Intent service) {
            reportRunning(false);
            return super.stopService(service);
        }
    }

    /** Creates the service that the app last asked to start. */
    static ServiceController<AutoWifiService> runStartedService() {
        // getNextStartedService removes the intent it returns, so a second call with no new start
        // gives null and fails the assertion.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("the app started no service", intent);
        // create() runs onCreate, then startCommand(0, 1) delivers the intent with no flags and
        // start id 1.
        ServiceController<AutoWifiService> service =
                Robolectric.buildService(AutoWifiService.class, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** Destroys the service that the app asked to stop. */
    static void stopService(ServiceController<AutoWifiService> service) {
        // This line only checks for and consumes the app's stop request; destroy() then runs
        // onDestroy, which Robolectric's stopService does not do for a service built here.
        assertNotNull("the app stopped no service", shadowOf(app()).getNextStoppedService());
        service.destroy();
    }

    private static void reportRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), AutoWifiService.class);
            services.add(info);
        }
        // setServices replaces the whole list, so it never holds more than this one entry.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advanceMinutes(long minutes) {
        // Moves the main looper's clock forward and runs every task that falls due on the way,
        // such as a turn-off posted two minutes ahead.
        shadowOf(Looper.getMainLooper()).idleFor(minutes, TimeUnit.MINUTES);
    }

    static void broadcast(Intent intent) {
        // idle lets the receivers' work run before the caller checks state.
        app().sendBroadcast(intent);
        idle();
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static void setNetworkOperator(String operator) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
    }

    static void moveToCell(int cid, int lac) {
        GsmCellLocation location = new GsmCellLocation();
        // Mind the order: moveToCell(12, 345) gives cid 12 and lac 345, while setLacAndCid takes
        // the lac first.
        location.setLacAndCid(lac, cid);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(location);
        idle();
    }

    /** Wi-Fi switched on (or off) by the user, not connected, and the system's broadcast of it. */
    static void switchWifi(boolean enabled) {
        wifi().setWifiEnabled(enabled);
        // Marks the Wi-Fi network disconnected in both cases, so a radio just switched on is on
        // but not connected.
        setWifiNetwork(false);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
    }

    /** Wi-Fi connected to ssid, and the system's broadcast of it. */
    static void connectWifi(String ssid) {
        wifi().setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        // setWifiNetwork(true) runs while the extra is built, so ConnectivityManager already
        // reports the connection when the receivers read it.
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, setWifiNetwork(true)));
    }

    private static NetworkInfo setWifiNetwork(boolean connected) {
        // After the type come subtype 0, available true, and connected as asked.
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        return network;
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String notificationText() {
        if (shadowOf(notifications()).getAllNotifications().isEmpty()) {
            return null;
        }
        // Only the first notification is read; one with no content text comes back as the string
        // null.
        return String.valueOf(shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText());
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }
}
