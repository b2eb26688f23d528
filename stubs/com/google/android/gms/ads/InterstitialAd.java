// Stand-in for the ad service's full-screen ad: the ad service is not rebuilt here. It is a blank
// ad that counts as loaded as soon as it is asked to load, tells its listener so on the main
// thread, and shows nothing; showing uses it up, as a real one is.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * isLoaded is true as soon as loadAd returns, before the posted onAdLoaded runs, whereas the ad
 * SDK reports loaded only once a fetched ad arrives.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
