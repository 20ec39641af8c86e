// Stand-in for the Google Mobile Ads SDK (no ad network here): the native ad view, which never gets an ad and stays gone.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class j extends View {

    private d_2 adSize;
    private String adUnitId;
    private AdListener adListener;

    public j(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdSize(d_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void a(AdRequest request) {
    }

    public void c() {
        adListener = null;
    }
}
