// Stand-in for Google's mobile ads SDK (not served here): no network, no ad content.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Every load succeeds; show() opens AdActivity, and closing it dismisses the ad. An ad shows once:
 * showing it again fails.
 */
public class InterstitialAd {
    private static InterstitialAd mostrado;
    private FullScreenContentCallback callback;
    private boolean usado;

    public static void load(Context context, String id, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (usado) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError());
            }
            return;
        }
        usado = true;
        mostrado = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }

    /** Called by AdActivity when it closes. */
    public static void cerrado() {
        InterstitialAd anuncio = mostrado;
        mostrado = null;
        if (anuncio != null && anuncio.callback != null) {
            anuncio.callback.onAdDismissedFullScreenContent();
        }
    }
}
