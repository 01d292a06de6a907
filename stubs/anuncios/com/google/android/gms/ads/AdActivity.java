// Stand-in for Google's mobile ads SDK (not served here): no network, no ad content.
package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** The blank full-screen activity of an interstitial; closing it dismisses the ad. */
public class AdActivity extends Activity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterstitialAd.cerrado();
    }
}
