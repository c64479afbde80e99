// Stand-in for Google Play services: the sign-in client. connect() reports on the main thread:
// onConnected while the user has chosen a device account for the app (Plus.chosenPerson), else
// onConnectionFailed with SIGN_IN_REQUIRED, whose resolution is the account choice.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * No code in this stub calls this; the real client does when its connection to Play
         * services is lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (Plus.chosenPerson() != null) {
                    connected = true;
                    for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
                        c.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
                    for (OnConnectionFailedListener l : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        /**
         * The context is ignored in this stub.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** APIs and scopes are named by strings here; every one is granted. */
        public Builder addApi(String api) {
            return this;
        }

        /**
         * The scope is ignored; the real builder adds it to what sign-in requests.
         */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
