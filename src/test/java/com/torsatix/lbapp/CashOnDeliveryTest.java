/*
 * Takes a new user through checkout to cash on delivery, with the server's clock set to 20:00,
 * then opens the OrderConfirmation screen the payment screen starts. It checks that the server
 * records the bill as Placed, that the screen shows the invoice number, that the session gets a
 * new cart id and that the local cart table is left empty.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.torsatix.utility.DBHelper;

import java.time.LocalTime;

import org.junit.Test;

/** Jobs 12 and 13: cash on delivery, and the order confirmation with a fresh cart. */
public class CashOnDeliveryTest extends CheckoutSteps {

    @Test
    public void confirmedOrderShowsItsBillAndStartsAFreshCart() throws Exception {
        SERVER.setTimeOfDay(LocalTime.of(20, 0));
        CheckoutPaymentActivity screen = paymentScreen(newUser("cod", 11), false);
        String oldCart = screen.mSession.getUserDetails().get("cartId");
        payOnDelivery(screen);
        Intent next = nextStarted(screen);
        assertEquals(OrderConfirmation.class.getName(), next.getComponent().getClassName());
        String bill = next.getStringExtra("billId");
        assertEquals("Placed", SERVER.orderStatus(Integer.parseInt(bill)));

        OrderConfirmation done = (OrderConfirmation) startActivity(next);
        assertEquals("Invoice Number: " + bill, done.<TextView>findViewById(R.id.txtInvoiceNumber).getText().toString());
        // The pattern is the regular expression "0|<old id>", so the wait ends only once the cart
        // id is neither "0" nor the old id.
        waitUntil("a fresh cart", () -> !done.mSession.getUserDetails().get("cartId").matches("0|" + oldCart));
        assertEquals(0, DBHelper.getInstance(done).getCartDao().countOf());
    }
}
