// Stand-in for Google Play services maps (not available here): a latitude/longitude pair.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        // Kept on the globe: latitude clamped to [-90, 90], longitude wrapped into [-180, 180).
        a = Math.max(-90.0, Math.min(90.0, latitude));
        b = longitude >= -180.0 && longitude < 180.0
                ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
