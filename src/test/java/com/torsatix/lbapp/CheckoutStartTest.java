package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

/** Job 8: checkout from the cart. */
public class CheckoutStartTest extends CheckoutSteps {

    @Test
    public void completeProfileGoesToAddressSelection() throws Exception {
        TorsaTixActivity home = shopAs(newUser("start", 11), PASSWORD, new int[] { 9, 92, 1 });
        Intent next = tapCheckout(home);
        assertNotNull("checkout went nowhere: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), next);
        assertEquals(AddressSelection.class.getName(), next.getComponent().getClassName());
    }
}
