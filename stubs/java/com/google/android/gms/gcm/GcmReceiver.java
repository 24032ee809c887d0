// Stand-in for com.google.android.gms.gcm.GcmReceiver of the Google Cloud Messaging client
// (play-services-gcm), which can't be had here. There is no push service: on a push broadcast it
// starts the app's own service that answers the push's action, handing on the push's extras.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        ResolveInfo answer = context.getPackageManager().resolveService(service, 0);
        if (answer != null) {
            service.setClassName(context, answer.serviceInfo.name).putExtras(intent);
            context.startService(service);
        }
    }
}
