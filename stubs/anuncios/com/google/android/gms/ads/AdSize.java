// Stand-in for Google's mobile ads SDK (not served here): no network, no ad content.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's size in dp. */
public class AdSize {
    final int ancho, alto;

    AdSize(int ancho, int alto) {
        this.ancho = ancho;
        this.alto = alto;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int ancho) {
        return new AdSize(ancho, 50);
    }
}
