/*
 * Fills the cart from the Sugar & Salt list, opens the cart screen and checks its rows, bill and
 * savings. It then changes one row's pack, raises another's quantity and deletes a row, checking
 * the bill after each. Last, it reopens the cart and compares the result with the cart the server
 * holds. row finds a shown row by product name, editRow opens a row's edit dialog once its packs
 * are loaded, and serverCart asks the server directly using the cart id the app stored.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatix.utility.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The cart screen, its rows and total, editing a row, and its sync with the server. */
public class CartScreenTest extends ShopTestBase {

    @Test
    public void rowsTotalEditDeleteAndSync() throws Exception {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        SubCatTabActivity tabs = openSubCategory(home, "Staples", "Sugar & Salt");
        productRow(productPage(tabs), "Sugar").findViewById(R.id.btn_plus).performClick();
        settle(300);
        View salt = productRow(productPage(tabs), "Iodised Salt");
        salt.findViewById(R.id.btn_plus).performClick();
        settle(300);
        salt.findViewById(R.id.btn_plus).performClick();
        settle(300);

        ListView rows = openCart(tabs);
        // Two salt at 25.0 and one Sugar at 46.0 make the bill of 2 × 25 + 46 = 96 checked below.
        assertEquals(List.of("Iodised Salt", "Pantry Row", "1 kg", "2", "25.0"), texts(row(rows, "Iodised Salt")));
        assertEquals(List.of("Sugar", "Pantry Row", "1 kg", "1", "46.0"), texts(row(rows, "Sugar")));
        assertTrue(texts(tabs.findViewById(R.id.frmFragmentContainer)).containsAll(List.of("Bill = \u20b9 96", "You save = \u20b9 10")));

        Dialog edit = editRow(rows, "Sugar");
        // The second pack unit is chosen, which the wait below shows to be the 5 kg pack at 225.0.
        edit.findViewById(R.id.txtCartSkuUnitTwo).performClick();
        edit.findViewById(R.id.btnUpdate).performClick();
        waitUntil("the 5 kg pack", () -> texts(row(rows, "Sugar")).containsAll(List.of("5 kg", "1", "225.0")));

        edit = editRow(rows, "Iodised Salt");
        edit.findViewById(R.id.imgIncrease).performClick();
        edit.findViewById(R.id.btnUpdate).performClick();
        waitUntil("three of salt", () -> texts(row(rows, "Iodised Salt")).contains("3"));
        // One Sugar 5 kg pack at 225 plus three salt at 25 gives 225 + 75 = 300.
        assertTrue(texts(tabs.findViewById(R.id.frmFragmentContainer)).contains("Bill = \u20b9 300"));

        editRow(rows, "Sugar").findViewById(R.id.btnDeleteCartItem).performClick();
        waitUntil("Sugar gone", () -> rows.getAdapter().getCount() == 1);
        // With Sugar deleted only three salt remain, 3 × 25 = 75, and the badge shows the same
        // total.
        assertTrue(texts(tabs.findViewById(R.id.frmFragmentContainer)).contains("Bill = \u20b9 75"));
        assertEquals("\u20b9 75.00", tabs.mBadgeView.getText().toString());

        // Opening the cart again sends the changes to the server, whose cart then matches
        tabs.findViewById(R.id.txtContinueShopping).performClick();
        settle(300);
        ListView again = openCart(tabs);
        settle(500);
        assertEquals(List.of("Iodised Salt", "Pantry Row", "1 kg", "3", "25.0"), texts(row(again, "Iodised Salt")));
        // After the sync the server's cart holds a single entry, the salt at quantity 3.
        JSONArray server = serverCart(tabs).getJSONArray("arrCart");
        assertEquals(1, server.length());
        assertEquals(211, server.getJSONObject(0).getInt("skuId"));
        assertEquals(3, server.getJSONObject(0).getInt("qty"));
    }

    /**
     * Opens the cart over the screen and waits for its rows and the sync with the server, which
     * ends when the cart refresh that follows the sync has been handled.
     */
    static ListView openCart(BaseActivity activity) {
        answered(Config.REFRESH_CART_URL, () -> activity.findViewById(R.id.imgCart).performClick());
        settle(300);
        return (ListView) activity.findViewById(R.id.lstCartProducts);
    }

    static View row(ListView rows, String productName) {
        // Only the list's child views are searched, so a row scrolled out of view fails the test
        // just like a missing one.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(productName)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(productName + " is not in the cart");
    }

    private static Dialog editRow(ListView rows, String productName) {
        View row = row(rows, productName);
        // The row's index among the shown children is passed as its position, which matches the
        // adapter position only while the list's first row is on screen.
        rows.performItemClick(row, rows.indexOfChild(row), 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The first pack label stays empty until the row's packs have loaded, so the dialog is
        // returned only after it has text.
        waitUntil("the row's packs", () -> ((TextView) edit.findViewById(R.id.txtCartSkuUnitOne)).getText().length() > 0);
        return edit;
    }

    /** The cart the server keeps for the app's cart id, as the app's refresh reads it. */
    static JSONObject serverCart(BaseActivity activity) throws Exception {
        // The cart id is the value the app stored under city_1 in CityPref, or "0" when none is
        // stored; the request sends city code 1 with it.
        String cartId = activity.getSharedPreferences("CityPref", Context.MODE_PRIVATE).getString("city_1", "0");
        HttpURLConnection get = (HttpURLConnection) new URL(Config.REFRESH_CART_URL).openConnection();
        get.setRequestProperty("cartId", cartId);
        get.setRequestProperty("cityCode", "1");
        // The whole body is read as UTF-8 and parsed as one JSON object; try-with-resources closes
        // the stream.
        try (InputStream in = get.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
