/*
 * Checks the product list's plus and minus buttons on the Sugar & Salt tab. Each tap is checked
 * for its toast, the row's quantity and the cart badge, which shows the cart total. Every test
 * starts from sugarAndSalt, which launches the app, chooses a city and area and opens that tab.
 * Every tap goes through tap, which settles for 300 ms after the click so the toast and badge are
 * read after the click has been handled.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding to the cart from a product list and changing the quantity there. */
public class CartFromListTest extends ShopTestBase {

    @Test
    public void plusAndMinusKeepTheLocalCartAndTheBadge() {
        SubCatTabActivity tabs = sugarAndSalt();
        View sugar = productRow(productPage(tabs), "Sugar");
        tap(sugar, R.id.btn_plus);
        assertEquals("Sugar Added to cart", ShadowToast.getTextOfLatestToast());
        tap(sugar, R.id.btn_plus);
        tap(productRow(productPage(tabs), "Iodised Salt"), R.id.btn_plus);
        assertEquals("2", BrowseAislesTest.text(sugar, R.id.tv_quantity));
        // Two Sugar at 46.0 and one Iodised Salt at 25.0 give 2 × 46 + 25 = 117.
        assertEquals("\u20b9 117.00", tabs.mBadgeView.getText().toString());

        tap(sugar, R.id.btn_minus);
        assertEquals("Sugar updated in cart", ShadowToast.getTextOfLatestToast());
        assertEquals("1", BrowseAislesTest.text(sugar, R.id.tv_quantity));
        // Taking one Sugar off leaves 46 + 25 = 71.
        assertEquals("\u20b9 71.00", tabs.mBadgeView.getText().toString());
    }

    /** Sugar's 1 kg pack has maxCart 3: a fourth "+" is refused, in the list and in the details dialog. */
    @Test
    public void quantityStopsAtMaxCart() {
        SubCatTabActivity tabs = sugarAndSalt();
        View sugar = productRow(productPage(tabs), "Sugar");
        // Four taps: the first three are taken and the fourth is refused, leaving 3 × 46 = 138 on
        // the badge.
        for (int i = 0; i < 4; i++) {
            tap(sugar, R.id.btn_plus);
        }
        assertEquals("You cannot add more than 3 quantity", ShadowToast.getTextOfLatestToast());
        assertEquals("3", BrowseAislesTest.text(sugar, R.id.tv_quantity));
        assertEquals("\u20b9 138.00", tabs.mBadgeView.getText().toString());

        // Tapping the title opens the product's details dialog, whose add-to-cart button must
        // refuse a fourth pack in the same way.
        tap(sugar, R.id.tv_prod_title);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.imgInfoAddToCart);
        assertEquals("You cannot add more than 3 quantity", ShadowToast.getTextOfLatestToast());
        assertEquals("\u20b9 138.00", tabs.mBadgeView.getText().toString());
    }

    /** "–" down to zero takes the product out of the cart; with nothing left the badge goes. */
    @Test
    public void minusAtOneRemovesTheProduct() {
        SubCatTabActivity tabs = sugarAndSalt();
        View salt = productRow(productPage(tabs), "Iodised Salt");
        tap(salt, R.id.btn_plus);
        tap(salt, R.id.btn_minus);
        assertEquals("Iodised Salt removed from cart", ShadowToast.getTextOfLatestToast());
        assertEquals("0", BrowseAislesTest.text(salt, R.id.tv_quantity));
        // With nothing left in the cart the badge is hidden rather than showing a zero total.
        assertEquals(View.GONE, tabs.mBadgeView.getVisibility());
        // A minus at zero changes nothing; the quantity stays at 0.
        tap(salt, R.id.btn_minus);
        assertEquals("0", BrowseAislesTest.text(salt, R.id.tv_quantity));
    }

    private static SubCatTabActivity sugarAndSalt() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        return openSubCategory(home, "Staples", "Sugar & Salt");
    }

    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        settle(300);
    }
}
