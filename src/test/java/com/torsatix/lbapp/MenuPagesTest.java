/*
 * Opens the menu dialog of the home screen and of the aisle, search result and grocery list editor
 * screens, and follows each entry to the activity it starts through Robolectric's recorded
 * intents. openMenu checks that the latest dialog is a showing MochMenuDialog. tapRow clicks a
 * visible row by its text. openFromMenu combines them and starts the next recorded activity.
 * Screens are told apart by the text of their title view. One test reaches an information page
 * through a link in the deliver-now dialog instead.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.torsatix.utility.MochMenuDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 25 and 26: the menu (MochMenuDialog) of the home screen and of the screens that offer it
 * opens the FAQ with its eight topics, About, Policy and the chat stand-in.
 */
public class MenuPagesTest extends ShopTestBase {

    /**
     * TOPICS and TOPIC_TITLES are parallel arrays: the button at index i must open the topic whose
     * title string is at the same index, so both must keep the same order and length.
     */
    private static final int[] TOPICS = { R.id.btnGeneralDoubts, R.id.btnHowtoShop, R.id.btnMyAccount,
            R.id.btnDeliveryDetails, R.id.btnCancel, R.id.btnPayment, R.id.btnRedemption, R.id.btnList };
    private static final int[] TOPIC_TITLES = { R.string.doubts_title, R.string.how_to_shop_title,
            R.string.my_account_title, R.string.delivery_details_title, R.string.cancle_return_title,
            R.string.payments_title, R.string.redemption_title, R.string.list_title };

    @Test
    public void faqFromTheHomeMenuOpensEachOfItsEightTopics() {
        FaqActivity faq = (FaqActivity) openFromMenu(launchApp(), "FAQ & About", "FAQ");
        assertEquals("FAQ", title(faq));
        // For each topic, the title must change to that topic's and the fragment must show more
        // texts than there are topics; popping the back stack must then restore the FAQ title
        // before the next button is tried.
        for (int i = 0; i < TOPICS.length; i++) {
            faq.findViewById(TOPICS[i]).performClick();
            settle(100);
            assertEquals(faq.getString(TOPIC_TITLES[i]), title(faq));
            assertTrue(texts(faq.findViewById(R.id.frmFragment)).size() > TOPICS.length);
            // Back on a device pops the topic (Activity.onBackPressed); Robolectric's back only finishes.
            faq.getFragmentManager().popBackStackImmediate();
            assertEquals("FAQ", title(faq));
        }
    }

    @Test
    public void aboutAndPolicyFromTheHomeMenu() {
        TorsaTixActivity home = launchApp();
        Activity about = openFromMenu(home, "FAQ & About", "About Us");
        assertEquals("About Us", title(about));
        assertTrue(texts(about.findViewById(R.id.frmFragment)).contains(about.getString(R.string.faq_about_q1)));
        Activity policy = openFromMenu(home, "FAQ & About", "Policy");
        assertEquals("Privacy Policy", title(policy));
        assertTrue(texts(policy.findViewById(R.id.frmFragment)).contains(policy.getString(R.string.faq_policy_q1)));
    }

    @Test
    public void chatOpensTheLiveChatWindow() {
        TorsaTixActivity home = launchApp();
        ExpandableListView menu = openMenu(home);
        menu.performItemClick(menu.getChildAt(0), 0, 0); // the menu's first entry: chat
        // The chat entry starts an activity directly, so the next recorded intent is started
        // without further taps.
        Activity chat = startActivity(shadowOf(home).getNextStartedActivity());
        assertTrue(chat instanceof ChatWindowActivity);
        assertEquals("YOUR_LICENCE_NUMBER", chat.getIntent().getStringExtra("KEY_LICENCE_NUMBER"));
    }

