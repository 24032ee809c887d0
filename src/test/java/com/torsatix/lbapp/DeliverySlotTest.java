package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.time.LocalTime;

import org.junit.Test;

/** Job 10: the delivery slot. */
public class DeliverySlotTest extends CheckoutSteps {

    @Test
    public void chosenDayAndTimeGoToTheServer() throws Exception {
        String email = newUser("slot", 11);
        SERVER.setTimeOfDay(LocalTime.of(9, 0));
        try {
            DeliverySlotActivity screen = slotScreen(email, false);
            tapItem(screen.findViewById(R.id.dayListView), 3);
            settle(500);
            tapItem(screen.findViewById(R.id.timeListView), 3);
            assertTrue(screen.<TextView>findViewById(R.id.txtSelectedSlot).getText().toString().endsWith("10:00 AM-01:00 PM"));
            screen.findViewById(R.id.btnNext).performClick();
            Intent next = nextStarted(screen, 5000);
            assertEquals(CheckoutPaymentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Old Market; no bag; ; Late morning", SERVER.tempOrderOf(email));
        } finally {
            SERVER.setTimeOfDay(null);
        }
    }
}
