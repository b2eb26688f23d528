/*
 * Hands out one shared instance, created on the first request. Each load builds a fresh, empty ad
 * request. An interstitial is returned to the caller, who either shows it later or lets
 * loadAdFullAndShow show it from its load callback.
 */
package hit.widgets;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner and the full-screen (interstitial) ads.
 */
public class AdHelper {
    private static AdHelper instance;

    /**
     * synchronized, so two threads asking at the same first moment cannot each create an instance.
     */
    public synchronized static AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    private AdHelper() {
    }

    public void loadAdBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Starts loading an interstitial and returns it; the caller shows it once isLoaded().
     */
    public InterstitialAd loadAdFull(Activity activity, String unitId) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    /**
     * Like loadAdFull, and shows the ad as soon as it has loaded.
     */
    public InterstitialAd loadAdFullAndShow(Activity activity, String unitId) {
        final InterstitialAd interstitialAd = loadAdFull(activity, unitId);
        // The listener calls show() only from onAdLoaded, so nothing appears if the load never
        // completes.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        return interstitialAd;
    }
}