    @Test
    public void aisleAndSearchResultScreensOfferTheSameMenu() {
        TorsaTixActivity home = launchApp();
        // The aisle list fills after a load, so the test waits for the group. The first tap on it
        // expands it, and the second tap hits the Milk child that appears.
        waitUntil("the aisles", () -> texts(home.findViewById(R.id.lstCategories)).contains("Dairy & Bakery"));
        ExpandableListView aisles = (ExpandableListView) home.findViewById(R.id.lstCategories);
        tapRow(aisles, "Dairy & Bakery");
        tapRow(aisles, "Milk");
        Activity subCategory = startActivity(shadowOf(home).getNextStartedActivity());
        assertTrue(subCategory instanceof SubCatTabActivity);
        assertEquals("About Us", title(openFromMenu(subCategory, "FAQ & About", "About Us")));

        home.findViewById(R.id.imgSearch).performClick();
        settle(200);
        EditText search = (EditText) home.findViewById(R.id.edtSearch);
        search.setText("milk");
        settle(1500); // the live search fires after a pause in typing
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The one-element array lets the lambda both test for and keep the intent it polls for,
        // which is started after the wait.
        Intent[] results = new Intent[1];
        waitUntil("the search results screen", () -> (results[0] = shadowOf(home).getNextStartedActivity()) != null);
        Activity found = startActivity(results[0]);
        assertTrue(found instanceof ProductSearchActivity);
        assertEquals("Privacy Policy", title(openFromMenu(found, "FAQ & About", "Policy")));
    }

    @Test
    public void theGroceryListEditorOffersTheSameMenu() {
        // The login is done on one launched screen, and the rest of the test works on a second
        // launch.
        loginAs(launchApp(), "asha@example.com", "asha1234");
        TorsaTixActivity home = launchApp();
        home.findViewById(R.id.imgGroceryList).performClick();
        Dialog[] lists = new Dialog[1];
        // The wait needs the latest dialog to be a GroceryListDialog and its list to already show
        // the Weekly basics row.
        waitUntil("the grocery lists", () -> (lists[0] = ShadowDialog.getLatestDialog()) instanceof GroceryListDialog
                && texts(lists[0].findViewById(R.id.rv_list_options)).contains("Weekly basics"));
        RecyclerView rows = (RecyclerView) lists[0].findViewById(R.id.rv_list_options);
        // Only the visible child rows are scanned; the edit button of the row holding Weekly
        // basics starts the list editor.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("Weekly basics")) {
                rows.getChildAt(i).findViewById(R.id.btn_edit_list).performClick();
            }
        }
        Activity editor = startActivity(shadowOf(home).getNextStartedActivity());
        assertTrue(editor instanceof EditListActivity);
        assertEquals("FAQ", title(openFromMenu(editor, "FAQ & About", "FAQ")));
    }

    @Test
    public void theDeliverNowDialogsLinkOpensItsInformationPage() {
        storeChosenCity();
        TorsaTixActivity home = launchApp();
        // The deliver-now icon is hidden by the city check's reply (tag 49); its click is the way in.
        home.findViewById(R.id.imgDeliverNow).performClick();
        settle(200);
        SuperExpressDeliveryDialog dialog = (SuperExpressDeliveryDialog) home.getFragmentManager()
                .findFragmentByTag("SuperExpressDeliveryDialog");
        TextView faqLine = (TextView) dialog.getDialog().findViewById(R.id.txtSuperExDel1);
        // The dialog's first line must carry exactly one URL link; calling its onClick as the
        // framework would starts the information page.
        URLSpan[] links = ((Spanned) faqLine.getText()).getSpans(0, faqLine.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(faqLine);
        Activity page = startActivity(shadowOf(home).getNextStartedActivity());
        assertEquals("Deliver Now", title(page));
        assertTrue(texts(page.findViewById(R.id.frmFragment)).contains("What is Deliver Now?"));
    }

    /** Taps the menu icon, then the group and the entry under it; returns the screen it starts. */
    private static Activity openFromMenu(Activity screen, String group, String entry) {
        ExpandableListView menu = openMenu(screen);
        tapRow(menu, group);
        tapRow(menu, entry);
        // The screen is taken from the intents the source screen recorded, so the entry must start
        // an activity rather than open another dialog.
        return startActivity(shadowOf(screen).getNextStartedActivity());
    }

    private static ExpandableListView openMenu(Activity screen) {
        screen.findViewById(R.id.imgMenu).performClick();
        settle(100);
        // The latest dialog must be the menu and must be showing, so a dialog left from earlier
        // taps is not used by mistake.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MochMenuDialog && menu.isShowing());
        return (ExpandableListView) menu.findViewById(R.id.lstMenu);
    }

    private static void tapRow(ExpandableListView list, String text) {
        // Only visible rows are children, so a row's list position is the first visible position
        // plus the child index; with first visible position 3 and child 2 the click goes to
        // position 5.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle(100);
                return;
            }
        }
        // When no visible row matches, the error lists every text in the list to show what was
        // there.
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    /**
     * Every screen checked here must have a TextView with id title.
     */
    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title)).getText().toString();
    }
}
