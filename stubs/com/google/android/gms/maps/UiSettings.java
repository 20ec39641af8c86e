// Stand-in for Google Play services maps (not available here): the map's UI settings, only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean a;
    private boolean b;
    private boolean c;
    private boolean d;

    UiSettings() {
    }

    public void a(boolean enabled) {
        a = enabled;
    }

    public void b(boolean enabled) {
        b = enabled;
    }

    public void c(boolean enabled) {
        c = enabled;
    }

    public void d(boolean enabled) {
        d = enabled;
    }
}
