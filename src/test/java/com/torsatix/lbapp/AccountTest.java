package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering, logging in and out, forgotten passwords and the social sign-in buttons, from the
 * home screen's menu.
 */
public class AccountTest extends ShopTestBase {

    @Test
    public void registerOnTwoPagesLogsTheNewUserIn() {
        TorsaTixActivity home = launchApp();
        pickCity(home, "Lakeview", "Old Market");
        String email = "new" + System.nanoTime() + "@example.com";
        RegistrationFragment registration = openRegistration(home);
        View form = registration.getView();
        fillFirstPage(form, email, "secret12", LocalDate.now().minusYears(30));
        form.findViewById(R.id.imgNextPage).performClick();
        assertEquals(1, registration.getmViewPager().getCurrentItem());

        assertEquals("Lakeview", ((TextView) form.findViewById(R.id.editCity)).getText().toString());
        form.findViewById(R.id.editArea).performClick();
        tapListItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstArea), "Station Road");
        fillSecondPage(form);
        form.findViewById(R.id.imgRegisterSubmit).performClick();

        waitUntil("the registration", () -> "Registered successfully".equals(ShadowToast.getTextOfLatestToast()));
        settle(200);
        assertTrue(home.isUserLoggedIn());
        assertNull(home.getFragmentManager().findFragmentByTag("RegistrationFragment"));
        assertNull(home.getFragmentManager().findFragmentByTag("LoginFragment"));
        JsonObject profile = api("GET", "user/profile", Integer.parseInt(home.getUserId_2()), null).getAsJsonObject("details");
        assertEquals(email, profile.get("email").getAsString());
        JsonObject address = profile.getAsJsonArray("addressList").get(0).getAsJsonObject();
        assertEquals("Station Road", address.get("areaName").getAsString());
        assertEquals("400002", address.get("pincode").getAsString());
    }

    private static RegistrationFragment openRegistration(TorsaTixActivity home) {
        openLogin(home).getView().findViewById(R.id.imgNewUser).performClick();
        settle(300);
        return (RegistrationFragment) home.getFragmentManager().findFragmentByTag("RegistrationFragment");
    }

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
        picker.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    private static void fillSecondPage(View form) {
        ((EditText) form.findViewById(R.id.editStreetName)).setText("Canal Street");
        ((EditText) form.findViewById(R.id.editBuilding)).setText("Rose Towers");
        ((EditText) form.findViewById(R.id.editFlat)).setText("7A");
        ((EditText) form.findViewById(R.id.land_mark)).setText("Opposite the bank");
        ((CheckBox) form.findViewById(R.id.cbxAccept)).setChecked(true);
    }
}
