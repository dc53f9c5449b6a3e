/*
 * Stand-in for Play services' GoogleApiClient (play-services-base, kept off the class path): a
 * plain sign-in service that lets the project's code run. connect() always succeeds at once and
 * calls onConnected on the registered callbacks.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;

    GoogleApiClient() {
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.add(callback);
    }

    /**
     * Kept for the caller's sake: connecting never fails here.
     */
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    /**
     * Calls onConnected at once on the calling thread with a null hint, while the real client
     * connects in the background and reports later, possibly through the failed listener.
     */
    public void connect() {
        if (connected) {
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

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        /**
         * The builder ignores the context, APIs, scopes and popup gravity; build always gives a
         * new, unconnected client.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setGravityForPopups(int gravity) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
