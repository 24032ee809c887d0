package com.torsatix.lbapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torsatix.model.ProductData;
import com.torsatix.utility.CartOperations;

import it.sephiroth.android.library.widget.HListView;


import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The steps the checkout tests share. The setup (a city, a logged-in user, a cart) sets
 * what the app itself stores (CityPref, the SessionManager login, the cart through CartOperations);
 * the checkout itself goes through the screens.
 */
public abstract class CheckoutSteps extends ShopTestBase {

    protected static final String PASSWORD = "pass1234";

    /** Puts back the server's real clock after a test that set it. */
    @After
    public void realClock() {
        SERVER.setTimeOfDay(null);
    }

    /** A new user on the server with a complete profile and addresses in these areas. */
    protected static String newUser(String name, int... areaIds) {
        String email = name + "." + System.nanoTime() + "@example.com";
        newAccount(email, PASSWORD, areaIds);
        return email;
    }

    /**
     * The app launched in Lakeview for a user logged in with this email and password (the user id
     * from the server's login), or a guest (null), with one pack of this product in the cart.
     */
    protected static TorsaTixActivity shopAs(String email, String password, int productId, int skuId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("CityPref", 0).edit().putString("city_code", "1").putString("city_name", "Lakeview")
                .putString("state_name", "Western State").putString("country_name", "India").commit();
        if (email != null) {
            JsonObject login = api("POST", "user/login", 0, "{\"email\":\"" + email + "\",\"password\":\""
                    + PasswordUtils.endodeMd5(password) + "\"}");
            new SessionManager(app).createLoginSession("0",
                    login.getAsJsonObject("details").get("userId").getAsString(), email);
        }
        TorsaTixActivity home = launchApp();
        addToCart(home, productId, skuId);
        return home;
    }

    /** Adds the pack to the app's cart as the product list's "+" does. */
    private static void addToCart(Activity activity, int productId, int skuId) throws Exception {
        ProductData data = new Gson().fromJson(api("GET", "products/" + productId, 0, null), ProductData.class);
        CartOperations cart = CartOperations.getInstance(activity);
        int toasts = ShadowToast.shownToastCount();
        cart.setmProductSkuId(skuId);
        cart.setQuantityForSkuId(skuId, cart.getQuantityForSkuId(skuId) + 1);
        cart.addSingleItemToCart(data, false);
        waitUntil("the cart to take the pack", () -> ShadowToast.shownToastCount() > toasts);
    }

    /** Opens the cart with a tap on the cart icon. */
    private static CartFragment openCart(TorsaTixActivity home) {
        tap(home.findViewById(R.id.imgCart));
        CartFragment[] cart = new CartFragment[1];
        waitUntil("the cart", () -> (cart[0] = (CartFragment) home.getFragmentManager()
                .findFragmentByTag(CartFragment.class.getSimpleName())) != null && cart[0].getView() != null);
        settle(500);
        return cart[0];
    }

    /** Opens the cart and taps its checkout button. */
    protected static void tapCheckout(TorsaTixActivity home) {
        openCart(home).getView().findViewById(R.id.imgCheckout).performClick();
    }

    /** The address screen, reached by checking out a cart of ₹560 as this user, with the profile loaded. */
    protected static AddressSelection addressScreen(String email) throws Exception {
        TorsaTixActivity home = shopAs(email, PASSWORD, 9, 92);
        tapCheckout(home);
        AddressSelection screen = (AddressSelection) startActivity(nextStarted(home));
        waitUntil("the addresses", () -> screen.findViewById(R.id.btnAddaddress).isShown());
        return screen;
    }

    /** The slot screen after the address screen, with its first slot chosen. */
    protected static DeliverySlotActivity slotScreen(String email, boolean plasticBag) throws Exception {
        AddressSelection address = addressScreen(email);
        if (plasticBag) {
            address.findViewById(R.id.checkBoxPlasticBag).performClick();
        }
        address.findViewById(R.id.cbxTerms).performClick();
        address.findViewById(R.id.imageViewNext).performClick();
        DeliverySlotActivity screen = (DeliverySlotActivity) startActivity(nextStarted(address));
        waitUntil("a slot", () -> screen.<TextView>findViewById(R.id.txtSelectedSlot).getText().length() > 0);
        return screen;
    }

    /** A tap on the item at this position of a horizontal list. */
    protected static void tapItem(HListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        settle(200);
    }

    /**
     * The payment screen after the address screen (with or without a plastic bag) and the slot
     * screen's first slot, with its charges in.
     */
    protected static CheckoutPaymentActivity paymentScreen(String email, boolean plasticBag) throws Exception {
        DeliverySlotActivity slots = slotScreen(email, plasticBag);
        slots.findViewById(R.id.btnNext).performClick();
        CheckoutPaymentActivity screen = (CheckoutPaymentActivity) startActivity(nextStarted(slots));
        waitUntil("the charges and points", () -> screen.<TextView>findViewById(R.id.tvAmountDisplay).getText().length() > 0
                && screen.<TextView>findViewById(R.id.textViewBanyaPoints1).getText().toString().startsWith("You Have"));
        return screen;
    }

    /** Picks the discount tab, enters the value and submits it. */
    protected static void apply(CheckoutPaymentActivity screen, int tab, String value) {
        screen.findViewById(tab).performClick();
        settle(300);
        screen.<EditText>findViewById(R.id.inputRewardValue).setText(value);
        TextView applied = screen.findViewById(R.id.textViewRewardApplied);
        applied.setText("");
        screen.findViewById(R.id.submitReward).performClick();
        waitUntil("the server's answer", () -> applied.getText().length() > 0);
    }

    protected static String amount(CheckoutPaymentActivity screen) {
        return screen.<TextView>findViewById(R.id.tvAmountDisplay).getText().toString();
    }

    protected static String applied(CheckoutPaymentActivity screen) {
        return screen.<TextView>findViewById(R.id.textViewRewardApplied).getText().toString();
    }

    /** Cash on delivery, confirmed in the dialog the app asks with. */
    protected static void payOnDelivery(CheckoutPaymentActivity screen) {
        screen.findViewById(R.id.cashOnDelivary).performClick();
        settle(300);
        ((DialogFragment) screen.getFragmentManager().findFragmentByTag(ConfirmOrderDialog.class.getSimpleName()))
                .getView().findViewById(R.id.second_btn).performClick();
    }

    /** The next activity this one starts. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
