/*
 * Reaches the payment screen through the address and slot screens with the server's clock at
 * 20:00, applies discounts through apply and reads the amount and the applied message. The first
 * test ticks the plastic bag, so its amount starts at 565 rather than the 560 the coupon test
 * starts from.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.time.LocalTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The payment screen's charges and discounts. */
public class CheckoutPaymentTest extends CheckoutSteps {

    @Test
    public void chargesAndDiscountsAppliedAndRemoved() throws Exception {
        SERVER.setTimeOfDay(LocalTime.of(20, 0));
        CheckoutPaymentActivity screen = paymentScreen(newUser("points", 11), true);
        assertEquals("₹ 565.0", amount(screen));
        assertEquals("You Have 100 Banya Points", screen.<TextView>findViewById(R.id.textViewBanyaPoints1).getText().toString());
        apply(screen, R.id.button1, "60");
        assertEquals("60 points redeemed: ₹60.00 off", applied(screen));
        // 565 less 60 redeemed points is 505.
        assertEquals("₹ 505.0", amount(screen));
        screen.findViewById(R.id.button2).performClick();
        waitUntil("the discount removed", () -> "Discount removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("₹ 565.0", amount(screen));
        // Meal passes of 100 are taken from the restored 565, giving 465.
        apply(screen, R.id.button2, "100");
        assertEquals("Meal passes of ₹100.00 applied", applied(screen));
        assertEquals("₹ 465.0", amount(screen));
    }

    @Test
    public void couponAcceptedAndCouponRefused() throws Exception {
        SERVER.setTimeOfDay(LocalTime.of(20, 0));
        CheckoutPaymentActivity screen = paymentScreen(newUser("coupon", 11), false);
        apply(screen, R.id.button3, "SAVE10");
        // The expired coupon leaves the amount at 560; WELCOME50 then takes 50 off, giving 510.
        assertEquals("This coupon expired on 2021-12-31", applied(screen));
        assertEquals("₹ 560.0", amount(screen));
        apply(screen, R.id.button3, "WELCOME50");
        assertEquals("Coupon WELCOME50 applied: ₹50.00 off", applied(screen));
        assertEquals("₹ 510.0", amount(screen));
    }
}
