package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: checkout from the cart. */
public class CheckoutStartTest extends CheckoutSteps {

    @Test
    public void completeProfileGoesToAddressSelection() throws Exception {
        TorsaTixActivity home = shopAs(newUser("start", 11), PASSWORD, 9, 92);
        Intent next = tapCheckout(home);
        assertNotNull("checkout went nowhere: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(AddressSelection.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void billBelowTheMinimumIsRefused() throws Exception {
        TorsaTixActivity home = shopAs(newUser("small", 11), PASSWORD, 11, 111);
        assertNull(tapCheckout(home));
        assertEquals("Cart empty", ShadowToast.getTextOfLatestToast());
    }

    /** Kiran's profile (no gender or birth date) is completed here; no other test uses Kiran. */
    @Test
    public void incompleteProfileIsCompletedFirst() throws Exception {
        TorsaTixActivity home = shopAs("kiran@example.com", "kiran1234", 9, 92);
        Intent next = tapCheckout(home);
        assertEquals(EditPersonalDetails.class.getName(), next.getComponent().getClassName());
        EditPersonalDetails details = (EditPersonalDetails) startActivity(next);
        waitUntil("the stored profile", () -> details.<TextView>findViewById(R.id.editFirstName).getText().length() > 0);
        details.findViewById(R.id.radioMale).performClick();
        details.findViewById(R.id.editDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        details.findViewById(R.id.imageView1).performClick();
        Intent address = nextStarted(details, 5000);
        assertNotNull(ShadowToast.getTextOfLatestToast(), address);
        assertEquals(AddressSelection.class.getName(), address.getComponent().getClassName());
    }

    @Test
    public void guestIsAskedToLogIn() throws Exception {
        TorsaTixActivity home = shopAs(null, null, 9, 92);
        assertNull(tapCheckout(home));
        assertNotNull(home.getFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()));
    }
}
