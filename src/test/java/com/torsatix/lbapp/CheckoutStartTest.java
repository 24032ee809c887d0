/*
 * Checks where the cart's checkout button leads for four kinds of user. A user with a complete
 * profile goes to AddressSelection, and a bill under the minimum gets a "Cart empty" toast with no
 * screen started. A user without gender and birth date goes to EditPersonalDetails first, then to
 * AddressSelection once saved, and a guest is shown the login fragment. Each test starts from
 * shopAs, which stores the city, logs in through the server when an email is given and adds one
 * pack of the product.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout from the cart. */
public class CheckoutStartTest extends CheckoutSteps {

    @Test
    public void completeProfileGoesToAddressSelection() throws Exception {
        TorsaTixActivity home = shopAs(newUser("start", 11), PASSWORD, 9, 92);
        tapCheckout(home);
        assertEquals(AddressSelection.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void billBelowTheMinimumIsRefused() throws Exception {
        // Product 11 with pack 111 makes a bill under the minimum, while product 9 with pack 92,
        // used in the other tests, passes.
        TorsaTixActivity home = shopAs(newUser("small", 11), PASSWORD, 11, 111);
        tapCheckout(home);
        waitUntil("the refusal", () -> "Cart empty".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so checkout stopped at the cart.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Kiran's profile (no gender or birth date) is completed here; no other test uses Kiran. */
    @Test
    public void incompleteProfileIsCompletedFirst() throws Exception {
        TorsaTixActivity home = shopAs("kiran@example.com", "kiran1234", 9, 92);
        // Checkout is tapped as soon as it shows, before the sync that opening the cart starts has
        // ended; that sync's end must not go on to the profile a second time.
        tap(home.findViewById(R.id.imgCart));
        // The button is waited for until it is on screen and then clicked at once, without the 500
        // ms settle that the shared openCart adds.
        waitUntil("the checkout button", () -> home.findViewById(R.id.imgCheckout) != null && home.findViewById(R.id.imgCheckout).isShown());
        home.findViewById(R.id.imgCheckout).performClick();
        Intent next = nextStarted(home);
        assertEquals(EditPersonalDetails.class.getName(), next.getComponent().getClassName());
        EditPersonalDetails details = (EditPersonalDetails) startActivity(next);
        // The form is edited only after the stored profile has filled it, shown by a non-empty
        // first name.
        waitUntil("the stored profile", () -> details.<TextView>findViewById(R.id.editFirstName).getText().length() > 0);
        details.findViewById(R.id.radioMale).performClick();
        details.findViewById(R.id.editDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so this sets 20 June 1985.
        picker.updateDate(1985, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        details.findViewById(R.id.imageView1).performClick();
        assertEquals(AddressSelection.class.getName(), nextStarted(details).getComponent().getClassName());
    }

    @Test
    public void guestIsAskedToLogIn() throws Exception {
        TorsaTixActivity home = shopAs(null, null, 9, 92);
        tapCheckout(home);
        waitUntil("the login", () -> home.getFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()) != null);
        // The guest gets the login fragment over the same activity instead of a new screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
