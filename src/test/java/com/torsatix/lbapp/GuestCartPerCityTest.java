/*
 * Drives the app as a guest through two cities and checks that each city keeps its own cart under
 * its own key in the CityPref preferences. Two packs of sugar are added in Lakeview. The city is
 * switched to Hillside and then back to Lakeview in another area. The cart badge and the cart
 * screen's dialog are followed to the cart that comes back. It leans on ShopTestBase helpers and
 * on menu and row helpers of CityChoiceTest and CartScreenTest.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A guest keeps one cart per city: changing the city starts that city's own cart, and coming back finds
 * the first cart on the server, which the cart screen takes over as "Cart Updated!".
 */
public class GuestCartPerCityTest extends ShopTestBase {

    @Test
    public void backInTheFirstCityTheServerCartComesBack() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        SubCatTabActivity tabs = openSubCategory(home, "Staples", "Sugar & Salt");
        View sugar = productRow(productPage(tabs), "Sugar");
        sugar.findViewById(R.id.btn_plus).performClick();
        // Each plus tap is followed by a pause so the first update settles before the next tap;
        // two taps give a quantity of 2.
        settle(300);
        sugar.findViewById(R.id.btn_plus).performClick();
        settle(300);
        // Closing the product screen leaves the home screen in front for the menu and city changes
        // that follow.
        tabs.finish();
        SharedPreferences city = home.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        // The value under city_1 after the two additions is kept, so it can be compared after the
        // round trip.
        String lakeviewCart = city.getString("city_1", "");

        CityChoiceTest.openMenuItem(home, 1, 1);
        chooseCity(home, "Hillside", "Temple Street");
        // The new city gets a value different from Lakeview's, and the hidden badge shows that its
        // cart starts empty.
        assertNotEquals(lakeviewCart, city.getString("city_2", ""));
        assertEquals(View.GONE, home.mBadgeView.getVisibility());

        CityChoiceTest.openMenuItem(home, 1, 1);
        chooseCity(home, "Lakeview", "Station Road");
        // Coming back to Lakeview, even in another area, finds the same stored value, and the
        // badge shows 2 × 46.00 = 92.00.
        assertEquals(lakeviewCart, city.getString("city_1", ""));
        assertEquals("\u20b9 92.00", home.mBadgeView.getText().toString());

        View cart = home.findViewById(R.id.imgCart);
        tap(cart);
        // The wait polls until the cart tap has raised an alert dialog.
        waitUntil("Cart Updated!", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog updated = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(updated.getWindow().getDecorView()).containsAll(List.of("Cart Updated! ", "Checkout", "View Changed Cart")));
        updated.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(300);
        ListView rows = (ListView) home.findViewById(R.id.lstCartProducts);
        // The Sugar row's texts in order end with quantity 2 and unit price 46.0, which matches
        // the bill of 92.
        assertEquals(List.of("Sugar", "Pantry Row", "1 kg", "2", "46.0"), texts(CartScreenTest.row(rows, "Sugar")));
        assertTrue(texts(home.findViewById(R.id.frmFragmentContainer)).contains("Bill = \u20b9 92"));
    }
}
