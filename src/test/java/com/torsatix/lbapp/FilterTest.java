/*
 * Exercises the filter dialog, a DialogFragment tagged "FilterTagDialog", first on a sub-category
 * and then on search results. openFilter taps the filter icon and waits until the dialog shows
 * "Apply". check opens one of the dialog's choice lists as an AlertDialog, ticks the rows with the
 * given text and cancels it. apply submits and starts the ProductSearchActivity that the screen
 * launched. A filter that matches nothing leaves the current screen open and shows a toast
 * instead.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The filter dialog (brand, offer, feature, price) on a sub-category and on search results. */
public class FilterTest extends ShopTestBase {

    @Test
    public void filterASubCategoryThenSearchResults() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        SubCatTabActivity vegetables = openSubCategory(home, "Fruits & Vegetables", "Fresh Vegetables");
        Dialog filter = openFilter(vegetables);
        check(filter, R.id.spn_brands, "Goodfield");
        check(filter, R.id.spn_features, "Organic");
        filter.findViewById(R.id.spn_price).performClick();
        // The price choice is a single-choice AlertDialog, and item 1 is "Price: High to Low", as
        // the next assertion confirms.
        ListView prices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        prices.performItemClick(prices.getChildAt(1), 1, 1);
        assertTrue(texts(filter.getWindow().getDecorView()).containsAll(List.of("Goodfield", "Organic", "Price: High to Low")));
        ProductSearchActivity filtered = apply(vegetables, filter);
        // Applying a filter from a sub-category replaces it: the sub-category screen finishes and
        // the search screen takes over.
        assertTrue(vegetables.isFinishing());
        List<String> shown = texts(filtered.getWindow().getDecorView());
        assertEquals("Fresh Vegetables", shown.get(0));
        // High to Low puts Carrots before Spinach; the message shows the whole list if the order
        // is wrong.
        assertTrue(shown.toString(), shown.indexOf("Carrots") >= 0 && shown.indexOf("Carrots") < shown.indexOf("Spinach"));
        // Onions does not pass the brand and feature ticks, so it must be absent.
        assertFalse(shown.contains("Onions"));

        filtered.findViewById(R.id.imgSearch).performClick();
        settle(300);
        EditText box = (EditText) filtered.findViewById(R.id.edtSearch);
        box.setText("rice");
        // The test waits 1.5 s after typing before it sends the search action.
        settle(1500);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action starts a new ProductSearchActivity rather than refreshing the filtered
        // one.
        ProductSearchActivity results = (ProductSearchActivity) startActivity(next(filtered));
        filter = openFilter(results);
        check(filter, R.id.spn_offers, "Free gift");
        ProductSearchActivity offers = apply(results, filter);
        List<String> found = texts(offers.getWindow().getDecorView());
        // Both the query text and Basmati Rice appear, while Everyday Rice is left out by the
        // "Free gift" offer.
        assertTrue(found.toString(), found.containsAll(List.of("rice", "Basmati Rice")));
        assertFalse(found.contains("Everyday Rice"));
    }

    /** Filters that match nothing leave the list as it is and say so. */
    @Test
    public void noMatchKeepsTheList() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        SubCatTabActivity sugar = openSubCategory(home, "Staples", "Sugar & Salt");
        Dialog filter = openFilter(sugar);
        check(filter, R.id.spn_offers, "Buy 1 Get 1");
        filter.findViewById(R.id.btn_submit).performClick();
        // The dialog closes once the server has answered, and only then is the toast read.
        waitUntil("the answer", () -> !filter.isShowing());
        assertEquals("No products to display", ShadowToast.getTextOfLatestToast());
        assertFalse(sugar.isFinishing());
        assertNull(shadowOf(sugar).getNextStartedActivity());
        // The Sugar row is still found on the sub-category's page, so the list was kept.
        productRow(productPage(sugar), "Sugar");
    }

    private static Dialog openFilter(Activity activity) {
        activity.findViewById(R.id.imgFilter).performClick();
        // Both the fragment and its dialog are created on the looper after the click, so all three
        // must be checked before the view can be read.
        waitUntil("the filter dialog", () -> {
            DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("FilterTagDialog");
            return f != null && f.getDialog() != null && texts(f.getDialog().getWindow().getDecorView()).contains("Apply");
        });
        // The dialog is fetched again from the fragment, because the lambda above cannot hand it
        // out.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("FilterTagDialog")).getDialog();
    }

    /** Opens one of the filter's lists, ticks the named entry and closes the list, which keeps the choice. */
    private static void check(Dialog filter, int list, String name) {
        filter.findViewById(list).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = choices.getListView();
        // The settle lets the list lay out its rows, since only the child views that exist are
        // searched.
        settle(100);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                // Every row that carries the name is clicked, not only the first one.
                rows.getChildAt(i).performClick();
            }
        }
        // The list is cancelled rather than confirmed; the filter dialog keeps the tick anyway.
        choices.cancel();
        settle(100);
    }

    private static ProductSearchActivity apply(Activity activity, Dialog filter) {
        filter.findViewById(R.id.btn_submit).performClick();
        return (ProductSearchActivity) startActivity(next(activity));
    }

    private static Intent next(Activity activity) {
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes the
        // intent it returns, so it has to be kept from the call that found it.
        Intent[] next = new Intent[1];
        waitUntil("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
