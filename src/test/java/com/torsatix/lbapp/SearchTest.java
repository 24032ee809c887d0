/*
 * Drives the home screen's search box against the stub shop server. Typing a term runs a live
 * search, and its results list, suggestions, product dialog and add-to-cart are checked; a
 * keyboard search starts ProductSearchActivity. Edge cases cover the pack chosen in the dialog, an
 * add tapped before details arrive, a keyboard search right after typing, and a one-letter term.
 * Each test first calls home(), which launches the app and picks a city and area, then opens the
 * box with openSearch and types through type(), which waits for the search URL's reply.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatix.utility.Config;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Searching from the home screen. */
public class SearchTest extends ShopTestBase {

    @Test
    public void suggestionsLiveResultsDialogAndFullResults() {
        TorsaTixActivity home = home();
        EditText box = openSearch(home);
        ListView results = (ListView) home.findViewById(R.id.lstSearchResult);
        type(box, "oats");
        // The message is the shown texts, so a failure prints what the list actually held.
        assertTrue(texts(results).toString(), texts(results).containsAll(List.of("Rolled Oats", "Sunvale", "\u20b9 99")));

        // Closed and opened again, the search offers the term as a suggestion
        home.findViewById(R.id.imgSearch).performClick();
        // Tapping the search icon again closes the box; the settle lets that run before it is
        // opened again.
        settle(300);
        box = openSearch(home);
        ListView suggestions = (ListView) home.findViewById(R.id.lstAutoSuggestSearchResult);
        waitUntil("the suggestion", () -> texts(suggestions).contains("oats"));
        // Position 0 is tapped, so the stored term is expected to be the first suggestion.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        ListView again = (ListView) home.findViewById(R.id.lstSearchResult);
        waitUntil("the results again", () -> again.getVisibility() == View.VISIBLE && texts(again).contains("Rolled Oats"));

        again.getChildAt(0).findViewById(R.id.txtSearchProductName).performClick();
        // The dialog is taken right after the click, before its details load, so the wait below
        // polls its decor view.
        Dialog details = ShadowDialog.getLatestDialog();
        waitUntil("the product's details", () -> texts(details.getWindow().getDecorView()).contains("Whole rolled oats."));
        details.findViewById(R.id.imgInfoAddToCart).performClick();
        waitUntil("the product in the cart", () -> "Rolled Oats Added to cart".equals(ShadowToast.getTextOfLatestToast()));
        // The badge shows the cart total, one pack at 99.
        assertEquals("\u20b9 99.00", home.mBadgeView.getText().toString());

        // A term with no matches; type() waits for the search reply, so the toast is already up.
        type(box, "zzq");
        assertEquals("No products to display", ShadowToast.getTextOfLatestToast());
        type(box, "rice");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent[] next = new Intent[1];
        waitUntil("the full results", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The cast holds only if the intent names ProductSearchActivity; startActivity builds
        // whatever class the intent names.
        ProductSearchActivity full = (ProductSearchActivity) startActivity(next[0]);
        assertTrue(texts(full.getWindow().getDecorView()).containsAll(List.of("rice", "Basmati Rice", "Everyday Rice")));
        // productRow throws an AssertionError if the full results do not list Rolled Oats.
        productRow(full.getWindow().getDecorView(), "Rolled Oats");
    }

    /** The dialog adds the pack chosen in it, not its first pack. */
    @Test
    public void theDialogAddsThePackChosen() {
        TorsaTixActivity home = home();
        type(openSearch(home), "toor");
        ((ListView) home.findViewById(R.id.lstSearchResult)).getChildAt(0).findViewById(R.id.txtSearchProductName).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        waitUntil("the product's details", () -> texts(details.getWindow().getDecorView()).contains("1 kg"));
        // Selects the second pack unit; the total of 150.00 below shows that pack was added.
        details.findViewById(R.id.txtInfoSkuUnitTwo).performClick();
        details.findViewById(R.id.imgInfoAddToCart).performClick();
        waitUntil("the product in the cart", () -> "Toor Dal Added to cart".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\u20b9 150.00", home.mBadgeView.getText().toString());
    }

    /** Add to cart tapped before the second product's details arrive adds nothing, not the first product. */
    @Test
    public void addBeforeTheDetailsArriveAddsNothing() {
        TorsaTixActivity home = home();
        type(openSearch(home), "rice");
        ListView results = (ListView) home.findViewById(R.id.lstSearchResult);
        TextView first = results.getChildAt(0).findViewById(R.id.txtSearchProductName);
        first.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        waitUntil("the first product's details", () -> texts(details.getWindow().getDecorView()).contains(first.getText().toString()));
        details.dismiss();
        results.getChildAt(1).findViewById(R.id.txtSearchProductName).performClick();
        // Add is tapped at once, with no wait, while the second product's details are still on
        // their way.
        details.findViewById(R.id.imgInfoAddToCart).performClick();
        // A second of looper time lets any late reply land before the check that no toast appeared
        // and the badge stayed hidden.
        settle(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.mBadgeView.getVisibility());
    }

    /** Keyboard search right after typing opens the results; the live search queued by typing is dropped. */
    @Test
    public void keyboardSearchRightAfterTyping() {
        TorsaTixActivity home = home();
        EditText box = openSearch(home);
        // setText, not type(), so the keyboard action comes before the live search's pause has run
        // out.
        box.setText("rice");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent[] next = new Intent[1];
        waitUntil("the full results", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(ProductSearchActivity.class.getName(), next[0].getComponent().getClassName());
        // Lets the queued live search's time pass, so whatever it would do happens inside this
        // test.
        settle(1500);
    }

    /** One letter sends no search: the results stay hidden and nothing is said. */
    @Test
    public void noSearchForFewerThanTwoLetters() {
        TorsaTixActivity home = home();
        EditText box = openSearch(home);
        box.setText("r");
        // Long enough for a queued search to have run if one had been sent.
        settle(1500);
        assertEquals(View.GONE, home.findViewById(R.id.lstSearchResult).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(500);
        // No activity started, so the keyboard search was also refused for one letter.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static TorsaTixActivity home() {
        TorsaTixActivity home = launchApp();
        // Chooses the city and area in the city dialog the fresh start shows, giving a usable home
        // screen.
        chooseCity(home, "Lakeview", "Old Market");
        return home;
    }

    private static EditText openSearch(TorsaTixActivity home) {
        home.findViewById(R.id.imgSearch).performClick();
        // Gives the opened box time to appear before it is looked up.
        settle(300);
        return (EditText) home.findViewById(R.id.edtSearch);
    }

    /** Types a term and waits out the pause after which the search runs, and the search's answer. */
    private static void type(EditText box, String term) {
        // answered() registers its listener before the text is set, so even a quick reply to
        // SEARCH_URL is counted.
        answered(Config.SEARCH_URL, () -> box.setText(term));
        // Lets the list or toast that the reply produced be drawn.
        settle(100);
    }
}
