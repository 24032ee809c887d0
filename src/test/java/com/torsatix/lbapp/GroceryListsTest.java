/*
 * Tests grocery lists, which are kept on the server, by mixing direct calls to the server's API
 * with taps in the app. Each test registers a fresh account with newAccount and seeds lists with
 * createListWith, which logs in again each time to get the user id. loginAs stores the session and
 * the Lakeview city before launchApp. Started activities are only recorded, so openList and
 * openSubCategory start them from the shadow's next intent. waitForDialog idles the main looper
 * for a second before each tap, because taps closer together are dropped, and then waits for a new
 * GroceryListDialog.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 18–20: a logged-in user's grocery lists, kept on the server, and the rules they rest on.
 */
public class GroceryListsTest extends ShopTestBase {

    /** The lists dialog from the home screen's list icon. */
    @Test
    public void listsDialogShowsCreatesDeletesAndAddsAListToTheCart() {
        String[] user = newAccount();
        // Pack 262 costs 88.0, which is the total that the dialog and the cart badge show below.
        createListWith(user, "Breakfast", 262);
        int userId = loginAs(user);
        TorsaTixActivity home = launchApp();
        Dialog dialog = openListsDialog(home);
        // The dialog writes prices with a leading space and one decimal; the badge below uses a
        // space and two decimals.
        assertTrue(texts(window(dialog)).containsAll(Arrays.asList("Breakfast", "Items: 1", " \u20B988.0")));

        // The whole list into the cart: the server's message, then the cart sync and the refreshed cart
        row(dialog, 0).findViewById(R.id.btn_add_list_to_cart).performClick();
        // The badge updates only after the cart sync that follows the server's message, so the
        // test waits for its text and not just for it to be visible.
        waitUntil("the cart badge", () -> home.mBadgeView.getVisibility() == View.VISIBLE
                && "\u20B9 88.00".contentEquals(home.mBadgeView.getText()));
        assertTrue(texts(window(dialog)).contains("1 product added to your cart"));
        // OK dismisses the server's message inside the same dialog, which stays open for the steps
        // below.
        dialog.findViewById(R.id.btn_ok).performClick();

        ((EditText) dialog.findViewById(R.id.et_new_list_name)).setText("Party");
        dialog.findViewById(R.id.btn_add_new_list).performClick();
        // rowCount counts the laid-out rows, which is enough here because two lists fit on screen.
        waitUntil("the new list", () -> rowCount(dialog, R.id.rv_list_options) == 2);
        assertTrue(texts(window(dialog)).containsAll(Arrays.asList("Party", " \u20B90.0")));

        // Row 0 is still Breakfast after Party is added, as the prompt's text proves.
        row(dialog, 0).findViewById(R.id.btn_delete_list).performClick();
        assertTrue(texts(window(dialog)).contains("Delete the list Breakfast?"));
        dialog.findViewById(R.id.btn_yes).performClick();
        waitUntil("the list deleted", () -> !texts(window(dialog)).contains("Breakfast"));
        assertEquals("List \"Breakfast\" deleted", ShadowToast.getTextOfLatestToast());
        // The server, not just the screen, must now hold Party alone.
        assertEquals(Arrays.asList("Party"), listNames(userId));
    }

