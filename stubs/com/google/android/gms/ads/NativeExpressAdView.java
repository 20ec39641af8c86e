// Stand-in for the Google Mobile Ads SDK (no ad network here): the native ad view, which never gets an ad and stays gone.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Does nothing, unlike the SDK, which fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
        adListener = null;
    }
}
