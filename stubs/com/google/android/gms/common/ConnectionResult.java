// Stand-in for Google Play services common (not available here): a connection result.
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int code;

    public ConnectionResult(int code) {
        this.code = code;
    }
}