    /** From a product row: the lists with this pack's quantity, confirm, or a new list with it. */
    @Test
    public void productRowAddsAPackToListsOrToANewList() {
        String[] user = newAccount();
        createListWith(user, "Weekend", 261);
        createListWith(user, "Monthly", 251);
        int userId = loginAs(user);
        // Aisle group 2, child 3 is the sub-category whose first row is Farm Eggs, pack 261.
        SubCatTabActivity eggs = openSubCategory(launchApp(), 2, 3);
        Dialog dialog = addToListFromRow(eggs);
        // Each list shows how many of this pack it holds: Weekend was created with 261, so 1, and
        // Monthly with 251, so 0.
        assertEquals(Arrays.asList("Save to lists", "Weekend", "1", "Monthly", "0"), texts(window(dialog)));

        ((RecyclerView) dialog.findViewById(R.id.rv_list)).getChildAt(1).findViewById(R.id.btn_add).performClick();
        // Adding 1 to Monthly before confirming saves the pack in both lists, and the toast names
        // both of them.
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the dialog to close", () -> !dialog.isShowing());
        assertEquals("Farm Eggs saved in Weekend, Monthly", ShadowToast.getTextOfLatestToast());

        Dialog again = addToListFromRow(eggs);
        ((EditText) again.findViewById(R.id.et_new_list_name)).setText("Eggs only");
        again.findViewById(R.id.btn_add_new_list).performClick();
        waitUntil("the new list", () -> rowCount(again, R.id.rv_list) == 3);
        // The new list is created holding the pack, and Monthly now shows the 1 that was confirmed
        // above.
        assertEquals(Arrays.asList("Save to lists", "Weekend", "1", "Monthly", "1", "Eggs only", "1"), texts(window(again)));
        // The server agrees: Weekend, Monthly and Eggs only each hold one of pack 261.
        assertEquals(Arrays.asList(1, 1, 1), quantitiesOf(userId, 261));
    }

    /** With more lists than the dialog shows, each list keeps the quantity its row was given, on screen or not. */
    @Test
    public void quantitiesOfListsScrolledOffScreenAreKept() {
        String[] user = newAccount();
        for (int i = 1; i <= 10; i++)
            createListWith(user, "List " + i, 251);
        int userId = loginAs(user);
        Dialog dialog = addToListFromRow(openSubCategory(launchApp(), 2, 3));
        RecyclerView lists = (RecyclerView) dialog.findViewById(R.id.rv_list);
        // The RecyclerView binds only the visible rows, so fewer than 10 children prove that some
        // lists are off screen.
        assertTrue("more lists than rows shown", lists.getChildCount() < 10);

        lists.getChildAt(0).findViewById(R.id.btn_add).performClick();
        lists.scrollToPosition(9);
        settle(100);
        // After scrolling, the last child is list 10, and the first row's view is then recycled.
        lists.getChildAt(lists.getChildCount() - 1).findViewById(R.id.btn_add).performClick();
        lists.scrollToPosition(0);
        settle(100);
        // Once list 1's row is rebound on scrolling back, it must still show the 1 it was given.
        assertEquals("1", BrowseAislesTest.text(lists.getChildAt(0), R.id.tv_quantity));
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the dialog to close", () -> !dialog.isShowing());
        // Only lists 1 and 10 got a tap, so they hold 1 and the eight lists between them hold 0.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0, 0, 0, 0, 0, 1), quantitiesOf(userId, 261));
    }

    /** From the product dialog (the pack chosen there) and from a search row (the first pack). */
    @Test
    public void productDialogAndSearchOfferTheirPack() {
        String[] user = newAccount();
        createListWith(user, "Tea time", 272);
        loginAs(user);
        TorsaTixActivity home = launchApp();
        // Aisle group 3, child 0 is the tea sub-category; Tea time holds pack 272.
        SubCatTabActivity tea = openSubCategory(home, 3, 0);
        RecyclerView products = (RecyclerView) tea.findViewById(R.id.rv_prod_list);
        waitUntil("the products", () -> products.getChildCount() > 0);
        products.getChildAt(0).findViewById(R.id.tv_prod_title).performClick();
        Dialog product = ShadowDialog.getLatestDialog();
        // The product dialog's second pack is chosen, which is the pack that Tea time holds, so
        // the list dialog shows 1.
        product.findViewById(R.id.txtInfoSkuUnitTwo).performClick();
        Dialog lists = waitForDialog(() -> product.findViewById(R.id.imgInfoAddToList).performClick());
        assertEquals(Arrays.asList("Save to lists", "Tea time", "1"), texts(window(lists)));
        lists.dismiss();
        // Finishing the tea screen brings the test back to home for the search step.
        tea.finish();

        home.findViewById(R.id.imgSearch).performClick();
        settle(100);
        View search = home.getFragmentManager().findFragmentByTag(SearchFragment.class.getSimpleName()).getView();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("Assam");
        ListView results = (ListView) search.findViewById(R.id.lstSearchResult);
        waitUntil("the search results", () -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0);
        Dialog fromSearch = waitForDialog(() -> results.getChildAt(0).findViewById(R.id.btnAddToList).performClick());
        // A search row offers its first pack, which Tea time does not hold, so it shows 0.
        assertEquals(Arrays.asList("Save to lists", "Tea time", "0"), texts(window(fromSearch)));
    }

