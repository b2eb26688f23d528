/*
 * Drives the app's cell and Wi-Fi handling with the service running. It covers remembering cells
 * where Wi-Fi was connected and turning Wi-Fi back on there in available mode. It also covers
 * turning off a Wi-Fi left unconnected for two minutes, and notifications that lead back to the
 * home screen.
 */
package com.zennora.onoffwifi;

import static com.zennora.onoffwifi.AndroidPart.advanceMinutes;
import static com.zennora.onoffwifi.AndroidPart.app;
import static com.zennora.onoffwifi.AndroidPart.connectWifi;
import static com.zennora.onoffwifi.AndroidPart.idle;
import static com.zennora.onoffwifi.AndroidPart.moveToCell;
import static com.zennora.onoffwifi.AndroidPart.notificationText;
import static com.zennora.onoffwifi.AndroidPart.notifications;
import static com.zennora.onoffwifi.AndroidPart.openHome;
import static com.zennora.onoffwifi.AndroidPart.runStartedService;
import static com.zennora.onoffwifi.AndroidPart.setNetworkOperator;
import static com.zennora.onoffwifi.AndroidPart.switchWifi;
import static com.zennora.onoffwifi.AndroidPart.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aba.giang.lib.SettingHelper;

import android.app.PendingIntent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventWifiManagerTest {
    private HomeActivity home;

    /** The phone is in a cell of an operator, the app is open and its service runs. */
    @Before
    public void openAppInACell() {
        // Operator and cell are set before the screen opens, so the service already sees them when
        // it starts.
        setNetworkOperator("45201");
        moveToCell(1, 1);
        home = openHome();
        runStartedService();
    }

    @Test
    public void availableModeTurnsWifiOnInACellWhereItWasConnected() {
        CheckBox available = home.findViewById(R.id.available);
        ((CheckBox) home.findViewById(R.id.schedule)).setChecked(true);
        available.setChecked(true);
        idle();
        // Checking available clears schedule, because the modes exclude each other.
        assertFalse(((CheckBox) home.findViewById(R.id.schedule)).isChecked());
        SettingHelper.getInstance().init(app());
        assertTrue(SettingHelper.getInstance().isEnableAvailable());

        moveToCell(12, 345);
        connectWifi("Home");
        switchWifi(false);
        moveToCell(99, 1);
        // Switched off by the user and in another cell, Wi-Fi stays off.
        assertFalse(wifi().isWifiEnabled());
        moveToCell(12, 345);
        // Back in the remembered cell, the app turns Wi-Fi on and says so in a notification.
        assertTrue(wifi().isWifiEnabled());
        assertEquals("OnOffWifi turn on wifi", notificationText());

        available.setChecked(false);
        idle();
        switchWifi(false);
        moveToCell(99, 1);
        moveToCell(12, 345);
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void tappingTheNotificationOpensHome() throws Exception {
        switchWifi(true);
        advanceMinutes(2);
        // The only notification here is the turn-off one posted after two minutes; its
        // contentIntent is sent as a tap would send it.
        PendingIntent tap = shadowOf(notifications()).getAllNotifications().get(0).contentIntent;

        tap.send();

        assertEquals(HomeActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unconnectedWifiIsTurnedOffTwoMinutesLaterEveryTime() {
        switchWifi(true);
        // The turn-off lands at two minutes: one minute in, Wi-Fi is still on.
        advanceMinutes(1);
        assertTrue(wifi().isWifiEnabled());
        advanceMinutes(1);
        assertFalse(wifi().isWifiEnabled());
        assertEquals("OnOffWifi turn off wifi", notificationText());

        // Switching on again must arm a new two-minute turn-off, not rely on the one already
        // spent.
        switchWifi(true);
        advanceMinutes(2);
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void wifiConnectedWithinTwoMinutesStaysOn() {
        switchWifi(true);
        connectWifi("Home");
        advanceMinutes(2);
        assertTrue(wifi().isWifiEnabled());
        // Connecting before the delay ends means no turn-off and no notification.
        assertNull(notificationText());
    }

    @Test
    public void noNetworkOperatorTurnsAnUnconnectedWifiOff() {
        setNetworkOperator("");
        connectWifi("Home");
        moveToCell(12, 345);
        // With no operator, a connected Wi-Fi stays on even after a cell change.
        assertTrue(wifi().isWifiEnabled());

        switchWifi(true);
        // An unconnected Wi-Fi, though, is turned off at once, before any minutes pass.
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void cellsWhoseNumbersJoinAlikeAreNotConfused() {
        moveToCell(12, 345);
        connectWifi("Home");
        switchWifi(false);

        // cid 12 with lac 345 and cid 123 with lac 45 both join to 12345, yet they must count as
        // different cells, so Wi-Fi stays off.
        moveToCell(123, 45);

        assertFalse(wifi().isWifiEnabled());
    }
}
