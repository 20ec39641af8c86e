// Stand-in for Google Play services location (not available here): the fused location API, over LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class d {

    // One platform listener per enabled provider for each registered callback.
    private final Map<f, List<LocationListener>> listeners = new HashMap<>();

    d() {
    }

    public Location a(c client) {
        Location newest = null;
        try {
            for (String provider : client.locationManager.getProviders(true)) {
                Location location = client.locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    @SuppressWarnings("deprecation")
    public void a(c client, LocationRequest request, final f callback) {
        a(client, callback);
        List<LocationListener> registered = new ArrayList<>();
        for (String provider : client.locationManager.getProviders(true)) {
            // All four methods, as they are abstract before API 30.
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.a(location);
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
                client.locationManager.requestLocationUpdates(provider, request.interval, 0f, listener,
                        Looper.getMainLooper());
                registered.add(listener);
            } catch (SecurityException e) {
                // This provider needs a permission the app lacks; the others still report.
            }
        }
        listeners.put(callback, registered);
    }

    public void a(c client, f callback) {
        List<LocationListener> registered = listeners.remove(callback);
        if (registered != null) {
            for (LocationListener listener : registered) {
                client.locationManager.removeUpdates(listener);
            }
        }
    }
}
