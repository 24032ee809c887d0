/*
 * Launches the app as the launcher would and waits for the city dialog. It then prints the home
 * screen's texts, and the texts of any dialog fragment showing over it, and saves a screenshot
 * named home. The one assertion is that the home screen's texts include AISLES, so the run passes
 * even with the city dialog still open over the aisles.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app as the launcher does, against the shop server's replacement,
 * prints what the home screen shows and writes target/screenshots/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends ShopTestBase {

    @Test
    public void start() throws Exception {
        TorsaTixActivity home = launchApp();
        // Either check ends the wait: a fragment found under the CityChangeDialog tag, or any
        // dialog fragment that already holds a dialog.
        waitUntil("the city dialog", () -> home.getFragmentManager().findFragmentByTag("CityChangeDialog") != null
                || cityDialog(home) != null);
        settle(1000);
        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen: " + texts(screen));
        Dialog dialog = cityDialog(home);
        if (dialog != null) {
            System.out.println("Over it, the city dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("Screenshot: " + screenshot(screen, "home"));
        // The text is read again after the screenshot rather than reused from the printed line, so
        // it reflects the screen as last settled.
        assertTrue(texts(screen).contains("AISLES"));
    }

    /**
     * Returns the dialog of the first dialog fragment in the manager's list that has one, or null.
     * The tag is not checked, so any showing dialog fragment counts as the city dialog.
     */
    private static Dialog cityDialog(TorsaTixActivity home) {
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }
}
