package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The city and area, chosen on the first launch and again from the menu's Change City. */
public class CityChoiceTest extends ShopTestBase {

    @Test
    public void firstLaunchThenChangeCityFromTheMenu() {
        TorsaTixActivity home = launchApp();
        Dialog first = cityDialog(home);
        first.onBackPressed();
        assertTrue("no city yet: the dialog stays", first.isShowing());

        chooseCity(home, "Riverbend", "Mill Lane");
        SharedPreferences city = home.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        assertEquals("Riverbend", city.getString("city_name", ""));
        // The aisles shown before the choice have Snacks too, so the wait is for Riverbend's, which lack Meat & Fish
        waitUntil("the aisles of Riverbend", () -> texts(home.getWindow().getDecorView()).contains("Snacks")
                && !texts(home.getWindow().getDecorView()).contains("Meat & Fish"));

        openMenuItem(home, 1, 1);
        chooseCity(home, "Hillside", "Temple Street");
        assertEquals("Hillside", city.getString("city_name", ""));
        waitUntil("the aisles of Hillside", () -> texts(home.getWindow().getDecorView()).contains("Meat & Fish"));
    }

    /** Taps a child of the menu that the menu icon opens. */
    static void openMenuItem(BaseActivity activity, int group, int child) {
        activity.findViewById(R.id.imgMenu).performClick();
        ExpandableListView menu = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstMenu);
        menu.expandGroup(group);
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    static Dialog cityDialog(BaseActivity activity) {
        waitUntil("the city dialog", () -> activity.getFragmentManager().findFragmentByTag("CityChangeDialog") != null);
        return ((CityChangeDialog) activity.getFragmentManager().findFragmentByTag("CityChangeDialog")).getDialog();
    }
}
