// Stand-in for Google Play services location (not available here): the fused location API, over LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {

    // One platform listener per enabled provider for each registered callback.
    private final Map<LocationListener, List<android.location.LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location newest = null;
        try {
            for (String provider : client.locationManager.getProviders(true)) {
                Location location = client.locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            // A missing permission gives null here, unlike Play services, which throw
            // SecurityException.
            return null;
        }
        return newest;
    }

    @SuppressWarnings("deprecation")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener callback) {
        removeLocationUpdates(client, callback);
        List<android.location.LocationListener> registered = new ArrayList<>();
        for (String provider : client.locationManager.getProviders(true)) {
            // All four methods, as they are abstract before API 30.
            android.location.LocationListener listener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                // Only the interval is passed on; priority and fastest interval are ignored here,
                // whereas Play services use them to choose sources and throttle updates.
                client.locationManager.requestLocationUpdates(provider, request.interval, 0f, listener,
                        Looper.getMainLooper());
                registered.add(listener);
            } catch (SecurityException e) {
                // This provider needs a permission the app lacks; the others still report.
            }
        }
        listeners.put(callback, registered);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener callback) {
        List<android.location.LocationListener> registered = listeners.remove(callback);
        if (registered != null) {
            for (android.location.LocationListener listener : registered) {
                client.locationManager.removeUpdates(listener);
            }
        }
    }
}
