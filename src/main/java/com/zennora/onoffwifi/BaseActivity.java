/*
 * Shared base for the app's screens. onGetView looks up the banner ad view and the rate and more
 * buttons, and sends clicks on both buttons to one listener. onSetUpView then loads a banner into
 * the ad view found there. HomeActivity calls super in both hooks, so these fields are set before
 * it uses them.
 */
package com.zennora.onoffwifi;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdView;

import hit.widgets.AdHelper;
import hit.widgets.HITActivity;

public abstract class BaseActivity extends HITActivity {
    protected AdView adview;
    protected View rate;
    protected View more;
    @Override
    public void onGetView() {
        adview = (AdView) findView(R.id.adview);
        rate = findView(R.id.rate);
        more = findView(R.id.more);
        rate.setOnClickListener(onActionClick);
        more.setOnClickListener(onActionClick);
    }

    private final View.OnClickListener onActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more:
                    moreApp();
                    break;
                case R.id.rate:
                    // Passes this app's own package name, so the rate button opens the store page
                    // of the app itself.
                    viewGooglePlay(getPackageName());
                    break;
            }
        }
    };

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        AdHelper.getInstance().loadAdBanner(adview);
    }
}
