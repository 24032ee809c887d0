/*
 * Chooses a city once, then relaunches the app with a VIEW intent for each of three links. For
 * each link, follow starts the screen the home screen asks for and waits for its products to load.
 * A sub-category link opens Sugar & Salt at tab 4 with Iodised Salt listed. A product link also
 * opens that product's details dialog. The newproduct link opens a tab titled New that lists
 * Carrots.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.torsatix.utility.ProductDetailDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Links SplashScreen receives open the right sub-category tab, and a product link the product. */
public class DeepLinkTest extends ShopTestBase {

    @Test
    public void linksOpenTheirTabAndProduct() {
        // Only this first launch chooses a city; the later launches from links do not choose one
        // again.
        chooseCity(launchApp(), "Lakeview", "Old Market");

        SubCatTabActivity list = follow("http://www.shop.example/products/staples/sugar-salt/2/205");
        assertEquals("Sugar & Salt", title(list));
        assertEquals(4, ((TabLayout) list.findViewById(R.id.tablayout_sub_cat)).getSelectedTabPosition());
        productRow(productPage(list), "Iodised Salt");

        SubCatTabActivity product = follow("http://www.shop.example/p/staples/sugar-salt/sugar/2/205/20-5KG");
        assertEquals("Sugar & Salt", title(product));
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof ProductDetailDialog && details.isShowing());
        // ₹225.0 for the 5 kg pack gives ₹45.00 per kg.
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(List.of("Sugar", "\u20b9 225.0", "\u20b945.00 per kg")));

        SubCatTabActivity fresh = follow("http://www.shop.example/newproduct");
        assertEquals("New", title(fresh));
        productRow(productPage(fresh), "Carrots");
    }

    /** Starts the app with a VIEW intent for the link and brings up the screen the home screen opens for it. */
    private static SubCatTabActivity follow(String link) {
        TorsaTixActivity home = launchApp(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Intent[] next = new Intent[1];
        // The home screen only asks for the next activity; the shadow records that request, and
        // the test then starts the activity itself.
        waitUntil("the screen for " + link, () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        SubCatTabActivity tabs = (SubCatTabActivity) startActivity(next[0]);
        // The page's loader going away marks its products as loaded; settle(200) then lets the
        // rows settle before they are searched.
        waitUntil("the products", () -> productPage(tabs).findViewById(R.id.pb_loader).getVisibility() != android.view.View.VISIBLE);
        settle(200);
        return tabs;
    }

    private static String title(SubCatTabActivity tabs) {
        return ((TextView) tabs.findViewById(R.id.title)).getText().toString();
    }
}
