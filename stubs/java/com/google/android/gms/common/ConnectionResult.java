// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services, which
// can't be had here. The only result this build gives is "Play services are missing".
package com.google.android.gms.common;

public class ConnectionResult {

    public ConnectionResult() {
    }
}
