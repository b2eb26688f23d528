/*
 * Runs the app's service against simulated screen, power and cell events and checks what it does
 * to Wi-Fi. Screen mode follows the screen only while its box is checked. Once the power button
 * has stopped the service, no cell change switches Wi-Fi back on.
 */
package com.zennora.onoffwifi;

import static com.zennora.onoffwifi.AndroidPart.broadcast;
import static com.zennora.onoffwifi.AndroidPart.connectWifi;
import static com.zennora.onoffwifi.AndroidPart.idle;
import static com.zennora.onoffwifi.AndroidPart.moveToCell;
import static com.zennora.onoffwifi.AndroidPart.notificationText;
import static com.zennora.onoffwifi.AndroidPart.openHome;
import static com.zennora.onoffwifi.AndroidPart.runStartedService;
import static com.zennora.onoffwifi.AndroidPart.setNetworkOperator;
import static com.zennora.onoffwifi.AndroidPart.stopService;
import static com.zennora.onoffwifi.AndroidPart.switchWifi;
import static com.zennora.onoffwifi.AndroidPart.wifi;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aba.giang.lib.SettingHelper;
import aba.giang.service.AutoWifiService;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AutoWifiServiceTest {

    @Test
    public void screenModeSwitchesWifiWithTheScreenOnlyWhileChecked() {
        HomeActivity home = openHome();
        runStartedService();
        CheckBox screen = home.findViewById(R.id.screen_on_off);
        // Only one mode is on at a time, so the two boxes checked below must come out unchecked.
        screen.setChecked(true);
        idle();
        assertFalse(((CheckBox) home.findViewById(R.id.available)).isChecked());
        assertFalse(((CheckBox) home.findViewById(R.id.schedule)).isChecked());
        SettingHelper.getInstance().init(AndroidPart.app());
        assertTrue(SettingHelper.getInstance().isEnableScreenOnOff());

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(wifi().isWifiEnabled());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(wifi().isWifiEnabled());

        screen.setChecked(false);
        idle();
        // With the box cleared, the same broadcast must leave Wi-Fi as it was, on.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(wifi().isWifiEnabled());
    }

    @Test
    public void powerOffStopsTheCellListening() {
        // An operator is set first; the tests on cell handling show that with none, an unconnected
        // Wi-Fi is turned off at once.
        setNetworkOperator("45201");
        HomeActivity home = openHome();
        ServiceController<AutoWifiService> service = runStartedService();
        moveToCell(12, 345);
        // Connecting in cell 12/345 marks it as a place where Wi-Fi was used; the available-mode
        // test shows that coming back there turns Wi-Fi on.
        connectWifi("Home");

        home.findViewById(R.id.enable).performClick();
        stopService(service);
        switchWifi(false);
        moveToCell(99, 1);
        // Leaving and coming back would turn Wi-Fi on if the service still listened; here Wi-Fi
        // must stay off and no notification may appear.
        moveToCell(12, 345);

        assertFalse(wifi().isWifiEnabled());
        assertNull(notificationText());
    }
}
