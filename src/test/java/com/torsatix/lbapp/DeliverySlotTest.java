/*
 * Checks the delivery slot picker in Old Market with the server clock at 09:00. A day and a time
 * chosen in the lists reach the server's temp order under the slot's name. If the preselected slot
 * has closed by the time Next is tapped, the server keeps "no slot", and paying on delivery is
 * then refused with a toast and no next screen.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.time.LocalTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The delivery slot. */
public class DeliverySlotTest extends CheckoutSteps {

    @Test
    public void chosenDayAndTimeGoToTheServer() throws Exception {
        String email = newUser("slot", 11);
        SERVER.setTimeOfDay(LocalTime.of(9, 0));
        DeliverySlotActivity screen = slotScreen(email, false);
        // The short settle after the day tap lets the time list fill for that day before its
        // fourth entry is tapped.
        tapItem(screen.findViewById(R.id.dayListView), 3);
        settle(500);
        tapItem(screen.findViewById(R.id.timeListView), 3);
        assertTrue(screen.<TextView>findViewById(R.id.txtSelectedSlot).getText().toString().endsWith("10:00 AM-01:00 PM"));
        screen.findViewById(R.id.btnNext).performClick();
        Intent next = nextStarted(screen);
        assertEquals(CheckoutPaymentActivity.class.getName(), next.getComponent().getClassName());
        // The 10:00 AM-01:00 PM slot is saved under the name "Late morning".
        assertEquals("Old Market; no bag; ; Late morning", SERVER.tempOrderOf(email));
    }

    @Test
    public void orderWithoutASlotIsRefused() throws Exception {
        String email = newUser("noslot", 11);
        SERVER.setTimeOfDay(LocalTime.of(9, 0));
        DeliverySlotActivity screen = slotScreen(email, false);
        // At 09:00 the picker preselects the 01:00 PM-04:00 PM slot on its own.
        assertTrue(screen.<TextView>findViewById(R.id.txtSelectedSlot).getText().toString().endsWith("01:00 PM-04:00 PM"));
        // The chosen slot closes before Next: the server keeps no slot
        SERVER.setTimeOfDay(LocalTime.of(12, 0));
        screen.findViewById(R.id.btnNext).performClick();
        CheckoutPaymentActivity payment = (CheckoutPaymentActivity) startActivity(nextStarted(screen));
        assertEquals("Old Market; no bag; ; no slot", SERVER.tempOrderOf(email));
        // The reward button shows only once the payment screen has loaded its charges, so paying
        // before that would test nothing.
        waitUntil("the charges", () -> payment.findViewById(R.id.submitReward).isShown());
        payOnDelivery(payment);
        waitUntil("the refusal", () -> "Please choose a delivery slot".equals(ShadowToast.getTextOfLatestToast()));
        // Because of the refusal, the payment screen starts no further activity.
        assertNull(shadowOf(payment).getNextStartedActivity());
    }
}
