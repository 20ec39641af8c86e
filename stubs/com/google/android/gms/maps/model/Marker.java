// Stand-in for Google Play services maps (not available here): a marker.
package com.google.android.gms.maps.model;

public final class Marker {

    // Read by the map stand-in (com.google.android.gms.maps.GoogleMap), which also moves dragged markers.
    public LatLng position;
    public final boolean draggable;
    public final float hue;
    private String title;
    private String snippet;
    private boolean infoShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        draggable = options.draggable;
        hue = options.hue;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng a() {
        return position;
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(String snippet) {
        this.snippet = snippet;
    }

    // The info window is not drawn; only its state is kept.
    public void b() {
        infoShown = true;
    }

    public boolean c() {
        return infoShown;
    }
}
