/*
 * Opens the home screen under Robolectric and checks what the user sees and can do. This covers
 * the stored defaults shown on open, and the power button stopping and starting the service and
 * saving that choice. It also covers the store links and the ads shown on start and on the first
 * back press.
 */
package com.zennora.onoffwifi;

import static com.zennora.onoffwifi.AndroidPart.app;
import static com.zennora.onoffwifi.AndroidPart.openHome;
import static com.zennora.onoffwifi.AndroidPart.runStartedService;
import static com.zennora.onoffwifi.AndroidPart.stopService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aba.giang.lib.SettingHelper;
import aba.giang.service.AutoWifiService;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import hit.widgets.HITApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static boolean checked(HomeActivity home, int id) {
        return ((CheckBox) home.findViewById(id)).isChecked();
    }

    @Test
    public void openShowsSavedStateStartsServiceAndShowsStartAd() {
        // Robolectric builds the application named in the manifest; this checks that it is HITApp.
        assertTrue(app() instanceof HITApp);
        HomeActivity home = openHome();

        // With nothing saved, the screen shows 07:00 on and 23:00 off with only available checked,
        // and the on-time text is disabled because schedule is unchecked.
        assertEquals("07:00", text(home, R.id.schedule_on_text));
        assertEquals("23:00", text(home, R.id.schedule_off_text));
        assertFalse(checked(home, R.id.schedule));
        assertFalse(checked(home, R.id.screen_on_off));
        assertTrue(checked(home, R.id.available));
        assertFalse(home.findViewById(R.id.schedule_on_text).isEnabled());
        // The service it started runs, so the button offers to disable.
        assertEquals("Disable", text(home, R.id.enable));
        assertEquals(View.VISIBLE, home.findViewById(R.id.adview).getVisibility());
        assertEquals(AutoWifiService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // interstitialStart is a private HomeActivity field read by reflection, so renaming it
        // breaks this test.
        InterstitialAd start = ReflectionHelpers.getField(home, "interstitialStart");
        assertFalse("the start ad was loaded and shown", start.isLoaded());
    }

    @Test
    public void powerButtonStopsAndStartsTheService() {
        HomeActivity home = openHome();
        ServiceController<AutoWifiService> service = runStartedService();

        home.findViewById(R.id.enable).performClick();
        // The text comes from Robolectric's record of the last toast shown.
        assertEquals("OnOffWifi off", ShadowToast.getTextOfLatestToast());
        // This fails unless the click made the app ask to stop its service.
        stopService(service);
        assertEquals("Enable", text(home, R.id.enable));
        // Reading after init checks what the click stored.
        SettingHelper.getInstance().init(app());
        assertFalse(SettingHelper.getInstance().isEnable());

        home.findViewById(R.id.enable).performClick();
        assertEquals("OnOffWifi on", ShadowToast.getTextOfLatestToast());
        // The second click must ask for the service again.
        assertNotNull(shadowOf(app()).getNextStartedService());
        assertEquals("Disable", text(home, R.id.enable));
        SettingHelper.getInstance().init(app());
        assertTrue(SettingHelper.getInstance().isEnable());
    }

    @Test
    public void disabledAppStartsNoServiceAndOffersToEnable() {
        // Saved before the screen opens, so onCreate sees the app as disabled.
        SettingHelper.getInstance().setEnable(false);
        // Robolectric reports the Wi-Fi network available; the label follows the service alone.
        HomeActivity home = openHome();
        // null means onCreate did not start the service.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals("Enable", text(home, R.id.enable));
    }

    @Test
    public void rateAndMoreOpenTheStore() {
        HomeActivity home = openHome();

        home.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market form is expected, the store-app URI that openStore tries first.
        assertEquals("market://details?id=com.zennora.onoffwifi", rate.getDataString());

        home.findViewById(R.id.more).performClick();
        // Only the prefix is checked, so the publisher name can change without touching this test.
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void firstBackShowsTheAdAndTheNextLeaves() {
        HomeActivity home = openHome();
        InterstitialAd back = ReflectionHelpers.getField(home, "interstitialBack");
        assertTrue(back.isLoaded());

        home.onBackPressed();
        // The first back shows the ad instead of finishing.
        assertFalse(home.isFinishing());
        assertFalse("the back ad was shown", back.isLoaded());

        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The second back finishes with the pair HomeActivity stored in exit_anim_in and
        // exit_anim_out, applied by HITActivity.finish.
        assertEquals(R.anim.in_from_top, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.out_to_bottom, shadowOf(home).getPendingTransitionExitAnimationResourceId());
    }
}
