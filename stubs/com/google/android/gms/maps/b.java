// Stand-in for Google Play services maps (not available here): the camera update factory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class b {

    private b() {
    }

    public static a_2 a(CameraPosition position) {
        return new a_2(position);
    }
}
