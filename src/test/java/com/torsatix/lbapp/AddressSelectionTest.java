/*
 * Checks the address screen that opens checkout: which saved address and options reach the server,
 * and what stops the Next button. Each test makes a user with newUser, opens the screen with
 * addressScreen, taps through it and then reads the next started screen and the temporary order
 * the server keeps for that email. Addresses are added and edited on an EditAddress screen started
 * for a result; submit hands that result back to the address screen as the system would.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The delivery address and the checkout options. */
public class AddressSelectionTest extends CheckoutSteps {

    @Test
    public void chosenAddressAndOptionsGoToTheServersOrder() throws Exception {
        String email = newUser("addr", 11, 12);
        AddressSelection screen = addressScreen(email);
        RadioButton second = screen.findViewById(R.id.radioAddress2);
        assertTrue(second.getText().toString().contains("Station Road"));
        second.performClick();
        screen.<TextView>findViewById(R.id.checkBoxPlasticBag).performClick();
        screen.<EditText>findViewById(R.id.editDeliverInstruction).setText("Ring twice");
        screen.findViewById(R.id.cbxTerms).performClick();
        screen.findViewById(R.id.imageViewNext).performClick();
        Intent next = nextStarted(screen);
        assertEquals(DeliverySlotActivity.class.getName(), next.getComponent().getClassName());
        // The areaId extra must be "12", the last number passed to newUser.
        assertEquals("12", next.getStringExtra("areaId"));
        assertEquals("Station Road; plastic bag; Ring twice; no slot", SERVER.tempOrderOf(email));
    }

    /** Next tapped offline says so and can be tapped again once the network is back. */
    @Test
    public void nextTappedOfflineCanBeTappedAgain() throws Exception {
        AddressSelection screen = addressScreen(newUser("offline", 11));
        screen.findViewById(R.id.cbxTerms).performClick();
        // The current network info is kept so it can be restored after the offline tap.
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network the app sees itself offline.
        network.setActiveNetworkInfo(null);
        screen.findViewById(R.id.imageViewNext).performClick();
        settle(500);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(online);
        // The offline tap must leave Next clickable, or the second tap below would do nothing.
        assertTrue(screen.findViewById(R.id.imageViewNext).isClickable());
        screen.findViewById(R.id.imageViewNext).performClick();
        assertEquals(DeliverySlotActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void termsBoxIsRequired() throws Exception {
        String email = newUser("terms", 11);
        AddressSelection screen = addressScreen(email);
        screen.findViewById(R.id.imageViewNext).performClick();
        settle(500);
        assertEquals("Please accept the terms and conditions.", ShadowToast.getTextOfLatestToast());
        // Without the terms box no screen starts and nothing reaches the server, so there is no
        // temporary order.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(SERVER.tempOrderOf(email));
    }

    @Test
    public void addressInAnotherCityCannotBeChosen() throws Exception {
        AddressSelection screen = addressScreen(newUser("away", 11, 21));
        RadioButton hillside = screen.findViewById(R.id.radioAddress2);
        // The second address is not clickable; the click is still tried to show it changes
        // nothing.
        assertFalse(hillside.isClickable());
        hillside.performClick();
        assertFalse(hillside.isChecked());
        // The first address stays chosen and a toast names the one city whose addresses can be
        // picked.
        assertTrue(screen.<RadioButton>findViewById(R.id.radioAddress).isChecked());
        assertEquals("Only addresses in Lakeview are selectable.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressesAreAddedAndEditedThroughEditAddress() throws Exception {
        // A user with no addresses, so Next is refused until one is added.
        AddressSelection screen = addressScreen(newUser("noaddr"));
        screen.findViewById(R.id.cbxTerms).performClick();
        screen.findViewById(R.id.imageViewNext).performClick();
        assertEquals("Please add address", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnAddaddress).performClick();
        EditAddress add = (EditAddress) startForResult(screen);
        add.<EditText>findViewById(R.id.editStreetName).setText("Hill Street");
        add.<EditText>findViewById(R.id.editBuilding).setText("Palm Court");
        add.<EditText>findViewById(R.id.editFlat).setText("3A");
        add.<EditText>findViewById(R.id.land_mark).setText("Near the school");
        add.findViewById(R.id.editArea).performClick();
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.lstArea);
        // The area list loads from the server, so the test waits until it has entries.
        waitUntil("the areas", () -> areas.getAdapter().getCount() > 0);
        // Position 1 of the list is Station Road, as the address text checked below shows.
        shadowOf(areas).performItemClick(1);
        RadioButton first = screen.findViewById(R.id.radioAddress);
        submit(screen, add, () -> first.isShown());
        assertEquals("3A, Palm Court, Hill Street, Station Road, pincode 400002, Landmark Near the school",
                first.getText().toString());
        // The newly added address becomes the first radio button and is chosen.
        assertTrue(first.isChecked());

        screen.findViewById(R.id.imgEditAddress1).performClick();
        // The edit screen opens with the saved address, so only the flat number is changed.
        EditAddress edit = (EditAddress) startForResult(screen);
        edit.<EditText>findViewById(R.id.editFlat).setText("5B");
        submit(screen, edit, () -> first.getText().toString().startsWith("5B, Palm Court"));
    }

    private static Activity startForResult(Activity from) {
        // Peek leaves the intent queued, so submit can take it later with
        // getNextStartedActivityForResult.
        return startActivity(shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /** Saves the address and hands the result back, as the system does when EditAddress finishes. */
    private static void submit(AddressSelection screen, EditAddress edit, BooleanSupplier shown) {
        edit.findViewById(R.id.imgSubmitAddress).performClick();
        // EditAddress finishes only after the address is saved.
        waitUntil("the address to be saved", edit::isFinishing);
        // The original intent, result code and result data are handed back so the address screen's
        // result handling runs.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil("the address on the screen", shown);
    }
}
