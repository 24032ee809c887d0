/*
 * Drives the deliver-now screen through checkout, with the shared SERVER's time of day set in each
 * test so that the screen's answer is predictable. deliverNowScreen writes the two preference
 * files that make Green Park a deliver-now-only area, walks from the address screen to the
 * deliver-now screen and waits for its message to appear. The tests then tap Next or More options,
 * or read the closed message. They check which screen starts next and the temp order string the
 * server kept, whose last field is the slot.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.time.LocalTime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Deliver-now, and its "more options" to the slot picker. */
public class DeliverNowTest extends CheckoutSteps {

    @Test
    public void orderIsDeliveredNow() throws Exception {
        // At 20:00 the clock is inside the 08:00–21:00 window that the night test quotes, so
        // deliver-now is offered.
        SERVER.setTimeOfDay(LocalTime.of(20, 0));
        String email = newUser("now", 13);
        SuperExpressDeliveryActivity screen = deliverNowScreen(email);
        // The 90 minutes here is the super_express_deliver_time that deliverNowScreen stores.
        assertTrue(text(screen, R.id.tvDeliveryMsg).endsWith("(in about 90 minutes)."));
        assertEquals("No deliver-now charge on bills from ₹500.00", text(screen, R.id.tvDeliveryCharges));
        screen.findViewById(R.id.btnNext).performClick();
        Intent next = nextStarted(screen);
        assertEquals(CheckoutPaymentActivity.class.getName(), next.getComponent().getClassName());
        // Deliver-now is recorded with "now" in the slot field, not with a named slot.
        assertEquals("Green Park; no bag; ; now", SERVER.tempOrderOf(email));
    }

    @Test
    public void moreOptionsLeadToALaterSlot() throws Exception {
        SERVER.setTimeOfDay(LocalTime.of(20, 0));
        String email = newUser("later", 13);
        SuperExpressDeliveryActivity screen = deliverNowScreen(email);
        screen.findViewById(R.id.btnMoreOptions).performClick();
        // The intent is only recorded, so the slot picker is started from it here.
        DeliverySlotActivity slots = (DeliverySlotActivity) startActivity(nextStarted(screen));
        waitUntil("a slot", () -> text(slots, R.id.txtSelectedSlot).length() > 0);
        // At 20:00 the first slot offered is next morning's 07:00 AM-10:00 AM, which the server
        // saves as "Early morning".
        assertTrue(text(slots, R.id.txtSelectedSlot).endsWith("07:00 AM-10:00 AM"));
        slots.findViewById(R.id.btnNext).performClick();
        Intent next = nextStarted(slots);
        assertEquals(CheckoutPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Green Park; no bag; ; Early morning", SERVER.tempOrderOf(email));
    }

    @Test
    public void deliverNowIsClosedAtNight() throws Exception {
        // At 22:00 the clock is past the 21:00 close, so the screen shows the refusal and hides
        // Next instead of offering deliver-now.
        SERVER.setTimeOfDay(LocalTime.of(22, 0));
        SuperExpressDeliveryActivity screen = deliverNowScreen(newUser("night", 13));
        assertEquals("Deliver-now orders are taken from 08:00 to 21:00. Please choose a later slot.", text(screen, R.id.tvDeliveryMsg));
        assertFalse(screen.findViewById(R.id.btnNext).isShown());
    }

    /**
     * The deliver-now screen after the address screen, in Green Park, a deliver-now-only area of
     * Lakeview, chosen as the city dialog stores it.
     */
    private static SuperExpressDeliveryActivity deliverNowScreen(String email) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // These are the city keys as the city dialog writes them, plus the 90-minute delivery time
        // that the message quotes.
        app.getSharedPreferences("SuperExpressPrefs", 0).edit().putString("city_code", "101").putString("city_name", "Lakeview")
                .putString("state_name", "Western State").putString("country_name", "India")
                .putInt("super_express_deliver_time", 90).commit();
        // With both flags true, the address screen's Next leads to SuperExpressDeliveryActivity,
        // which is what the cast below relies on.
        app.getSharedPreferences("TorsaTixPref", 0).edit().putBoolean("is_super_express_delivery_selected", true)
                .putBoolean("is_only_super_express_delivery", true).commit();
        AddressSelection address = addressScreen(email);
        // The terms box must be ticked before the address screen's Next goes on.
        address.findViewById(R.id.cbxTerms).performClick();
        address.findViewById(R.id.imageViewNext).performClick();
        SuperExpressDeliveryActivity screen = (SuperExpressDeliveryActivity) startActivity(nextStarted(address));
        // The message is filled in after the server answers, so an empty text means the answer has
        // not arrived yet.
        waitUntil("the deliver-now answer", () -> text(screen, R.id.tvDeliveryMsg).length() > 0);
        return screen;
    }

    private static String text(android.app.Activity screen, int id) {
        return screen.<TextView>findViewById(id).getText().toString();
    }
}
