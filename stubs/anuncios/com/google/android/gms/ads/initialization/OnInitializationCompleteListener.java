// Stand-in for Google's mobile ads SDK (not served here): no network, no ad content.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
