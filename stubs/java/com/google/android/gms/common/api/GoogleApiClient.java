// Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services, which
// can't be had here. Google sign-in is not available: a client never connects, and connect()
// reports onConnectionFailed on the main thread, as the real client answers asynchronously.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final OnConnectionFailedListener mFailedListener;

    private final Runnable mReportFailure = new Runnable() {
        @Override
        public void run() {
            mFailedListener.onConnectionFailed(new ConnectionResult());
        }
    };

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(OnConnectionFailedListener failedListener) {
        mFailedListener = failedListener;
    }

    public void connect() {
        mHandler.post(mReportFailure);
    }

    /** Connecting lasts until the failure is reported. */
    public boolean isConnecting() {
        return mHandler.hasCallbacks(mReportFailure);
    }

    public boolean isConnected() {
        return false;
    }

    /** Drops a failure report that has not been delivered yet. */
    public void disconnect() {
        mHandler.removeCallbacks(mReportFailure);
    }

    /** Connection callbacks, APIs and scopes are accepted; none is ever used, as no client connects. */
    public static class Builder {

        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mFailedListener);
        }
    }
}