    /** One list on its own screen, from the lists dialog's edit button. */
    @Test
    public void editListScreen() {
        String[] user = newAccount();
        createListWith(user, "Pantry", 251);
        int userId = loginAs(user);
        TorsaTixActivity home = launchApp();
        EditListActivity edit = openList(home, 0);
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.rv_prod_list);
        TextView total = (TextView) edit.findViewById(R.id.tv_total_price);
        assertTrue(texts(rows).contains("Whole Wheat Bread"));
        // The list holds one Whole Wheat Bread (pack 251) at 48.
        assertEquals("Total: \u20B948.0", total.getText().toString());

        ((EditText) edit.findViewById(R.id.edtSearch)).setText("Salt");
        ListView results = (ListView) edit.findViewById(R.id.lstSearchResult);
        waitUntil("the search results", () -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0);
        results.getChildAt(0).findViewById(R.id.btnAddToList).performClick();
        waitUntil("the product added", () -> rows.getChildCount() == 2);
        // Salt adds 25, since 73 − 48 = 25.
        assertEquals("Total: \u20B973.0", total.getText().toString());

        // Bread: +, +, – makes 2, and it is unticked; the salt is ticked
        View bread = rows.getChildAt(0);
        bread.findViewById(R.id.btn_plus).performClick();
        bread.findViewById(R.id.btn_plus).performClick();
        bread.findViewById(R.id.btn_minus).performClick();
        bread.findViewById(R.id.chkbox_sku_selected).performClick();
        rows.getChildAt(1).findViewById(R.id.chkbox_sku_selected).performClick();
        // The total counts the unticked bread as well: 2 × 48 + 25 = 121.
        assertEquals("Total: \u20B9121.0", total.getText().toString());
        edit.findViewById(R.id.btn_save_changes).performClick();
        waitUntil("the list saved", () -> "List saved".equals(ShadowToast.getTextOfLatestToast()));
        // Save changes stores the bread's new quantity of 2 on the server.
        assertEquals(Arrays.asList(2), quantitiesOf(userId, 251));

