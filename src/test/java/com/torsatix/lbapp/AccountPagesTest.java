package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatix.utility.Config;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The account pages the menu opens (My Orders, Points, Feedback), which the shop server makes for the
 * logged-in user, and the rating pop-up the server's config asks for. Under Robolectric a WebView
 * loads nothing, so the tests take the address and form data the app hands its WebView and ask the
 * server for that page themselves. Each test has an account of its own with one order placed.
 */
@org.robolectric.annotation.Config(shadows = { ShopTestBase.BackPopsFragments.class, AccountPagesTest.PostedWebView.class })
public class AccountPagesTest extends ShopTestBase {

    private static final String PASSWORD = "orders12";

    /** Keeps what the app posts to its WebView. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        String url;
        byte[] postData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            this.postData = postData;
        }
    }

    @Test
    public void myOrdersShowsTheUsersOrders() {
        int[] bill = new int[1];
        TorsaTixActivity home = loggedInWithAnOrder(bill);
        String page = openPage(home, 1, Config.URL_FOR_MYORDERS);
        assertTrue(page, page.contains("<h3>Bill " + bill[0] + " &middot; Placed</h3>"));
        assertTrue(page, page.contains("Oakmill Everyday Rice"));
    }

    @Test
    public void pointsAndFeedbackShowTheUsersPages() {
        int[] bill = new int[1];
        TorsaTixActivity home = loggedInWithAnOrder(bill);
        String points = openPage(home, 2, Config.URL_FOR_POINTS);
        assertTrue(points, points.contains("You have <b>102</b> points"));
        String feedback = openPage(home, 3, Config.URL_FOR_FEEDBACK);
        assertTrue(feedback, feedback.contains("(bill " + bill[0] + ")"));
    }

    @Test
    public void theRatingPopUpSendsTheAnswerBack() {
        int[] bill = new int[1];
        TorsaTixActivity first = loggedInWithAnOrder(bill);
        SERVER.setNpsFeedback(true);
        try {
            TorsaTixActivity home = launchApp();
            waitUntil("the rating pop-up", () -> home.getFragmentManager().findFragmentByTag("FeedbackFragment") != null);
            DialogFragment popUp = (DialogFragment) home.getFragmentManager().findFragmentByTag("FeedbackFragment");
            settle(100);
            View view = popUp.getView();
            assertEquals("Bill Number " + bill[0], ((TextView) view.findViewById(R.id.tvBillNo)).getText().toString());
            tap(view.findViewById(R.id.bRadio5));
            assertEquals(View.VISIBLE, view.findViewById(R.id.llQuestionAnswer).getVisibility());
            LinearLayout reasons = (LinearLayout) view.findViewById(R.id.llQuestionAnswer);
            for (int i = 0; i < reasons.getChildCount(); i++) {
                if (reasons.getChildAt(i) instanceof CheckBox && "Late delivery".equals(((CheckBox) reasons.getChildAt(i)).getText()))
                    reasons.getChildAt(i).performClick();
            }
            view.findViewById(R.id.bSubmitFeedback).performClick();
            settle(300);
            assertTrue(popUp.getDialog() == null || !popUp.getDialog().isShowing());
            waitUntil("the rating on the server", () -> formPost(Config.URL_FOR_FEEDBACK, "user_id=" + first.getUserId_2())
                    .contains("<td>" + bill[0] + "</td><td>4/10</td><td>Late delivery</td>"));
        } finally {
            SERVER.setNpsFeedback(false);
        }
    }

    /** Logs in through the app as a new account that has placed one order; its bill number goes in bill[0]. */
    private static TorsaTixActivity loggedInWithAnOrder(int[] bill) {
        String email = "orders" + System.nanoTime() + "@example.com";
        bill[0] = placeOrder(newAccount(email, PASSWORD, 11));
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        loginAs(home, email, PASSWORD);
        return home;
    }

    /**
     * Taps the child-th entry of "My Account" in the menu, checks that the screen it opens posts the
     * user's id to the page's address, and returns the page the server makes for that post.
     */
    private static String openPage(TorsaTixActivity home, int child, String url) {
        tapMenu(home, 1, child);
        Activity screen = startActivity(shadowOf(home).getNextStartedActivity());
        PostedWebView web = Shadow.extract(screen.findViewById(R.id.myorder_webView));
        assertEquals(url, web.url);
        String data = new String(web.postData, StandardCharsets.UTF_8);
        assertTrue(data, data.startsWith("user_id=" + home.getUserId_2()));
        return formPost(web.url, data);
    }

    /** What the server answers a WebView's form post. */
    private static String formPost(String url, String form) {
        return request("POST", url, 0, "application/x-www-form-urlencoded", form);
    }
}
