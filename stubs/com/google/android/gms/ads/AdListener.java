// Stand-in for the Google Mobile Ads SDK (no ad network here): ad callbacks, closed and loaded; never fired.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