        // Only the ticked salt goes into the cart, then back to the home screen
        edit.findViewById(R.id.btn_add_list_cart).performClick();
        // peek leaves the intent in place, so the next line can still read it with
        // getNextStartedActivity.
        waitUntil("the home screen", () -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(TorsaTixActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        JsonArray cart = api("GET", "cart/refresh", userId, null).getAsJsonArray("arrCart");
        assertEquals(1, cart.size());
        // Only the ticked salt, pack 211, reaches the cart, not the unticked bread.
        assertEquals(211, cart.get(0).getAsJsonObject().get("skuId").getAsInt());

        // The one-second idle gets past the drop of close taps before the delete button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.getChildAt(1).findViewById(R.id.iv_prod_delete).performClick();
        waitUntil("the product deleted", () -> rows.getChildCount() == 1);
        // With the salt gone, the total is the bread alone: 2 × 48 = 96.
        assertEquals("Total: \u20B996.0", total.getText().toString());

        edit.findViewById(R.id.btn_del_list).performClick();
        assertTrue(texts(edit.getWindow().getDecorView()).contains("Delete the list Pantry?"));
        edit.findViewById(R.id.btn_yes).performClick();
        waitUntil("the home screen", () -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals("List \"Pantry\" deleted", ShadowToast.getTextOfLatestToast());
        // Deleting from the list screen removes the list on the server, not just on screen.
        assertTrue(listNames(userId).isEmpty());
    }

    /** The list screen's own lists icon switches it to another list, which its delete prompt then names. */
    @Test
    public void listScreenSwitchesToAnotherList() {
        String[] user = newAccount();
        createListWith(user, "Fruit", 101);
        createListWith(user, "Drinks", 291);
        loginAs(user);
        EditListActivity edit = openList(launchApp(), 0);
        Dialog dialog = openListsDialog(edit);
        row(dialog, 1).findViewById(R.id.btn_edit_list).performClick();
        // The edit button's intent is delivered to the same EditListActivity through onNewIntent
        // instead of starting a second screen.
        edit.onNewIntent(shadowOf(edit).getNextStartedActivity());
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.rv_prod_list);
        waitUntil("the other list", () -> texts(rows).contains("Orange Juice"));
        edit.findViewById(R.id.btn_del_list).performClick();
        // The prompt names Drinks, so the screen took on the second list's name as well as its
        // products.
        assertTrue(texts(edit.getWindow().getDecorView()).contains("Delete the list Drinks?"));
    }

    /** A list's total counts only what can be bought: Asha's out-of-stock Mango Drink is left out. */
    @Test
    public void listTotalComesFromItsActiveProducts() {
        // This is a seeded account whose "Weekly basics" list includes an out-of-stock Mango
        // Drink.
        loginAs(new String[] { "asha@example.com", "asha1234" });
        TorsaTixActivity home = launchApp();
        Dialog dialog = openListsDialog(home);
        // 2 × 54 milk + 48 bread + 88 eggs; not 2 × 90 Mango Drink
        assertTrue(texts(window(dialog)).containsAll(Arrays.asList("Weekly basics", "Items: 4", "In stock: 3", " \u20B9244.0")));

        EditListActivity edit = openList(home, dialog, 0);
        assertEquals("Total: \u20B9244.0", ((TextView) edit.findViewById(R.id.tv_total_price)).getText().toString());
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.rv_prod_list);
        // rowWith searches only bound rows, so the list is scrolled to its last item to bind the
        // Mango Drink row.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle(100);
        View mango = rowWith(rows, "Mango Drink");
        assertTrue(texts(mango).contains("Out of stock"));
        // An out-of-stock row can be neither ticked nor raised.
        assertFalse(mango.findViewById(R.id.chkbox_sku_selected).isEnabled());
        assertFalse(mango.findViewById(R.id.btn_plus).isEnabled());
    }

