// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services, which
// can't be had here. The only result this build gives is "Play services are missing".
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public ConnectionResult() {
    }

    /** Missing Play services can't be installed here, so no result has a resolution. */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }
}
