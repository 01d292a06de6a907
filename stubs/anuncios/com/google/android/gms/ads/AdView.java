// Stand-in for Google's mobile ads SDK (not served here): no network, no ad content.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner slot of the ad's size. */
public class AdView extends View {
    private AdSize adSize = new AdSize(0, 0);

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String id) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int anchoSpec, int altoSpec) {
        float densidad = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.ancho * densidad), (int) (adSize.alto * densidad));
    }
}
