// Stand-in for Google Play services maps (not available here): a camera update.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class a_2 {

    final CameraPosition position;

    a_2(CameraPosition position) {
        this.position = position;
    }
}
