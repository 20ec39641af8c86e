// Stand-in for Google Play services common (not available here): the API client, holding the platform's LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        // Location is the only API here, so the token is not kept.
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            client.callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failureListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    // Used by the location stand-in (com.google.android.gms.location.FusedLocationProviderApi); null without the service.
    public final LocationManager locationManager;

    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failureListeners = new ArrayList<>();
    private boolean connected;

    private GoogleApiClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Callbacks fire synchronously inside connect, unlike Play services, where connecting finishes
     * asynchronously and callbacks arrive later.
     */
    public void connect() {
        if (connected) {
            return;
        }
        if (locationManager == null) {
            for (OnConnectionFailedListener listener : new ArrayList<>(failureListeners)) {
                listener.onConnectionFailed(new ConnectionResult(1));
            }
            return;
        }
        connected = true;
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (connected) {
            callback.onConnected(null);
        }
    }
}
