// Stand-in for Google Play services location (not available here): the location services entry points.
package com.google.android.gms.location;

public final class g {

    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a();
    public static final d b = new d();

    private g() {
    }
}
