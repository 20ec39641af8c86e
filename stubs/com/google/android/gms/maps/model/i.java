// Stand-in for Google Play services maps (not available here): the marker options.
package com.google.android.gms.maps.model;

public final class i {

    LatLng position;
    boolean draggable;
    float hue; // 0 (red) unless an icon is given
    String title;
    String snippet;

    public i a(LatLng position) {
        this.position = position;
        return this;
    }

    public i a(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public i a(a_2 icon) {
        hue = icon.hue;
        return this;
    }

    public i a(String title) {
        this.title = title;
        return this;
    }

    public i b(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
