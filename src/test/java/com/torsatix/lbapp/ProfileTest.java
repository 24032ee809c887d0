/*
 * Drives the My Profile screen and the screens it starts, and checks what they show and save
 * against the test server's profile API. Each test calls openMyProfile, which creates an account
 * under a unique email, chooses Lakeview, logs in and opens the profile from the menu. Child
 * screens are started from the intents their parent recorded. Because they are started by hand,
 * their results are passed back with returnResult. After each change or refusal the test reads the
 * user's profile or tries a login to confirm what the server holds.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My Profile from the menu: the profile the server holds, personal details, shipping addresses and
 * the password. Each test has an account of its own, with an address in Lakeview and one in Hillside.
 */
@Config(shadows = ShopTestBase.BackPopsFragments.class)
public class ProfileTest extends ShopTestBase {

    /**
     * Every account made by openMyProfile uses this password, so the password tests can log in
     * with it and check whether it was replaced.
     */
    private static final String PASSWORD = "profile1";

    @Test
    public void myProfileShowsTheServersProfile() {
        MyProfile profile = openMyProfile();

        // These values match the profile the server stores for accounts made by newAccount, with
        // the date of birth shown as year-month-day.
        assertEquals("Mira", text(profile, R.id.firstName));
        assertEquals("Shah", text(profile, R.id.lastName));
        assertEquals("Female", text(profile, R.id.gender));
        assertEquals("9876512345", text(profile, R.id.mobileNumber));
        assertEquals("1992-03-14", text(profile, R.id.textViewDOB));
        assertEquals("5, Maple Court, Lake Road", text(profile, R.id.primaryAddress));
        assertEquals("Old Market", text(profile, R.id.textViewArea));
        assertEquals("400001", text(profile, R.id.textViewPincode));
    }

    @Test
    public void editPersonalDetails() {
        MyProfile profile = openMyProfile();
        profile.findViewById(R.id.textViewPersonalDetail).performClick();
        // The request is kept so its intent both starts the edit screen and carries its result
        // back to the profile.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        EditPersonalDetails edit = (EditPersonalDetails) startActivity(request.intent);
        // The edit fields fill after a load; the wait ends when the first name shows the stored
        // value.
        waitUntil("the details", () -> "Mira".equals(text(edit, R.id.editFirstName)));
        ((EditText) edit.findViewById(R.id.editFirstName)).setText("Meera");
        ((EditText) edit.findViewById(R.id.editMobileNumber)).setText("9800011111");
        edit.findViewById(R.id.imageView1).performClick();

        // The wait ends when the edit screen finishes, after which the toast and the returned
        // result are checked.
        waitUntil("the save", () -> edit.isFinishing());
        assertEquals("Your details have been saved", ShadowToast.getTextOfLatestToast());
        returnResult(profile, request, edit);
        waitUntil("the profile to show it", () -> "Meera".equals(text(profile, R.id.firstName)));
        assertEquals("9800011111", text(profile, R.id.mobileNumber));
        // The server's copy must hold the new values under the keys firstname and mobile.
        JsonObject saved = api("GET", "user/profile", userId(profile), null).getAsJsonObject("details");
        assertEquals("Meera", saved.get("firstname").getAsString());
        assertEquals("9800011111", saved.get("mobile").getAsString());
    }

