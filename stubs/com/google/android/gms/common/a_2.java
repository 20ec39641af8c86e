// Stand-in for Google Play services common (not available here): a connection result.
package com.google.android.gms.common;

public final class a_2 {

    private final int code;

    public a_2(int code) {
        this.code = code;
    }
}