    /** A blank name is refused in the app, a name already taken by the server; a guest is sent to log in. */
    @Test
    public void listNameMustBeGivenAndNewAndAGuestMustLogIn() {
        String[] user = newAccount();
        int userId = loginAs(user);
        TorsaTixActivity home = launchApp();
        Dialog dialog = openListsDialog(home);
        // A user without lists gets this prompt in the dialog.
        assertTrue(texts(window(dialog)).contains("You have no lists yet. Enter a name below to create one."));
        ((EditText) dialog.findViewById(R.id.et_new_list_name)).setText("   ");
        dialog.findViewById(R.id.btn_add_new_list).performClick();
        assertEquals("Please enter a list name.", ShadowToast.getTextOfLatestToast());
        settle(300);
        assertTrue(listNames(userId).isEmpty());

        createListWith(user, "Daily", 211);
        ((EditText) dialog.findViewById(R.id.et_new_list_name)).setText("daily");
        dialog.findViewById(R.id.btn_add_new_list).performClick();
        waitUntil("the refusal", () -> "You already have a list named \"Daily\"".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Daily"), listNames(userId));

        // After logging out, the list icon opens the login fragment instead of the lists dialog;
        // the idle gets past the drop of close taps.
        new SessionManager(RuntimeEnvironment.getApplication()).logoutUser();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.imgGroceryList).performClick();
        settle(100);
        assertNotNull(home.getFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()));
    }

    /** Above a pack's maxCart the list row says so, and the cart takes only maxCart. */
    @Test
    public void quantityAboveMaxCartIsFlaggedAndCappedInTheCart() {
        String[] user = newAccount();
        createListWith(user, "Bakery", 251);
        int userId = loginAs(user);
        EditListActivity edit = openList(launchApp(), 0);
        View bread = ((RecyclerView) edit.findViewById(R.id.rv_prod_list)).getChildAt(0);
        TextView message = (TextView) bread.findViewById(R.id.tv_inactive_msg);
        // The list starts at 1, so three taps make 4, the maxCart, and no message is shown yet.
        for (int i = 0; i < 3; i++)
            bread.findViewById(R.id.btn_plus).performClick();
        assertEquals(View.GONE, message.getVisibility());
        // A fourth tap makes 5, above the maxCart of 4, and the row shows its message.
        bread.findViewById(R.id.btn_plus).performClick();
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("You cannot add more than 4 quantity", message.getText().toString());

        edit.findViewById(R.id.btn_add_list_cart).performClick();
        waitUntil("the cart", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("1 product added"));
        assertEquals("1 product added to your cart. Most you can have: Whole Wheat Bread (4)", ShadowToast.getTextOfLatestToast());
        JsonArray cart = api("GET", "cart/refresh", userId, null).getAsJsonArray("arrCart");
        // The list keeps 5, but the cart takes only the maxCart of 4.
        assertEquals(4, cart.get(0).getAsJsonObject().get("qty").getAsInt());

        // Going back down to 4 hides the message again.
        bread.findViewById(R.id.btn_minus).performClick();
        assertEquals(View.GONE, message.getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** A new list of the user's on the server, holding one of the pack. */
    private static void createListWith(String[] user, String name, int skuId) {
        // Spaces become %20 because the name goes into the URL path; loginAs supplies the user id
        // and stores the session again.
        api("POST", "lists/create/" + name.replace(" ", "%20") + "/" + skuId, loginAs(user), null);
    }

    private static List<String> listNames(int userId) {
        List<String> names = new ArrayList<String>();
        // Names are collected in the order the server returns the lists.
        for (JsonElement list : api("GET", "lists", userId, null).getAsJsonArray("lists"))
            names.add(list.getAsJsonObject().get("listName").getAsString());
        return names;
    }

    /** How many of the pack each of the user's lists holds, in list order. */
    private static List<Integer> quantitiesOf(int userId, int skuId) {
        List<Integer> quantities = new ArrayList<Integer>();
        // Every list is in the answer, with 0 for the lists that lack the pack, which is what lets
        // the tests compare whole lists of quantities.
        for (JsonElement list : api("GET", "lists/sku/" + skuId, userId, null).getAsJsonArray("lists"))
            quantities.add(list.getAsJsonObject().get("quantity").getAsInt());
        return quantities;
    }

    private static View window(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static int rowCount(Dialog dialog, int list) {
        // Only the rows that are laid out count, not the adapter's full item count.
        return ((RecyclerView) dialog.findViewById(list)).getChildCount();
    }

    private static View row(Dialog dialog, int position) {
        return ((RecyclerView) dialog.findViewById(R.id.rv_list_options)).getChildAt(position);
    }

    private static View rowWith(RecyclerView rows, String text) {
        // Only bound children are searched; when none matches, the error lists the texts that were
        // found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text))
                return rows.getChildAt(i);
        }
        throw new AssertionError("No row with " + text + " in " + texts(rows));
    }

    private static Dialog openListsDialog(BaseActivity activity) {
        return waitForDialog(() -> activity.findViewById(R.id.imgGroceryList).performClick());
    }

    private static EditListActivity openList(TorsaTixActivity home, int position) {
        return openList(home, openListsDialog(home), position);
    }

    /** The lists dialog's edit button, then the list screen with its products loaded. */
    private static EditListActivity openList(TorsaTixActivity home, Dialog dialog, int position) {
        row(dialog, position).findViewById(R.id.btn_edit_list).performClick();
        // The shadow removes the intent as it returns it, so a later check will not see this same
        // intent again.
        Intent intent = shadowOf(home).getNextStartedActivity();
        EditListActivity edit = (EditListActivity) startActivity(intent);
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.rv_prod_list);
        waitUntil("the list's products", () -> rows.getChildCount() > 0);
        return edit;
    }

    /** Opens a sub-category from the aisles, as a tap on it does. */
    private static SubCatTabActivity openSubCategory(TorsaTixActivity home, int group, int child) {
        ExpandableListView aisles = (ExpandableListView) home.findViewById(R.id.lstCategories);
        // Both the adapter and the group must exist before the group can be expanded.
        waitUntil("the aisles", () -> aisles.getExpandableListAdapter() != null
                && aisles.getExpandableListAdapter().getGroupCount() > group);
        aisles.expandGroup(group);
        settle(100);
        // The packed child position becomes a flat position, and subtracting the first visible
        // position gives the index of the child view to click.
        int flat = aisles.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        aisles.performItemClick(aisles.getChildAt(flat - aisles.getFirstVisiblePosition()), flat, 0);
        return (SubCatTabActivity) startActivity(shadowOf(home).getNextStartedActivity());
    }

    private static Dialog addToListFromRow(SubCatTabActivity aisle) {
        RecyclerView products = (RecyclerView) aisle.findViewById(R.id.rv_prod_list);
        waitUntil("the products", () -> products.getChildCount() > 0);
        return waitForDialog(() -> products.getChildAt(0).findViewById(R.id.btn_add_to_list).performClick());
    }

    /** Does the step and waits for the grocery list dialog it opens. */
    private static Dialog waitForDialog(Runnable step) {
        // The dialog already shown is remembered, so that it is not taken for the one this step
        // opens.
        Dialog before = ShadowDialog.getLatestDialog();
        // A second tap within a second of the last is dropped (OnSingleClickListener)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        step.run();
        // Only a GroceryListDialog that differs from the earlier one counts.
        waitUntil("the lists dialog", () -> ShadowDialog.getLatestDialog() instanceof GroceryListDialog
                && ShadowDialog.getLatestDialog() != before);
        // The short settle lets the dialog's rows load before the caller reads them.
        settle(200);
        return ShadowDialog.getLatestDialog();
    }

    // ---------------------------------------------------------------- a logged-in user

    private static int accounts;

    /** A fresh account, registered through the server's API: {email, password}. */
    private static String[] newAccount() {
        // The counter and nanoTime make each email differ from any account made before.
        String[] user = { "shopper" + (++accounts) + "." + System.nanoTime() + "@example.com", "secret12" };
        // This is the overload that takes an email and a password and registers the account on the
        // server.
        newAccount(user[0], user[1]);
        return user;
    }

    /** Logs in through the server's API and stores the session and the city (Lakeview) as the app does. */
    private static int loginAs(String[] user) {
        JsonObject body = new JsonObject();
        body.addProperty("email", user[0]);
        // The password goes through PasswordUtils.endodeMd5 before it is sent.
        body.addProperty("password", PasswordUtils.endodeMd5(user[1]));
        JsonObject details = api("POST", "user/login", 0, body.toString()).getAsJsonObject("details");
        // The session is built from the server's cartId and userId together with the email.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(details.get("cartId").getAsString(),
                details.get("userId").getAsString(), user[0]);
        // The city is written as city code 1, Lakeview, so the app launches already set to that
        // city.
        RuntimeEnvironment.getApplication().getSharedPreferences("CityPref", 0).edit().putString("city_code", "1")
                .putString("city_name", "Lakeview").putString("state_name", "Western State")
                .putString("country_name", "India").commit();
        // The user id is returned as an int for the api calls the tests make.
        return details.get("userId").getAsInt();
    }
}
