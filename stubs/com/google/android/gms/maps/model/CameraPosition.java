// Stand-in for Google Play services maps (not available here): a camera target and zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    // Read by the map stand-in (com.google.android.gms.maps.GoogleMap).
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;

        public Builder a(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition a() {
            return new CameraPosition(target, zoom);
        }
    }
}
