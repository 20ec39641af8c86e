// Stand-in for Google Play services maps (not available here): the marker icon factory.
package com.google.android.gms.maps.model;

public final class b {

    private b() {
    }

    public static a_2 a(float hue) {
        return new a_2(hue);
    }
}
