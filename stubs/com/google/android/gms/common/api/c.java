// Stand-in for Google Play services common (not available here): the API client, holding the platform's LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.a_2;

import java.util.ArrayList;
import java.util.List;

public class c {

    public interface b {
        void a(Bundle connectionHint);

        void c(int cause);
    }

    public interface c_2 {
        void a(a_2 result);
    }

    public static final class a {
        private final c client;

        public a(Context context) {
            client = new c(context);
        }

        // Location is the only API here, so the token is not kept.
        public a a(com.google.android.gms.common.api.a api) {
            return this;
        }

        public a a(b callback) {
            client.callbacks.add(callback);
            return this;
        }

        public a a(c_2 listener) {
            client.failureListeners.add(listener);
            return this;
        }

        public c b() {
            return client;
        }
    }

    // Used by the location stand-in (com.google.android.gms.location.d); null without the service.
    public final LocationManager locationManager;

    private final List<b> callbacks = new ArrayList<>();
    private final List<c_2> failureListeners = new ArrayList<>();
    private boolean connected;

    private c(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void b() {
        if (connected) {
            return;
        }
        if (locationManager == null) {
            for (c_2 listener : new ArrayList<>(failureListeners)) {
                listener.a(new a_2(1));
            }
            return;
        }
        connected = true;
        for (b callback : new ArrayList<>(callbacks)) {
            callback.a(null);
        }
    }

    public void c() {
        connected = false;
    }

    public boolean d() {
        return connected;
    }

    public void a(b callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (connected) {
            callback.a(null);
        }
    }
}
