// Stand-in for the Google Mobile Ads SDK (no ad network here): ad callbacks, a() closed and b() loaded; never fired.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }
}
