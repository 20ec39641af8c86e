// Stand-in for Google Play services location (not available here): a location update request.
package com.google.android.gms.location;

public final class LocationRequest {

    int priority = 100;
    long interval = 60000L;
    long fastestInterval = 60000L;

    private LocationRequest() {
    }

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * No check here; Play services reject a negative interval.
     */
    public LocationRequest a(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest b(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }
}
