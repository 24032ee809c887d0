/*
 * Drives the account flows through the home screen's UI and checks the outcome both on the screen
 * (toasts, fragments, login state) and on the test server through its API. Each test launches the
 * app, picks a city and area, and reaches registration, the forgotten-password form and the social
 * sign-in buttons through the login panel. Registration is a two-page form; fillFirstPage and
 * fillSecondPage fill everything except the area, which each test picks from the area dialog
 * itself. Emails built from System.nanoTime keep each registration apart from accounts made by
 * earlier tests.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering, logging in and out, forgotten passwords and the social sign-in buttons, from the
 * home screen's menu.
 */
@Config(shadows = ShopTestBase.BackPopsFragments.class)
public class AccountTest extends ShopTestBase {

    @Test
    public void registerOnTwoPagesLogsTheNewUserIn() {
        // Registration, when it succeeds, must log in, close both panels and leave an account on
        // the server with the typed email and the picked area.
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        String email = "new" + System.nanoTime() + "@example.com";
        RegistrationFragment registration = openRegistration(home);
        View form = registration.getView();
        // Thirty years back clears the age check that registrationRefusesAnyoneUnder18 trips with
        // seventeen.
        fillFirstPage(form, email, "secret12", LocalDate.now().minusYears(30));
        // Next moves the pager from page index 0 to 1 only when every first-page check passes.
        form.findViewById(R.id.imgNextPage).performClick();
        assertEquals(1, registration.getmViewPager().getCurrentItem());

        // The second page takes the city chosen on the home screen rather than asking for it
        // again.
        assertEquals("Lakeview", ((TextView) form.findViewById(R.id.editCity)).getText().toString());
        form.findViewById(R.id.editArea).performClick();
        tapListItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstArea), "Station Road");
        fillSecondPage(form);
        form.findViewById(R.id.imgRegisterSubmit).performClick();

        // Submitting goes to the server, so the test waits for the success toast instead of
        // checking at once.
        waitUntil("the registration", () -> "Registered successfully".equals(ShadowToast.getTextOfLatestToast()));
        settle(200);
        assertTrue(home.isUserLoggedIn());
        // A successful registration removes both the registration panel and the login panel it was
        // opened from.
        assertNull(home.getFragmentManager().findFragmentByTag("RegistrationFragment"));
        assertNull(home.getFragmentManager().findFragmentByTag("LoginFragment"));
        // The new user's id comes from the app's session, so this reads back the account the app
        // just made.
        JsonObject profile = api("GET", "user/profile", Integer.parseInt(home.getUserId_2()), null).getAsJsonObject("details");
        assertEquals(email, profile.get("email").getAsString());
        JsonObject address = profile.getAsJsonArray("addressList").get(0).getAsJsonObject();
        assertEquals("Station Road", address.get("areaName").getAsString());
        // fillSecondPage types no pincode, so 400002 has to come with the Station Road area
        // choice.
        assertEquals("400002", address.get("pincode").getAsString());
    }

    @Test
    public void registrationRefusesAnyoneUnder18() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        RegistrationFragment registration = openRegistration(home);
        View form = registration.getView();
        // Seventeen years back is under 18: the picker's date is refused with a toast and the date
        // field stays empty.
        fillFirstPage(form, "young" + System.nanoTime() + "@example.com", "secret12", LocalDate.now().minusYears(17));
        assertEquals("Please return when you are 18!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) form.findViewById(R.id.txtSelectDate)).getText().toString());

        // With no date stored, Next is refused for the missing date and the pager stays on page 0.
        form.findViewById(R.id.imgNextPage).performClick();
        assertEquals("Please select your date of birth.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, registration.getmViewPager().getCurrentItem());
    }

    @Test
    public void registrationPagesCheckTheirFields() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        RegistrationFragment registration = openRegistration(home);
        View form = registration.getView();
        // Each step below breaks one field, checks its toast, then mends it, so every next toast
        // comes from the next check in turn.
        fillFirstPage(form, "checks" + System.nanoTime() + "@example.com", "secret12", LocalDate.now().minusYears(25));
        ((EditText) form.findViewById(R.id.edtRegMobile)).setText("98123");
        // A five-digit mobile number is refused before the password pair is compared.
        form.findViewById(R.id.imgNextPage).performClick();
        assertEquals("Please enter correct mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtRegMobile)).setText("9812345678");
        ((EditText) form.findViewById(R.id.edtRegCnfPass)).setText("secret13");
        form.findViewById(R.id.imgNextPage).performClick();
        assertEquals("Password does not match.", ShadowToast.getTextOfLatestToast());
        // The pager stays on page 0 while the confirm password differs from the password.
        assertEquals(0, registration.getmViewPager().getCurrentItem());
        ((EditText) form.findViewById(R.id.edtRegCnfPass)).setText("secret12");
        form.findViewById(R.id.imgNextPage).performClick();
        assertEquals(1, registration.getmViewPager().getCurrentItem());

        fillSecondPage(form);
        form.findViewById(R.id.imgRegisterSubmit).performClick();
        // No area has been picked yet, so the area check fails first on page two.
        assertEquals("Area cannot be blank", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.editArea).performClick();
        tapListItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstArea), "Old Market");
        ((EditText) form.findViewById(R.id.land_mark)).setText("");
        form.findViewById(R.id.imgRegisterSubmit).performClick();
        assertEquals("Landmark cannot be blank", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.land_mark)).setText("Opposite the bank");
        ((CheckBox) form.findViewById(R.id.cbxAccept)).setChecked(false);
        form.findViewById(R.id.imgRegisterSubmit).performClick();
        assertEquals("Please accept the terms and service", ShadowToast.getTextOfLatestToast());
        // The pause gives any request a chance to finish; none reached the server, so the user
        // stays logged out.
        settle(300);
        assertFalse(home.isUserLoggedIn());
    }

    @Test
    public void registeringATakenEmailShowsTheServersMessage() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        RegistrationFragment registration = openRegistration(home);
        View form = registration.getView();
        // This email already belongs to an account on the test server, so only the server can
        // refuse it.
        fillFirstPage(form, "asha@example.com", "secret12", LocalDate.now().minusYears(40));
        form.findViewById(R.id.imgNextPage).performClick();
        form.findViewById(R.id.editArea).performClick();
        tapListItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstArea), "Old Market");
        fillSecondPage(form);
        form.findViewById(R.id.imgRegisterSubmit).performClick();

        // The refusal toast carries the server's message, and the registration panel stays open
        // for another try.
        waitUntil("the refusal", () -> "An account with this email address already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isUserLoggedIn());
        assertTrue(registration.isVisible());
    }

    @Test
    public void loginByEmailTakesTheGuestCartAlong() {
        String email = "cart" + System.nanoTime() + "@example.com";
        // The account is made straight on the server; the app only learns of it by logging in.
        int userId = newAccount(email, "basket99", 11);
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        // Added before login, so the product sits in the guest cart.
        addToCartFromAisle(home, 1, 0, "Basmati Rice");

        loginAs(home, email, "basket99");

        assertTrue(home.isUserLoggedIn());
        assertEquals(String.valueOf(userId), home.getUserId_2());
        assertNull(home.getFragmentManager().findFragmentByTag("LoginFragment"));
        // Reading the server's cart for the new user proves the guest cart went along with the
        // login: one line, quantity 1, carrying skuId 91.
        JsonObject line = api("GET", "cart/refresh", userId, null).getAsJsonArray("arrCart").get(0).getAsJsonObject();
        assertEquals(91, line.get("skuId").getAsInt());
        assertEquals(1, line.get("qty").getAsInt());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        // A known email with the wrong password, so the refusal has to come from the server.
        View login = openLogin(home).getView();
        ((EditText) login.findViewById(R.id.edtUserName)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("asha4321");
        login.findViewById(R.id.imgSubmit).performClick();

        waitUntil("the refusal", () -> "The password you entered is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isUserLoggedIn());
        // The login panel stays on screen after the refusal.
        assertTrue(login.isShown());
    }

    @Test
    public void theLoginPanelChecksItsFieldsBeforeAsking() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        View login = openLogin(home).getView();
        EditText email = (EditText) login.findViewById(R.id.edtUserName);
        EditText password = (EditText) login.findViewById(R.id.edtPassword);

        // An address with no dot after the @ is refused before any request.
        email.setText("asha@example");
        password.setText("asha1234");
        login.findViewById(R.id.imgSubmit).performClick();
        assertEquals("Please enter valid email id.", ShadowToast.getTextOfLatestToast());

        email.setText("asha@example.com");
        // Four characters is under the six the panel asks for.
        password.setText("asha");
        login.findViewById(R.id.imgSubmit).performClick();
        assertEquals("Please enter password atleast 6 characters long.", ShadowToast.getTextOfLatestToast());

        // The forgotten-password link shows its own email field and submit button inside the same
        // login view.
        login.findViewById(R.id.txtForgotPass).performClick();
        ((EditText) login.findViewById(R.id.edtForgotPass)).setText("asha at example.com");
        login.findViewById(R.id.imgForgotPassSubmit).performClick();
        assertEquals("Please enter valid Email address", ShadowToast.getTextOfLatestToast());
        settle(300);
        assertFalse(home.isUserLoggedIn());
    }

    @Test
    public void forgotPasswordSendsTheResetLink() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        View login = openLogin(home).getView();
        login.findViewById(R.id.txtForgotPass).performClick();
        EditText email = (EditText) login.findViewById(R.id.edtForgotPass);
        assertTrue(email.isShown());
        email.setText("asha@example.com");
        // The reset request goes to the server, whose answer names the address the link went to.
        login.findViewById(R.id.imgForgotPassSubmit).performClick();

        waitUntil("the server's answer", () -> "A link to reset your password has been sent to asha@example.com"
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutFromTheMenuAsksForTheCityAgain() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        loginAs(home, "asha@example.com", "asha1234");

        // Group 3 of the menu with child -1 opens the log-out confirmation.
        tapMenu(home, 3, -1);
        // The log-out confirmation is found under the ConfirmOrderDialog tag.
        View confirm = ((DialogFragment) home.getFragmentManager().findFragmentByTag("ConfirmOrderDialog")).getView();
        assertEquals("Log Out", ((TextView) confirm.findViewById(R.id.first_btn)).getText().toString());
        confirm.findViewById(R.id.first_btn).performClick();

        waitUntil("the logout", () -> "Logged out successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isUserLoggedIn());
        // Logging out also clears the stored city code, so the app asks for a city again.
        assertFalse(home.getSharedPreferences("CityPref", 0).contains("city_code"));
        waitUntil("the city dialog", () -> home.getFragmentManager().findFragmentByTag("CityChangeDialog") != null);
        // The city dialog cannot be cancelled, so the user must pick a city before going on.
        assertFalse(((DialogFragment) home.getFragmentManager().findFragmentByTag("CityChangeDialog")).isCancelable());
    }

    @Test
    public void facebookAndGooglePlusEndNotSignedIn() {
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        View login = openLogin(home).getView();

        // The first social button is tapped and given time to act; it leaves the user logged out.
        login.findViewById(R.id.imgFacebook).performClick();
        settle(300);
        assertFalse(home.isUserLoggedIn());

        login.findViewById(R.id.imgGooglePlus).performClick();
        // The second button starts a sign-in screen for a result, with request code 11.
        ShadowActivity.IntentForResult google = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(11, google.requestCode);
        // Started by hand, the sign-in screen finishes at once with RESULT_CANCELED.
        Activity signIn = startActivity(google.intent);
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        // The cancelled result is handed back to the home screen as the system would, so its
        // result handling runs.
        shadowOf(home).receiveResult(google.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        settle(300);

        assertFalse(home.isUserLoggedIn());
        assertTrue(login.isShown());
        // A cancelled sign-in leaves the login panel open and does not move on to registration.
        assertNull(home.getFragmentManager().findFragmentByTag("RegistrationFragment"));
    }

    /** As a guest: opens an aisle's sub-category and taps "+" on a product. */
    private static void addToCartFromAisle(TorsaTixActivity home, int group, int child, String product) {
        // The aisles fill in from the server, so the test waits until the adapter holds the wanted
        // group.
        ExpandableListView aisles = (ExpandableListView) home.findViewById(R.id.lstCategories);
        waitUntil("the aisles", () -> aisles.getExpandableListAdapter() != null && aisles.getExpandableListAdapter().getGroupCount() > group);
        // Children of a collapsed group have no flat list position, so the group is expanded
        // before its child's position is looked up.
        aisles.expandGroup(group);
        aisles.performItemClick(null, aisles.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // The tap only records the intent; the test starts the sub-category screen itself.
        SubCatTabActivity aisle = (SubCatTabActivity) startActivity(shadowOf(home).getNextStartedActivity());
        RecyclerView products = (RecyclerView) aisle.findViewById(R.id.rv_prod_list);
        // A one-element array lets the lambda hand the found row back out.
        View[] row = new View[1];
        waitUntil(product + " in the list", () -> {
            for (int i = 0; products.getAdapter() != null && i < products.getAdapter().getItemCount(); i++) {
                // Rows not yet laid out give a null holder and are skipped; the scan is repeated
                // until the product's row is bound.
                RecyclerView.ViewHolder holder = products.findViewHolderForAdapterPosition(i);
                if (holder != null && texts(holder.itemView).contains(product))
                    row[0] = holder.itemView;
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.btn_plus).performClick();
        // The toast confirms the product went into the cart.
        waitUntil("the cart", () -> (product + " Added to cart").equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RegistrationFragment openRegistration(TorsaTixActivity home) {
        // Registration opens from the login panel's new-user button.
        openLogin(home).getView().findViewById(R.id.imgNewUser).performClick();
        // The pause lets the fragment transaction finish so the fragment can be found by its tag.
        settle(300);
        return (RegistrationFragment) home.getFragmentManager().findFragmentByTag("RegistrationFragment");
    }

    /**
     * Fills every first-page field with the password typed twice alike, then sets the birth date
     * through the date picker dialog.
     */
    private static void fillFirstPage(View form, String email, String password, LocalDate born) {
        ((EditText) form.findViewById(R.id.edtRegFirstName)).setText("Neha");
        ((EditText) form.findViewById(R.id.edtRegLastName)).setText("Iyer");
        ((RadioButton) form.findViewById(R.id.radioFemale)).setChecked(true);
        ((EditText) form.findViewById(R.id.edtRegEmailId)).setText(email);
        ((EditText) form.findViewById(R.id.edtRegMobile)).setText("9812345678");
        ((EditText) form.findViewById(R.id.edtRegPass)).setText(password);
        ((EditText) form.findViewById(R.id.edtRegCnfPass)).setText(password);
        form.findViewById(R.id.txtSelectDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run 0 to 11 while getMonthValue runs 1 to 12, so March (3) is passed
        // as 2.
        picker.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
        // The positive button hands the date to the form, where the age check runs.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /**
     * Fills page two except the area, which callers pick from the area dialog;
     * registrationPagesCheckTheirFields relies on the area being left blank.
     */
    private static void fillSecondPage(View form) {
        ((EditText) form.findViewById(R.id.editStreetName)).setText("Canal Street");
        ((EditText) form.findViewById(R.id.editBuilding)).setText("Rose Towers");
        ((EditText) form.findViewById(R.id.editFlat)).setText("7A");
        ((EditText) form.findViewById(R.id.land_mark)).setText("Opposite the bank");
        ((CheckBox) form.findViewById(R.id.cbxAccept)).setChecked(true);
    }
}
