/*
 * Opens a product's detail dialog from the Sugar row of a sub-category list and checks both pack
 * sizes and their prices. It then chooses the second pack and adds it to the cart. Choosing the 5
 * kg pack replaces the prices shown. Adding it closes the dialog, shows a toast and sets the cart
 * badge to that pack's price of 225.00.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.torsatix.utility.ProductDetailDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A product's details dialog with its pack sizes, opened from a product list. */
public class ProductDetailsTest extends ShopTestBase {

    @Test
    public void detailsWithPackSizesThenAddTheChosenPack() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        SubCatTabActivity tabs = openSubCategory(home, "Staples", "Sugar & Salt");
        // Tapping the product's title, not its plus button, is what opens the details.
        productRow(productPage(tabs), "Sugar").findViewById(R.id.tv_prod_title).performClick();
        settle(200);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof ProductDetailDialog);
        List<String> shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Sugar", "Pantry Row", "1 kg", "5 kg", "\u20b9 46.0", "\u20b9 50.0", "Add to cart")));

        details.findViewById(R.id.txtInfoSkuUnitTwo).performClick();
        shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("\u20b9 225.0", "\u20b9 245.0", "\u20b945.00 per kg")));
        // The 1 kg price is gone, so choosing a pack replaces the prices rather than adding to
        // them.
        assertFalse(shown.contains("\u20b9 46.0"));

        details.findViewById(R.id.imgInfoAddToCart).performClick();
        settle(300);
        assertFalse(details.isShowing());
        assertEquals("Sugar Added to cart", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tabs.mBadgeView.getVisibility());
        assertEquals("\u20b9 225.00", tabs.mBadgeView.getText().toString());
    }
}
