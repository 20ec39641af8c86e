/*
 * Robolectric shadow of LocationManager that records test-provider calls instead of acting on
 * them. It notes provider names that are added or removed, keeps every location pushed, and throws
 * SecurityException from addTestProvider while refuse is set. The fields are static, so they keep
 * their contents across tests; nothing in this class resets them.
 */
package com.miderel.fakegpslite;

import android.location.Location;
import android.location.LocationManager;

import java.util.*;
import java.util.concurrent.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowTestProviders extends ShadowLocationManager {
    static final Set<String> added = ConcurrentHashMap.newKeySet();
    static final List<Location> pushed = new CopyOnWriteArrayList<>();
    static boolean refuse;

    @Implementation
    protected void addTestProvider(String provider, android.location.provider.ProviderProperties p) {
        if (refuse) throw new SecurityException();
        added.add(provider);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
        added.remove(provider);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        pushed.add(location);
    }
}