    @Test
    public void personalDetailsAreCheckedBeforeSaving() {
        MyProfile profile = openMyProfile();
        profile.findViewById(R.id.textViewPersonalDetail).performClick();
        EditPersonalDetails edit = (EditPersonalDetails) startActivity(shadowOf(profile).getNextStartedActivityForResult().intent);
        waitUntil("the details", () -> "Mira".equals(text(edit, R.id.editFirstName)));

        ((EditText) edit.findViewById(R.id.editFirstName)).setText("M1ra");
        edit.findViewById(R.id.imageView1).performClick();
        assertEquals("First Name cannot contain characters other than alphabets", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.editFirstName)).setText("Mira");
        ((EditText) edit.findViewById(R.id.editMobileNumber)).setText("987651234");
        edit.findViewById(R.id.imageView1).performClick();
        assertEquals("Please enter 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.editMobileNumber)).setText("9876512345");
        edit.findViewById(R.id.editDOB).performClick();
        // The picker's month is zero-based, so one is taken from the LocalDate month; a date 16
        // years back is under the 18 years the toast names.
        LocalDate young = LocalDate.now().minusYears(16);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(young.getYear(), young.getMonthValue() - 1, young.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        edit.findViewById(R.id.imageView1).performClick();
        assertEquals("Please return when you are 18!", ShadowToast.getTextOfLatestToast());

        // After the refusals the screen stays open, and the server keeps the first name and mobile
        // it had.
        settle(300);
        assertFalse(edit.isFinishing());
        JsonObject saved = api("GET", "user/profile", userId(profile), null).getAsJsonObject("details");
        assertEquals("Mira", saved.get("firstname").getAsString());
        assertEquals("9876512345", saved.get("mobile").getAsString());
    }

    @Test
    public void chooseAndEditAShippingAddress() {
        MyProfile profile = openMyProfile();
        profile.findViewById(R.id.textViewShippingDetail).performClick();
        ShadowActivity.IntentForResult chooseRequest = shadowOf(profile).getNextStartedActivityForResult();
        ChooseAddressToEdit choose = (ChooseAddressToEdit) startActivity(chooseRequest.intent);
        // The list shows the Lakeview address in textView1 and the Hillside one in textView2; the
        // wait ends when the second shows its area.
        waitUntil("the addresses", () -> text(choose, R.id.textView2).contains("Temple Street"));
        assertEquals("5, Maple Court, Lake Road Old Market Near the park 400001", text(choose, R.id.textView1));

        // imageView1 edits the first address, which lies in the chosen city.
        choose.findViewById(R.id.imageView1).performClick();
        ShadowActivity.IntentForResult editRequest = shadowOf(choose).getNextStartedActivityForResult();
        EditUserPrimaryAddress edit = (EditUserPrimaryAddress) startActivity(editRequest.intent);
        waitUntil("the address", () -> "Lake Road".equals(text(edit, R.id.editStreetName)));
        assertEquals("Lakeview", text(edit, R.id.editCity));
        ((EditText) edit.findViewById(R.id.editStreetName)).setText("Hill Road");
        ((EditText) edit.findViewById(R.id.editFlat)).setText("9C");
        edit.findViewById(R.id.buttonSubmit).performClick();

        waitUntil("the save", () -> edit.isFinishing());
        returnResult(choose, editRequest, edit);
        // The list reloads after the result comes back, and its first address now begins with the
        // changed flat and street.
        waitUntil("the new address", () -> text(choose, R.id.textView1).startsWith("9C, Maple Court, Hill Road Old Market"));
        // The first stored address holds the new street and flat, and the account still has two
        // addresses, so the edit replaced one rather than adding one.
        JsonObject saved = api("GET", "user/profile", userId(profile), null).getAsJsonObject("details")
                .getAsJsonArray("addressList").get(0).getAsJsonObject();
        assertEquals("Hill Road", saved.get("streetName").getAsString());
        assertEquals("9C", saved.get("flatNo").getAsString());
        assertEquals(2, api("GET", "user/profile", userId(profile), null).getAsJsonObject("details")
                .getAsJsonArray("addressList").size());
    }

    @Test
    public void anAddressInAnotherCityCantBeChosen() {
        MyProfile profile = openMyProfile();
        profile.findViewById(R.id.textViewShippingDetail).performClick();
        ChooseAddressToEdit choose = (ChooseAddressToEdit) startActivity(shadowOf(profile).getNextStartedActivityForResult().intent);
        waitUntil("the addresses", () -> text(choose, R.id.textView2).contains("Temple Street"));

        // imageView2 is the Hillside address, outside the chosen city.
        choose.findViewById(R.id.imageView2).performClick();

        assertEquals("Only addresses in Lakeview are editable.", ShadowToast.getTextOfLatestToast());
        // No edit screen may have been started: the last recorded request, if any, must not name
        // EditUserPrimaryAddress, and an empty record maps to null and passes.
        ShadowActivity.IntentForResult last = shadowOf(choose).getNextStartedActivityForResult();
        assertNotEquals(EditUserPrimaryAddress.class.getName(), last == null ? null : last.intent.getComponent().getClassName());
    }

    @Test
    public void changeThePassword() {
        MyProfile profile = openMyProfile();
        // The email is read from the server because openMyProfile keeps it to itself.
        String email = api("GET", "user/profile", userId(profile), null).getAsJsonObject("details").get("email").getAsString();
        profile.findViewById(R.id.textViewChangePassword).performClick();
        fillPasswords(profile, PASSWORD, "newpass7", "newpass7");
        profile.findViewById(R.id.imageView1).performClick();

        waitUntil("the change", () -> "Your password has been changed".equals(ShadowToast.getTextOfLatestToast()));
        // A successful change finishes the profile screen.
        assertTrue(profile.isFinishing());
        // The login codes show the change reached the server: 200 for the new password and 401 for
        // the old one.
        assertEquals(200, login(email, "newpass7"));
        assertEquals(401, login(email, PASSWORD));
    }

    @Test
    public void theServerChecksTheOldPassword() {
        MyProfile profile = openMyProfile();
        String email = api("GET", "user/profile", userId(profile), null).getAsJsonObject("details").get("email").getAsString();
        profile.findViewById(R.id.textViewChangePassword).performClick();
        // A confirmation that differs from the new password is refused in the app with a toast.
        // After that, a wrong current password is refused by the server.
        fillPasswords(profile, PASSWORD, "newpass7", "newpass8");
        profile.findViewById(R.id.imageView1).performClick();
        assertEquals("Password does not match.", ShadowToast.getTextOfLatestToast());

        fillPasswords(profile, "guessed1", "newpass7", "newpass7");
        profile.findViewById(R.id.imageView1).performClick();

        waitUntil("the refusal", () -> "The current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.isFinishing());
        // After the server's refusal the current password field is cleared, and the old password
        // still logs in.
        assertEquals("", text(profile, R.id.editCurrentPassword));
        assertEquals(200, login(email, PASSWORD));
    }

    private static MyProfile openMyProfile() {
        // System.nanoTime makes each email unique, so every test runs on an account of its own.
        String email = "profile" + System.nanoTime() + "@example.com";
        newAccount(email, PASSWORD, 11, 21);
        TorsaTixActivity home = launchApp();
        chooseCity(home, "Lakeview", "Old Market");
        loginAs(home, email, PASSWORD);
        // tapMenu opens the menu entry that starts My Profile; the wait then ends once the first
        // name is filled in.
        tapMenu(home, 1, 0);
        MyProfile profile = (MyProfile) startActivity(shadowOf(home).getNextStartedActivity());
        waitUntil("the profile", () -> !text(profile, R.id.firstName).isEmpty());
        return profile;
    }

    private static void fillPasswords(MyProfile profile, String current, String fresh, String confirm) {
        ((EditText) profile.findViewById(R.id.editCurrentPassword)).setText(current);
        ((EditText) profile.findViewById(R.id.editNewPassword)).setText(fresh);
        ((EditText) profile.findViewById(R.id.editConfirmPassword)).setText(confirm);
    }

    /** The code the server answers a login with this password. */
    private static int login(String email, String password) {
        // The password is sent as encoded by PasswordUtils.endodeMd5, and the code field of the
        // server's answer is returned.
        return api("POST", "user/login", 0, "{\"email\":\"" + email + "\",\"password\":\"" + PasswordUtils.endodeMd5(password) + "\"}")
                .get("code").getAsInt();
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void returnResult(Activity parent, ShadowActivity.IntentForResult request, Activity child) {
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static int userId(Activity screen) {
        // BaseActivity gives the user id as a string, which is parsed to the number the api helper
        // takes.
        return Integer.parseInt(((BaseActivity) screen).getUserId_2());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
