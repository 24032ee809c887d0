/*
 * Follows a push from arrival to the screen it opens. The broadcast is sent and the main looper
 * idled, and the service intent that the receiver started is handed to NotificationService by
 * hand. The posted notification's text and tap intent are then checked, and that intent is
 * launched through the app to see which aisle it opens.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.torsatix.utility.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A push broadcast, as the push service sends it, reaches NotificationService through the manifest's
 * receiver; the service posts a notification whose tap opens the link through the app (SplashScreen's
 * link filter).
 */
public class PushNotificationTest extends ShopTestBase {

    @Test
    public void aPushedLinkOpensTheAisleItNames() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("mp_message", "New bargains are in").putExtra("url", "http://www.shop.example/featured"));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver's
        // started service shows up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), push.getComponent().getClassName());
        // Robolectric only records started services, so the intent service is built here and
        // handleIntent is called directly to post the notification.
        Robolectric.buildIntentService(NotificationService.class, push).handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New bargains are in", shadowOf(notification).getContentText().toString());

        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which is
        // resolved here as a tap would resolve it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ResolveInfo opener = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(SplashScreen.class.getName(), opener.activityInfo.name);
        TorsaTixActivity home = launchApp(tap);
        Intent[] aisle = new Intent[1];
        // The one-slot array lets the lambda hand out the intent it found, since a lambda can only
        // capture effectively final locals.
        waitUntil("the linked aisle", () -> (aisle[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(SubCatTabActivity.class.getName(), aisle[0].getComponent().getClassName());
        assertEquals("Bargains", aisle[0].getBundleExtra("bundle").getString("subCatName"));
    }
}
