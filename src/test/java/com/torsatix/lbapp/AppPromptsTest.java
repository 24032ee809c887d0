/*
 * Checks how the home screen reacts to what the app-version check returns: a forced update, a
 * recommended update, a server-ordered logout and a forced city change. SERVER.setAppVersions
 * takes the latest version first and the minimum second, and setAppPrompt names an action the
 * server asks for. Each test changes the server in a try block and puts it back in finally, so
 * later launches see the default catalogue again.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app-version check (CHECK_APP_VERSION_URL) makes the home screen do. The app's
 * version code is 1 (the manifest); the catalogue's latest and minimum versions are both 1.
 */
public class AppPromptsTest extends ShopTestBase {

    @Before
    public void cityChosenBefore() {
        // Runs before each test, so each launch starts with a city already stored rather than a
        // chooseCity step.
        storeChosenCity();
    }

    @Test
    public void anAppBelowTheMinimumVersionCanOnlyGoToTheStore() {
        // A minimum of 2 is above the app's version 1, so the app is no longer supported.
        SERVER.setAppVersions(2, 2);
        try {
            TorsaTixActivity home = launchApp();
            AlertDialog prompt = waitForDialog(AlertDialog.class);
            assertTrue(shadowOf(prompt).getMessage().toString().contains("no longer supported"));
            // The prompt cannot be dismissed, so the only way on is the store button.
            assertFalse(shadowOf(prompt).isCancelable());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(100);
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.torsatix.lbapp", store.getDataString());
            // Opening the store also finishes the home screen.
            assertTrue(home.isFinishing());
        } finally {
            SERVER.setAppVersions(1, 1);
        }
    }

    @Test
    public void aNewerVersionIsRecommendedOnceInItsInterval() {
        // Latest 2 with minimum 1: the app still runs but a newer version is offered.
        SERVER.setAppVersions(2, 1);
        try {
            launchApp();
            Dialog prompt = waitForDialog(Dialog.class);
            String message = ((TextView) prompt.findViewById(R.id.tv_msg)).getText().toString();
            assertEquals("A new version of the app is available.\n\u2022 Faster checkout\n"
                    + "\u2022 Grocery lists you can share between devices", message);
            prompt.dismiss();

            // A second launch within the prompt's interval must not show it again.
            TorsaTixActivity again = launchApp();
            waitUntil("the aisles", () -> texts(again.findViewById(R.id.lstCategories)).contains("Staples"));
            // After the aisles load and a further pause, the latest dialog is still the first
            // prompt, so no new one appeared.
            settle(1000);
            assertSame(prompt, ShadowDialog.getLatestDialog());
        } finally {
            SERVER.setAppVersions(1, 1);
        }
    }

    @Test
    public void theServerCanLogTheUserOut() {
        TorsaTixActivity first = launchApp();
        // The user logs in first so the server's LOGOUT prompt has a session to end.
        loginAs(first, "asha@example.com", "asha1234");
        SERVER.setAppPrompt("LOGOUT");
        try {
            TorsaTixActivity home = launchApp();
            waitUntil("the logout", () -> "Logged out successfully.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new SessionManager(home).isLoggedIn());
            // The logout also clears the stored city name.
            assertEquals("", home.getSharedPreferences("CityPref", Context.MODE_PRIVATE).getString("city_name", ""));
            waitUntil("the city dialog", () -> cityDialog(home) != null);
            // The from_screen argument tells the city dialog it was opened after a logout.
            assertEquals("SelectCityAfterLogout", cityDialog(home).getArguments().getString("from_screen"));
        } finally {
            SERVER.setAppPrompt(null);
        }
    }

    @Test
    public void theServerCanMakeTheUserChooseTheCityAgain() {
        SERVER.setAppPrompt("FORCEDCITYCHANGE");
        try {
            TorsaTixActivity home = launchApp();
            waitUntil("the city dialog", () -> cityDialog(home) != null);
            CityChangeDialog dialog = cityDialog(home);
            assertEquals("SelectCityForced", dialog.getArguments().getString("from_screen"));
            waitUntil("the dialog window", () -> dialog.getDialog() != null);
            // The forced city choice cannot be cancelled.
            assertFalse(shadowOf(dialog.getDialog()).isCancelable());
        } finally {
            SERVER.setAppPrompt(null);
        }
    }

    private static CityChangeDialog cityDialog(TorsaTixActivity home) {
        return (CityChangeDialog) home.getFragmentManager().findFragmentByTag("CityChangeDialog");
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        // A one-element array lets the lambda keep the dialog it found; waiting ends only when the
        // latest dialog is of the asked type.
        Dialog[] dialog = new Dialog[1];
        waitUntil("a " + type.getSimpleName(), () -> type.isInstance(dialog[0] = ShadowDialog.getLatestDialog()));
        return type.cast(dialog[0]);
    }
}
