/*
 * Checks the home screen's double-back exit. A first back press shows a toast and keeps the
 * screen. A press after more than two seconds only repeats the toast. A press right after that
 * finishes the activity.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Leaving the home screen takes two presses of back within two seconds.
 */
public class LeaveHomeTest extends ShopTestBase {

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        storeChosenCity();
        TorsaTixActivity home = launchApp();
        pressBack(home);
        assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        settle(2100); // the app times the presses by the wall clock
        ShadowToast.reset();
        pressBack(home);
        assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        pressBack(home);
        assertTrue(home.isFinishing());
    }

    /**
     * Sends a whole key press, down then up, and pauses so the toast or the finish takes effect
     * before the checks.
     */
    private static void pressBack(TorsaTixActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(100);
    }
}
