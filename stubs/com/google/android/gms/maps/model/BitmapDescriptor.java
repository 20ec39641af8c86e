// Stand-in for Google Play services maps (not available here): a marker icon, a coloured dot of this hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
