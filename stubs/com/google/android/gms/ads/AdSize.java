// Stand-in for the Google Mobile Ads SDK (no ad network here): the size of a native ad, in dp.
package com.google.android.gms.ads;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
