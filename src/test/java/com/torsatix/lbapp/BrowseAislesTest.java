/*
 * Chooses a city and area, opens a sub-category's tab screen from the home aisles, and checks its
 * tab strip, title, product rows and arrows. The first test moves between tabs in three ways: the
 * left arrow, a fake drag on the pager and a direct tab select. After each move it waits for the
 * title to follow before reading the product page now showing. The second test checks the
 * empty-state card. The helper text reads a TextView inside a row and is shared with the cart
 * tests.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** From the home aisles to a sub-category's tabs, each listing its products. */
public class BrowseAislesTest extends ShopTestBase {

    @Test
    public void aisleToSubCategoryTabsArrowsAndSwipe() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        SubCatTabActivity tabs = openSubCategory(home, "Staples", "Sugar & Salt");
        TabLayout strip = (TabLayout) tabs.findViewById(R.id.tablayout_sub_cat);
        // Sugar & Salt is the last of five tabs (position 4), which is why the right arrow is
        // expected to be GONE further down.
        assertEquals(5, strip.getTabCount());
        assertEquals("Rice & Grains", strip.getTabAt(0).getText().toString());
        assertEquals(4, strip.getSelectedTabPosition());
        assertEquals("Sugar & Salt", title(tabs));

        View sugar = productRow(productPage(tabs), "Sugar");
        // The price text carries a space on each side, so the exact string is compared. The MRP
        // below has no spaces and must carry the strike-through paint flag.
        assertEquals(" \u20b9 46.0 ", text(sugar, R.id.tv_prod_price));
        TextView mrp = (TextView) sugar.findViewById(R.id.tv_strikeout_price);
        assertEquals("\u20b9 50.0", mrp.getText().toString());
        assertTrue((mrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("0", text(sugar, R.id.tv_quantity));
        assertEquals(View.VISIBLE, sugar.findViewById(R.id.btn_plus).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.imgRight).getVisibility());

        // The left arrow moves one tab back, from position 4 to 3.
        tabs.findViewById(R.id.imgLeft).performClick();
        waitUntil("the previous tab", () -> "Edible Oils".equals(title(tabs)));
        assertEquals(3, strip.getSelectedTabPosition());
        productRow(productPage(tabs), "Sunflower Oil");

        // A swipe to the right, one page wide; the pager scrolls as it would while drawn
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager_sub_cats);
        pager.computeScroll();
        pager.beginFakeDrag();
        // Ten steps of a tenth of the page width add up to one full page dragged to the right,
        // which moves to the previous tab (3 to 2). settle(20) between steps lets each move be
        // handled.
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(pager.getWidth() / 10f);
            settle(20);
        }
        pager.endFakeDrag();
        waitUntil("the tab swiped to", () -> "Pulses & Lentils".equals(title(tabs)));
        assertEquals(2, strip.getSelectedTabPosition());

        // The tab is selected on the strip itself, jumping from position 2 straight to 0.
        strip.getTabAt(0).select();
        waitUntil("the first tab", () -> "Rice & Grains".equals(title(tabs)));
        // The title changes before that page's products arrive, so the test also waits until the
        // page's loader is no longer visible.
        waitUntil("its products", () -> productPage(tabs).findViewById(R.id.pb_loader).getVisibility() != View.VISIBLE);
        productRow(productPage(tabs), "Basmati Rice");
        // On the first tab the left arrow is hidden, just as the right arrow is on the last.
        assertEquals(View.GONE, tabs.findViewById(R.id.imgLeft).getVisibility());
    }

    /** A sub-category the server has no products for shows the empty-state card, and no filter icon. */
    @Test
    public void emptySubCategoryShowsTheEmptyCard() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        SubCatTabActivity tabs = openSubCategory(home, "Fruits & Vegetables", "Exotic Fruits");
        assertEquals(View.VISIBLE, productPage(tabs).findViewById(R.id.emptyView).getVisibility());
        assertTrue(texts(productPage(tabs)).contains("No products found."));
        // INVISIBLE rather than GONE: the icon is hidden but still takes its space in the layout.
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.imgFilter).getVisibility());
    }

    private static String title(SubCatTabActivity tabs) {
        return ((TextView) tabs.findViewById(R.id.title)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
