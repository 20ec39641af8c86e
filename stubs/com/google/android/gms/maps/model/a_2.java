// Stand-in for Google Play services maps (not available here): a marker icon, a coloured dot of this hue.
package com.google.android.gms.maps.model;

public final class a_2 {

    final float hue;

    a_2(float hue) {
        this.hue = hue;
    }
}
